package cache;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.ralvevan.context.ApplicationContext;
import com.ralvevan.data.Document;

import java.util.List;

/**
 * Keeps values (the forum screens' drafts) as JSON rows of the Document table, each with its time
 * to live in seconds; an expired value reads as absent.
 */
public class Cache {
    public enum Expiry {
        ONE_MONTH(30L * 24 * 60 * 60);

        private final long seconds;

        Expiry(long seconds) {
            this.seconds = seconds;
        }

        public long getDuration() {
            return seconds;
        }
    }

    private final ApplicationContext appContext;
    private final Gson gson = new Gson();

    public Cache(ApplicationContext appContext) {
        this.appContext = appContext;
    }

    private Dao<Document, Void> documents() throws Exception {
        return appContext.dbManager.getDao(Document.class);
    }

    /** The newest unexpired value kept under key, read as type, or null. */
    public Object get(String key, Class<?> type) {
        try {
            List<Document> rows = documents().queryBuilder().orderBy(Document.COLUMN_DOCUMENT_LAST_UPDATED, false)
                    .where().eq(Document.COLUMN_DOCUMENT_KEY, new SelectArg(key)).query();
            if (rows.isEmpty()) return null;
            Document row = rows.get(0);
            long age = System.currentTimeMillis() - Long.parseLong(row.getLastUpdated());
            if (age > Long.parseLong(row.getTtl()) * 1000) {
                remove(key);
                return null;
            }
            return gson.fromJson(row.getValue(), type);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Keeps value under key for duration seconds. overwrite drops the values kept under key before;
     * onlyIfAbsent keeps an unexpired value already there.
     */
    public void put(String key, Object value, long duration, boolean overwrite, boolean onlyIfAbsent) {
        if (onlyIfAbsent && get(key, Object.class) != null) return;
        if (overwrite) remove(key);
        try {
            String json = gson.toJson(value);
            Document row = new Document();
            row.setKey(key);
            row.setHashCode(String.valueOf(json.hashCode()));
            row.setLastUpdated(String.format("%019d", System.currentTimeMillis()));
            row.setTtl(String.valueOf(duration));
            row.setValue(json);
            documents().create(row);
        } catch (Exception e) {
            util.ErrorLogger.log(e);
        }
    }

    public void remove(String key) {
        try {
            DeleteBuilder<Document, Void> delete = documents().deleteBuilder();
            delete.where().eq(Document.COLUMN_DOCUMENT_KEY, new SelectArg(key));
            delete.delete();
        } catch (Exception e) {
            util.ErrorLogger.log(e);
        }
    }
}

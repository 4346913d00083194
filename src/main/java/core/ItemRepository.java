/*
 * Opens the app's SQLite database through ORMLite and offers typed reads and writes on modules,
 * feeds, feed items and cached documents. Each statement runs through sql(), which turns
 * SQLException into IllegalStateException, so most public methods throw nothing checked;
 * upgradeSchema and purgeStaleData still declare SQLException. Table creation uses
 * createTableIfNotExists, so repeating it changes nothing, and it runs both when the database is
 * created and when it is upgraded. upgradeSchema then seeds modules and their feeds from the app
 * configuration, matching by guid, so a rerun adds nothing twice. Column updates go through update
 * builders with bound SelectArg parameters rather than loading and saving whole rows.
 */
package core;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.ralvevan.context.ApplicationContext;
import com.ralvevan.data.Channel;
import com.ralvevan.data.Document;
import com.ralvevan.data.Feed;
import com.ralvevan.data.FeedItem;
import com.ralvevan.data.ForumTopic;
import com.ralvevan.data.Media;
import com.ralvevan.data.Module;
import com.ralvevan.data.Playlist;
import com.ralvevan.metadata.MetadataModule;
import com.ralvevan.metadata.MetadataModuleFeed;

import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's database (ORMLite over SQLite): the modules, feeds and items, and the other data entities.
 */
public class ItemRepository extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "reader.db";
    /**
     * Raising this makes the next open call onUpgrade, which only creates missing tables and
     * leaves existing tables and their columns as they are.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * createTables walks this array, so an entity class gets a table only if it is listed here.
     */
    private static final Class<?>[] TABLES = {Module.class, Feed.class, FeedItem.class, Media.class, Playlist.class,
            Channel.class, Document.class, ForumTopic.class};

    private final ApplicationContext context;

    public ItemRepository(ApplicationContext context) {
        // The null cursor factory makes SQLite use its default cursors.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // The helper calls this once, when the database file is first made; the same createTables
        // runs on upgrade.
        createTables();
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Upgrades only add missing tables; no table is altered or dropped, so a changed column
        // layout does not reach an existing table.
        createTables();
    }

    private void createTables() {
        // Repeating this leaves existing tables and their rows untouched.
        for (Class<?> table : TABLES) sql(() -> TableUtils.createTableIfNotExists(getConnectionSource(), table));
    }

    /**
     * A statement that may throw SQLException, so a lambda can be passed to sql().
     */
    private interface Sql<T> {
        T run() throws SQLException;
    }

    /** Runs a statement; a database error becomes unchecked, as the callers catch Exception. */
    private static <T> T sql(Sql<T> statement) {
        try {
            return statement.run();
        } catch (SQLException ex) {
            // The SQLException stays as the cause, so its message and SQL state still show in a
            // stack trace.
            throw new IllegalStateException(ex);
        }
    }

    private <T, ID> Dao<T, ID> dao(Class<T> cls) {
        // The ID type is inferred from the caller; where inference cannot pick it, callers such as
        // getFeed spell out the type arguments.
        return sql(() -> getDao(cls));
    }

    public void open() {
        // Opening a writable database is what triggers onCreate or onUpgrade, so calling this
        // early creates the tables before the first query.
        getWritableDatabase();
    }

    /**
     * On a version change: tables that are missing are created, and the configured modules (with their feeds) that
     * the database does not hold yet by guid are added.
     */
    public void upgradeSchema() throws SQLException {
        // Tables come first, so the module and feed lookups below cannot hit a missing table.
        createTables();
        Dao<Module, Long> modules = dao(Module.class);
        // Maps each configured module id to its database module id, for both existing and new
        // rows, so the configured feeds below can be linked to the right row.
        Map<Integer, Long> moduleIds = new HashMap<>();
        for (MetadataModule m : context.metadata.MetadataModules) {
            // A module is matched by guid; a stored row is kept unchanged, so later changes to the
            // configuration do not reach modules already in the database.
            List<Module> rows = modules.queryForEq(Module.COLUMN_GUID, new SelectArg(m.Guid));
            if (!rows.isEmpty()) {
                moduleIds.put(m.Id, rows.get(0).getModuleId());
                continue;
            }
            Module row = new Module();
            row.setType(m.Type);
            row.setGuid(m.Guid);
            row.setName(m.Name);
            row.setSortOrder(m.SortOrder);
            // Tab order starts equal to sort order; saveModuleOrder later sets both together.
            row.setTabOrder(m.SortOrder);
            row.setState(m.State);
            row.setIcon(m.DefaultIcon);
            row.setLayout(m.DefaultLayout);
            row.setGroupName(m.GroupName);
            row.setIsStickyOnTop(m.IsStickyOnTop);
            row.setIsCheckable(m.IsCheckable);
            row.setIsMenuDrawerVisible(m.IsMenuDrawerVisible);
            row.setIsIconFilter(m.IsIconFilter);
            row.setIsExplorable(m.IsExplorable);
            row.setIsHomeLauncherVisible(m.IsHomeLauncherVisible);
            // A null IsTab counts as false.
            row.setIsTab(m.IsTab != null && m.IsTab);
            row.setIsAdded(true);
            // create fills the generated id into row, which the next line reads.
            modules.create(row);
            moduleIds.put(m.Id, row.getModuleId());
        }
        // Without configured feeds, only the modules are seeded.
        if (context.metadata.MetadataModuleFeeds == null) return;
        Dao<Feed, Long> feeds = dao(Feed.class);
        for (MetadataModuleFeed f : context.metadata.MetadataModuleFeeds) {
            Long moduleId = moduleIds.get(f.ModuleId);
            // A feed is skipped when its module id is not among the configured modules or when a
            // feed with the same guid exists, so repeated upgrades add each configured feed once.
            if (moduleId == null || !feeds.queryForEq(Feed.COLUMN_GUID, new SelectArg(f.Guid)).isEmpty()) continue;
            Feed feed = new Feed();
            feed.setGuid(f.Guid);
            feed.setLink(f.FeedUrl);
            feed.setModuleId(moduleId);
            // The feed starts out titled after its module; SyncManager replaces this with the
            // feed's own title when a parse yields a non-empty one.
            feed.setTitle(modules.queryForId(moduleId).getName());
            feed.setIsOpenLinkExtBrowser(f.IsOpenLinkExtBrowser);
            feed.setIsTextRTL(f.IsTextRTL);
            feeds.create(feed);
        }
    }

    /**
     * Auto cleanup: removes read items older than the AutoCleanupRead days and unread ones older than the
     * AutoCleanupUnread days (0 = never); starred items are kept when KeepStarredUnread is set.
     */
    public void purgeStaleData() throws SQLException {
        // Read and unread items age out separately, each with its own day count from the settings.
        purge(true, context.appPrefs.getAutoCleanupRead());
        purge(false, context.appPrefs.getAutoCleanupUnread());
    }

    private void purge(boolean read, int days) throws SQLException {
        // A count of zero or less turns that cleanup off.
        if (days <= 0) return;
        Dao<FeedItem, Long> items = dao(FeedItem.class);
        DeleteBuilder<FeedItem, Long> delete = items.deleteBuilder();
        // The cutoff is now minus days times 86,400,000 ms, computed as a long: for 7 days that is
        // 604,800,000 ms earlier, and only items published before it match.
        Where<FeedItem, Long> where = delete.where().eq(FeedItem.COLUMN_IS_READ, new SelectArg(read))
                .and().lt(FeedItem.COLUMN_PUB_DATE, new SelectArg(new Date(System.currentTimeMillis() - days * 86400000L)));
        // With KeepStarredUnread on, starred items are excluded from both the read and the unread
        // purge.
        if (context.appPrefs.isKeepStarredUnread()) where.and().eq(FeedItem.COLUMN_IS_STAR, new SelectArg(false));
        // A single DELETE removes all matching rows without loading them first.
        delete.delete();
    }

    /** The module with this id, or null. */
    public Module getModule(Long id) {
        return sql(() -> dao(Module.class).queryForId(id));
    }

    /** All modules in their sort order. */
    public List<Module> getModules() {
        // Ascending sort order; getAllModules returns rows in whatever order the database yields.
        return sql(() -> dao(Module.class).queryBuilder().orderBy(Module.COLUMN_SORT_ORDER, true).query());
    }

    public List<Module> getAllModules() {
        return sql(() -> dao(Module.class).queryForAll());
    }

    public List<Module> getModulesByGuid(String guid) {
        // SelectArg binds the guid as a parameter, so quotes in it need no escaping.
        return sql(() -> dao(Module.class).queryForEq(Module.COLUMN_GUID, new SelectArg(guid)));
    }

    /** Stores the module; its generated id is set on it. */
    public void insertModule(Module module) {
        sql(() -> dao(Module.class).create(module));
    }

    public void deleteModule(Long id) {
        sql(() -> dao(Module.class).deleteById(id));
    }

    /**
     * columnValues are name and value pairs: even positions are column names, odd ones their
     * values, so (id, COLUMN_NAME, "News", COLUMN_JSON_DATA, "{}") sets two columns; an odd count
     * throws ArrayIndexOutOfBoundsException at the missing value.
     */
    private void setModuleColumns(Long id, Object... columnValues) {
        // The builder is made outside sql() because dao() already wraps its own errors; only the
        // calls that throw SQLException run inside.
        UpdateBuilder<Module, Long> update = this.<Module, Long>dao(Module.class).updateBuilder();
        sql(() -> {
            for (int i = 0; i < columnValues.length; i += 2) update.updateColumnValue((String) columnValues[i],
                    new SelectArg(columnValues[i + 1]));
            // Only the row with this module id changes; an unknown id updates nothing.
            update.where().eq(Module.COLUMN_MODULE_ID, new SelectArg(id));
            return update.update();
        });
    }

    public void setModuleIsAdded(Long id, boolean isAdded) {
        setModuleColumns(id, Module.COLUMN_IS_ADDED, isAdded);
    }

    public void setModuleIsTab(Long id, boolean isTab) {
        setModuleColumns(id, Module.COLUMN_IS_TAB, isTab);
    }

    public void setModuleIsTabAndAdded(Long id, boolean isTab, boolean isAdded) {
        setModuleColumns(id, Module.COLUMN_IS_TAB, isTab, Module.COLUMN_IS_ADDED, isAdded);
    }

    public void setModulesAdded(List<Long> ids, boolean isAdded) {
        // Runs one UPDATE per id.
        for (Long id : ids) setModuleIsAdded(id, isAdded);
    }

    /** Tab and sort order follow the given display order. */
    public void saveModuleOrder(List<Long> idsInDisplayOrder) {
        // Position i becomes both tab and sort order, so ids [7, 3, 9] get orders 0, 1 and 2;
        // modules left out of the list keep their old values.
        for (int i = 0; i < idsInDisplayOrder.size(); i++) {
            setModuleColumns(idsInDisplayOrder.get(i), Module.COLUMN_TAB_ORDER, i, Module.COLUMN_SORT_ORDER, i);
        }
    }

    /** Name and settings (JsonData) of a feed group. */
    public void updateGroup(Long moduleId, String name, String jsonData) {
        setModuleColumns(moduleId, Module.COLUMN_NAME, name, Module.COLUMN_JSON_DATA, jsonData);
    }

    /** Removes the cached documents. */
    public void clearCache() {
        // Empties the Document table only; modules, feeds and items stay.
        sql(() -> TableUtils.clearTable(getConnectionSource(), Document.class));
    }

    public void insertFeed(Feed feed) {
        sql(() -> dao(Feed.class).create(feed));
    }

    public void updateFeed(Feed feed) {
        // Writes every column of the feed's row, found by its id.
        sql(() -> dao(Feed.class).update(feed));
    }

    public List<Feed> getFeeds() {
        return sql(() -> dao(Feed.class).queryForAll());
    }

    public Feed getFeed(long id) {
        return sql(() -> this.<Feed, Long>dao(Feed.class).queryForId(id));
    }

    public FeedItem getFeedItem(Long id) {
        return sql(() -> this.<FeedItem, Long>dao(FeedItem.class).queryForId(id));
    }

    /** Whether the feed already holds an item with this guid. */
    public boolean hasFeedItem(long feedId, String guid) {
        // countOf runs a COUNT query, so no rows are loaded; the guid is checked only within one
        // feed, so two feeds may hold items with the same guid.
        return sql(() -> dao(FeedItem.class).queryBuilder().where().eq(FeedItem.COLUMN_FEED_ID, new SelectArg(feedId))
                .and().eq(FeedItem.COLUMN_GUID, new SelectArg(guid)).countOf()) > 0;
    }

    public void insertFeedItem(FeedItem item) {
        sql(() -> dao(FeedItem.class).create(item));
    }

    /** The stored items of a module, newest first. */
    public List<FeedItem> getFeedItems(Long moduleId) {
        // Publication date descending, then item id descending, so of two items with the same date
        // the one with the higher id comes first.
        return sql(() -> dao(FeedItem.class).queryBuilder().orderBy(FeedItem.COLUMN_PUB_DATE, false)
                .orderBy(FeedItem.COLUMN_FEED_ITEM_ID, false).where().eq(FeedItem.COLUMN_MODULE_ID, new SelectArg(moduleId))
                .query());
    }

    /**
     * Same pattern as setModuleColumns for a single feed-item column.
     */
    private void setFeedItemColumn(long id, String column, Object value) {
        UpdateBuilder<FeedItem, Long> update = this.<FeedItem, Long>dao(FeedItem.class).updateBuilder();
        sql(() -> {
            update.updateColumnValue(column, new SelectArg(value));
            update.where().eq(FeedItem.COLUMN_FEED_ITEM_ID, new SelectArg(id));
            return update.update();
        });
    }

    public void setIsRead(FeedItem item, boolean isRead) {
        // Takes the id from the item, whereas the other setters take the id directly.
        setFeedItemColumn(item.getFeedItemId(), FeedItem.COLUMN_IS_READ, isRead);
    }

    public void setIsStar(long id, boolean isStar) {
        setFeedItemColumn(id, FeedItem.COLUMN_IS_STAR, isStar);
    }

    /** Playback position of the item's enclosure, in ms. */
    public void updateEnclosurePosition(long id, int positionMs) {
        setFeedItemColumn(id, FeedItem.COLUMN_ENCLOSURE_CURRENT_POSITION, positionMs);
    }

    /** Duration of the item's enclosure, in ms. */
    public void updateEnclosureDuration(Long id, Integer durationMs) {
        setFeedItemColumn(id, FeedItem.COLUMN_ENCLOSURE_DURATION, durationMs);
    }

    /** The item was played now: it heads the history. */
    public void addToHistory(Long id) {
        // Only the history date column changes; the read flag and playback position are left as
        // they are.
        setFeedItemColumn(id, FeedItem.COLUMN_HISTORY_DATE, new Date());
    }
}

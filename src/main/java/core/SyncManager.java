package core;

import android.util.Log;

import com.ralvevan.context.ApplicationContext;
import com.ralvevan.data.Feed;
import com.ralvevan.data.FeedItem;
import com.ralvevan.data.Module;

import java.util.List;

import parser.FeedParser;
import parser.ParseResult;
import task.BackgroundTask;
import util.ErrorLogger;

/**
 * Screen tracking and feed syncing. Screen views are written to the log (no analytics service in the build).
 */
public class SyncManager {
    private final ApplicationContext appContext;

    public SyncManager(ApplicationContext appContext) {
        this.appContext = appContext;
    }

    public void trackScreen(String screenName) {
        Log.i("SyncManager", "screen " + screenName);
    }

    /** Starts a refresh of the module's feeds off the calling thread (every refresh is a full one). */
    public void syncModule(final Long moduleId, boolean force) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                sync(moduleId);
            }
        });
    }

    /** Runs a refresh off the calling thread; a failure is logged. */
    static void runInBackground(final Runnable refresh) {
        new BackgroundTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                try {
                    refresh.run();
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
                return null;
            }
        }.execute();
    }

    /**
     * Refreshes the module's feeds on this thread. Returns the number of new items, or -1 when a
     * feed could not be fetched or parsed; that feed's stored items stay as they were.
     */
    public int sync(Long moduleId) {
        int added = 0;
        boolean failed = false;
        Module module = appContext.dbManager.getModule(moduleId);
        for (Feed feed : appContext.dbManager.getFeeds()) {
            if (!moduleId.equals(feed.getModuleId())) continue;
            int n = syncFeed(feed, module);
            if (n < 0) failed = true; else added += n;
        }
        return failed ? -1 : added;
    }

    private int syncFeed(Feed feed, Module module) {
        ParseResult result = FeedParser.parseAny(appContext, feed);
        if (result == null || result.getStatus() != ParseResult.Status.Success) {
            ErrorLogger.logWarning(new Exception("Feed could not be fetched or parsed: " + feed.getLink()));
            return -1;
        }
        Feed parsed = result.getFeed();
        if (parsed.getTitle() != null && !parsed.getTitle().isEmpty()) feed.setTitle(parsed.getTitle());
        if (parsed.getWebLink() != null) feed.setWebLink(parsed.getWebLink());
        if (parsed.getImageLink() != null) feed.setImageLink(parsed.getImageLink());
        if (parsed.getFavIcon() != null) feed.setFavIcon(parsed.getFavIcon());
        feed.setFeedType(parsed.getFeedType());
        appContext.dbManager.updateFeed(feed);

        int added = 0;
        List<FeedItem> items = result.getItems();
        for (FeedItem item : items) {
            if (item.getGuid() == null || appContext.dbManager.hasFeedItem(feed.getFeedId(), item.getGuid())) continue;
            item.setFeed(feed);
            item.setModule(module);
            appContext.dbManager.insertFeedItem(item);
            added++;
        }
        return added;
    }
}

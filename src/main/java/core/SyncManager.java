package core;

import android.util.Log;

import com.ralvevan.context.ApplicationContext;

/**
 * Screen tracking and feed syncing. Screen views are written to the log (no analytics service in the build).
 */
public class SyncManager {
    private final ApplicationContext context;

    public SyncManager(ApplicationContext context) {
        this.context = context;
    }

    public void trackScreen(String screenName) {
        Log.i("SyncManager", "screen " + screenName);
    }

    public void logScreen(String screenName) {
        trackScreen(screenName);
    }

    public void register(String screenName) {
        trackScreen(screenName);
    }
}

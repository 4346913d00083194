package core;

import android.content.ComponentName;
import android.content.pm.PackageManager;

import com.ralvevan.context.ApplicationContext;
import com.ralvevan.data.Feed;
import com.ralvevan.data.Module;
import com.ralvevan.receiver.AlarmUpdateReceiver;
import com.ralvevan.receiver.BootCompletedReceiver;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The background feed update: its receivers and the refresh of every subscribed feed.
 */
public class ServiceController {
    private final ApplicationContext appContext;

    public ServiceController(ApplicationContext appContext) {
        this.appContext = appContext;
    }

    /** Turns the receivers of the background update (alarm and boot) on or off. */
    public void setServiceEnabled(boolean enabled) {
        int state = enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        PackageManager pm = appContext.getPackageManager();
        pm.setComponentEnabledSetting(new ComponentName(appContext, AlarmUpdateReceiver.class), state, PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(new ComponentName(appContext, BootCompletedReceiver.class), state, PackageManager.DONT_KILL_APP);
    }

    /**
     * Refreshes the feeds of one module, or of every subscribed module when moduleId is null, on
     * this thread. Records the update time and, when notifications are on, tells of new items.
     * Returns the number of new items.
     */
    public int update(Long moduleId, boolean forced) {
        Set<Long> moduleIds = new LinkedHashSet<Long>();
        for (Feed feed : appContext.dbManager.getFeeds()) {
            if (feed.getModuleId() == null || (moduleId != null && !moduleId.equals(feed.getModuleId()))) continue;
            Module module = appContext.dbManager.getModule(feed.getModuleId());
            if (module != null && module.getIsAdded()) moduleIds.add(feed.getModuleId());
        }
        int added = 0;
        for (Long id : moduleIds) {
            added += Math.max(0, appContext.syncManager.sync(id));
        }
        appContext.appPrefs.setLastUpdateTime(System.currentTimeMillis());
        if (added > 0 && appContext.appPrefs.isShowNotifications()) {
            appContext.notificationManager.notifyNewItems(added);
        }
        return added;
    }

    /** Starts an update of every subscribed feed off the calling thread. */
    public void refresh(final boolean forced) {
        SyncManager.runInBackground(new Runnable() {
            @Override
            public void run() {
                update(null, forced);
            }
        });
    }
}

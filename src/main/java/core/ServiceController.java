package core;

import android.content.ComponentName;
import android.content.pm.PackageManager;

import com.ralvevan.context.ApplicationContext;
import com.ralvevan.receiver.AlarmUpdateReceiver;
import com.ralvevan.receiver.BootCompletedReceiver;

/**
 * The background feed update: its receivers and the update itself.
 */
public class ServiceController {
    private final ApplicationContext context;

    public ServiceController(ApplicationContext context) {
        this.context = context;
    }

    /** Turns the receivers of the background update (alarm and boot) on or off. */
    public void setServiceEnabled(boolean enabled) {
        int state = enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(new ComponentName(context, AlarmUpdateReceiver.class), state, PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(new ComponentName(context, BootCompletedReceiver.class), state, PackageManager.DONT_KILL_APP);
    }

    /** The background feed update (run on a worker thread). The feed refresh itself is added with the feed sync. */
    public Object update(Object request, boolean forced) {
        return null;
    }
}

package core;

import android.app.Activity;

/**
 * Per-activity settings hook (ApplicationContext.appSettings).
 */
public class AppSettings {
    /** Nothing per-activity is configured beyond the theme and language each screen applies. */
    public void attach(Activity activity) {
    }
}

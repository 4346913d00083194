package core;

import com.ralvevan.context.ApplicationContext;

/**
 * The app's logger, made in attachBaseContext before onCreate.
 */
public class AppLogger {
    private final ApplicationContext context;

    public AppLogger(ApplicationContext context) {
        this.context = context;
    }
}

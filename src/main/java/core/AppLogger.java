package core;

import com.ralvevan.context.ApplicationContext;

/**
 * Made in attachBaseContext, before onCreate. Nothing is called on it yet.
 */
public class AppLogger {
    private final ApplicationContext context;

    public AppLogger(ApplicationContext context) {
        this.context = context;
    }
}

package core;

import com.ralvevan.context.ApplicationContext;

/**
 * The app's notifications (feed updates). Nothing is called on it yet.
 */
public class NotificationManager {
    private final ApplicationContext context;

    public NotificationManager(ApplicationContext context) {
        this.context = context;
    }
}

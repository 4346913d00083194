package core;

import com.ralvevan.context.ApplicationContext;

/**
 * Screen tracking and feed syncing.
 */
public class SyncManager {
    private final ApplicationContext context;

    public SyncManager(ApplicationContext context) {
        this.context = context;
    }
}

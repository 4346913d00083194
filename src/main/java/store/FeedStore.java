package store;

import com.ralvevan.context.ApplicationContext;

/**
 * Made in ApplicationContext.onCreate; nothing is called on it yet.
 */
public class FeedStore {
    private final ApplicationContext context;

    public FeedStore(ApplicationContext context) {
        this.context = context;
    }
}

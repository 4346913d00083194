package store;

import com.ralvevan.context.ApplicationContext;

/**
 * The feed store, made in ApplicationContext.onCreate.
 */
public class FeedStore {
    private final ApplicationContext context;

    public FeedStore(ApplicationContext context) {
        this.context = context;
    }
}

package core;

import com.ralvevan.context.ApplicationContext;

/**
 * Feed data access of the application. Nothing is called on it yet.
 */
public class FeedRepository {
    private final ApplicationContext context;

    public FeedRepository(ApplicationContext context) {
        this.context = context;
    }
}

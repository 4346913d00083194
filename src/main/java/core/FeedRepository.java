package core;

import com.ralvevan.context.ApplicationContext;

/**
 * Feed data access of the application.
 */
public class FeedRepository {
    private final ApplicationContext context;

    public FeedRepository(ApplicationContext context) {
        this.context = context;
    }
}

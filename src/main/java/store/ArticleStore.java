package store;

import com.ralvevan.context.ApplicationContext;

/**
 * Made in ApplicationContext.onCreate; nothing is called on it yet.
 */
public class ArticleStore {
    private final ApplicationContext context;

    public ArticleStore(ApplicationContext context) {
        this.context = context;
    }
}

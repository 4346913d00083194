package store;

import com.ralvevan.context.ApplicationContext;

/**
 * The article store, made in ApplicationContext.onCreate.
 */
public class ArticleStore {
    private final ApplicationContext context;

    public ArticleStore(ApplicationContext context) {
        this.context = context;
    }
}

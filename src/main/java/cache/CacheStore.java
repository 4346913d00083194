package cache;

import com.ralvevan.context.ApplicationContext;

/**
 * The drafts store under the name the new-message screen uses.
 */
public class CacheStore extends Cache {
    public CacheStore(ApplicationContext appContext) {
        super(appContext);
    }
}

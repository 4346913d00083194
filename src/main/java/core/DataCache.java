package core;

import com.ralvevan.context.ApplicationContext;

import cache.Cache;

/**
 * The forum drafts store holder (ApplicationContext.dataCache).
 */
public class DataCache {
    public final Cache storage;

    public DataCache(ApplicationContext context) {
        storage = new Cache(context);
    }
}

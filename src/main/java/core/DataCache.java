package core;

import com.ralvevan.context.ApplicationContext;

import cache.CacheStore;

/**
 * The forum drafts store holder (ApplicationContext.dataCache, cacheManager and cache): one store under the two
 * names the screens use.
 */
public class DataCache {
    public final CacheStore storage;
    public final CacheStore cache;

    public DataCache(ApplicationContext context) {
        storage = new CacheStore(context);
        cache = storage;
    }
}

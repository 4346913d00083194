/*
 * Builds the media data source the player reads through, as two cache layers. The outer layer only
 * reads the download cache and never writes to it. On a miss it falls through to the inner layer,
 * which reads and fills an LRU cache in the app's cache folder and otherwise fetches over the
 * network. The inner SimpleCache lives in static fields so that every instance sharing one
 * application context reuses it; SimpleCache allows only one instance per folder.
 */
package datasource;

import android.content.Context;

import chuangyuan.ycj.videolibrary.listener.DataSourceListener;

import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.ralvevan.exoplayer.ExoDownLoadManger;

import java.io.File;

/**
 * The player's data source: downloaded media is read from the download cache; other media is read
 * through a cache of the last streamed data, cacheSize megabytes at most.
 */
public class CacheDataSourceFactory implements DataSourceListener {
    /**
     * Shared by all instances. It is replaced and released only when an instance with a different
     * application context asks for it.
     */
    private static SimpleCache streamCache;
    private static Context streamCacheOwner;

    private final Context context;
    /**
     * For example, cacheSize 100 gives 104,857,600 bytes. The long multipliers keep large sizes
     * from overflowing int. A later instance with a different size but the same context still gets
     * the cache built with the first size.
     */
    private final long maxBytes;

    public CacheDataSourceFactory(Context context, int cacheSize) {
        this.context = context.getApplicationContext();
        this.maxBytes = cacheSize * 1024L * 1024L;
    }

    @Override
    public DataSource.Factory getDataSourceFactory() {
        // After a cache read error, FLAG_IGNORE_CACHE_ON_ERROR bypasses this cache and reads
        // straight from upstream.
        CacheDataSource.Factory streamed = new CacheDataSource.Factory()
                .setCache(getStreamCache())
                .setUpstreamDataSourceFactory(new DefaultDataSourceFactory(context))
                .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);
        // A null write sink makes the download cache read-only here, so streamed bytes go only
        // into the inner cache.
        return new CacheDataSource.Factory()
                .setCache(ExoDownLoadManger.getSingle().getDownloadCache(context))
                .setUpstreamDataSourceFactory(streamed)
                .setCacheWriteDataSinkFactory(null);
    }

    private SimpleCache getStreamCache() {
        // The lock on the class guards the static fields, because instances may build factories on
        // different threads.
        synchronized (CacheDataSourceFactory.class) {
            if (streamCache == null || streamCacheOwner != context) {
                if (streamCache != null) streamCache.release();
                streamCacheOwner = context;
                streamCache = new SimpleCache(new File(context.getCacheDir(), "media"),
                        new LeastRecentlyUsedCacheEvictor(maxBytes), new ExoDatabaseProvider(context));
            }
            return streamCache;
        }
    }
}

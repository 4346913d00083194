/*
 * Keeps one process-wide download setup. getSingle hands out a lazily created instance,
 * getDownloadCache builds a SimpleCache and its database for the application context, and
 * initDownloadManager builds the DownloadManager and DownloadTracker on top of that cache. The
 * getters for the manager and tracker return null until initDownloadManager has run. Both builders
 * are synchronized on the instance, so the service and the UI can call them from different threads
 * without creating two caches.
 */
package com.ralvevan.exoplayer;

import android.content.Context;

import com.google.android.exoplayer2.database.DatabaseProvider;
import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;

/**
 * Holds the app's one ExoPlayer DownloadManager with its database, its download cache and its HTTP
 * source, and the tracker of its downloads.
 */
public class ExoDownLoadManger {
    private static ExoDownLoadManger single;

    private Context context;
    private DatabaseProvider databaseProvider;
    private Cache downloadCache;
    private DownloadManager downloadManager;
    private DownloadTracker downloadTracker;

    public static synchronized ExoDownLoadManger getSingle() {
        if (single == null) {
            single = new ExoDownLoadManger();
        }
        return single;
    }

    /** The cache that downloads are written to, created for this application on first use. */
    public synchronized Cache getDownloadCache(Context ctx) {
        // The application context is compared, not the caller's, so activities and services of the
        // same app share one cache.
        Context app = ctx.getApplicationContext();
        if (downloadCache == null || app != context) {
            // A new application context rebuilds everything. The old manager is released and
            // cleared first because it writes into the old cache, and clearing it lets
            // initDownloadManager build a new one.
            if (downloadManager != null) {
                downloadManager.release();
                downloadManager = null;
            }
            if (downloadCache != null) {
                ((SimpleCache) downloadCache).release();
            }
            context = app;
            databaseProvider = new ExoDatabaseProvider(app);
            downloadCache = new SimpleCache(new File(app.getFilesDir(), "downloads"), new NoOpCacheEvictor(), databaseProvider);
        }
        return downloadCache;
    }

    public synchronized void initDownloadManager(Context ctx, Class<? extends DownloadService> serviceClass, String userAgent) {
        Cache cache = getDownloadCache(ctx);
        // Returns early once a manager exists, so the service class and user agent of the first
        // call win and later arguments are ignored.
        if (downloadManager != null) return;
        DefaultHttpDataSource.Factory http = new DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(true);
        if (userAgent != null) {
            http.setUserAgent(userAgent);
        }
        // Runnable::run runs each task the manager hands to this executor directly on the thread
        // that submits it.
        downloadManager = new DownloadManager(context, databaseProvider, cache, http, Runnable::run);
        downloadTracker = new DownloadTracker(context, downloadManager, serviceClass);
    }

    public DownloadManager getDownloadManager() {
        return downloadManager;
    }

    public DownloadTracker getExoDownloadTracker() {
        return downloadTracker;
    }
}

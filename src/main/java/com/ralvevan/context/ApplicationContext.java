/*
 * Serves as the app's Application object: onCreate builds the shared repositories, stores, caches
 * and helpers in a fixed order and keeps them in public fields that the rest of the app reads. The
 * bundled metadata.json, parsed first, supplies defaults, version codes and media settings that
 * later steps consult. Stored preferences (AppPrefs) decide first-run defaults, the repeating
 * update alarm and whether cache cleanup, feed refresh and sync are due. Link opening prefers
 * Custom Tabs styled from the current theme, then an in-app browser, then a plain VIEW intent.
 * Icon and cover helpers turn module and feed data into ordered lists of image URLs that always
 * end in a bundled asset.
 */
package com.ralvevan.context;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDexApplication;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

import com.google.android.gms.ads.AdSize;
import com.google.firebase.FirebaseApp;
import com.ralvevan.activity.WebBrowserActivity;
import com.ralvevan.activity.WhatsNewActivity;
import com.google.gson.GsonBuilder;
import com.ralvevan.data.Feed;
import com.ralvevan.metadata.Metadata;
import com.ralvevan.metadata.MetadataAppSync;
import com.ralvevan.metadata.MetadataModule;
import com.ralvevan.receiver.AlarmUpdateReceiver;

import api.ResetResult;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import core.DataCache;
import core.NotificationManager;
import core.AppLogger;
import core.ItemRepository;
import core.NetworkHelper;
import core.BookmarkStore;
import core.ImageCache;
import core.SyncManager;
import core.ModuleRepository;
import core.FeedRepository;
import core.DimensionUtil;
import core.AppPrefs;
import core.ServiceController;
import core.ThemeManager;
import core.ThemeController;

import helper.LocaleHelper;

import util.ColorUtils;
import util.ErrorLogger;
import util.UrlUtils;

public class ApplicationContext extends MultiDexApplication {

    public boolean hasLaunched = false;
    public boolean hasChecked = false;
    /**
     * Loaded values and shared services; most of them are null until onCreate reaches the step
     * that builds them, and stay null if an earlier step threw.
     */
    public core.AppSettings appSettings;
    public DataCache dataCache;
    public core.AdManager articleCache;
    public core.AdManager feedCache;
    public core.AdManager downloadCache;

    public core.AdManager thumbnailCache;
    public core.AdManager iconCache;
    public core.AdManager mediaCache;

    /**
     * Intent action strings built from the package name in initServiceActions.
     */
    public String ui2ServiceAction;
    public String service2UiAction;

    public core.ItemRepository dbManager;
    public core.FeedRepository feedRepository;
    public Metadata metadata;
    public ServiceController serviceController;
    public ResetResult forumClient;
    public ThemeController themeController;

    public store.ArticleStore articleStore;
    public core.BookmarkStore bookmarkStore;

    public store.DownloadManager downloadManager;
    public store.FeedStore feedStore;
    public core.NetworkHelper networkHelper;
    public core.ImageCache imageCache;
    public core.ImageCache favIconCache;

    public Long playingItemId;
    public Long playingFeedId;
    public int playbackState;
    public String userAgent;
    public Notification notification;

    /**
     * Null means no module is selected; hasModule and hasNoModule read only this field.
     */
    public com.ralvevan.data.Module currentModule;

    /**
     * Cover URL list from the DefaultMediaImage setting; when it keeps any entry, it also replaces
     * the contents of coverImages.
     */
    public List<String> mediaImages;
    public List<String> coverImages;

    /**
     * The same request code is used for scheduling and cancelling, so both build a matching
     * PendingIntent and a cancel removes the alarm that was set.
     */
    public int alarmRequestCode = 0;
    public int minVersionCode = 214243;
    public int downloadEventState = 0;
    public boolean isReady = false;
    public boolean pendingRefresh = false;

    /**
     * Bundled icon names that are not offered as module asset icons in getIconCandidates, even
     * though loadAssetLists also copies them into assetModuleIcons.
     */
    public HashSet<String> defaultIcons;
    public HashSet<String> mediaAssets;
    public HashSet<String> assetModuleIcons;

    public MetadataAppSync appSync;

    public core.AppLogger appLogger;
    public core.ThemeManager themeManager;

    /**
     * Static, so every instance and caller sees one value; reads and writes go through the
     * synchronized getThemeIndex and setThemeIndex.
     */
    public static int themeIndex = 0;

    /**
     * recycledPool keeps no views of types 0, -1 and -2; sharedPool uses RecyclerView's default
     * limits.
     */
    public RecyclerView.RecycledViewPool recycledPool;
    public RecyclerView.RecycledViewPool sharedPool;

    /**
     * Set at the start of onCreate so static code can reach a Context without holding an Activity.
     */
    public static Context appContext;
    public int orientation;
    public int screenLayout;
    /**
     * Pixel sizes of the default display, refreshed on every configuration change.
     */
    public int screenWidth;
    public int screenHeight;
    public AdSize adSize;
    public DimensionUtil dimensionUtil;
    public AppPrefs appPrefs;
    public NotificationManager notificationManager;
    public core.SyncManager syncManager;
    public ModuleRepository moduleRepository;
    public boolean configured= false;

    /**
     * Tri-state cache for hasProjectId: null means not checked yet, then TRUE or FALSE for the
     * rest of the process.
     */
    public Boolean hasProject = null;

    // renders a drawable resource into a bitmap of its intrinsic size
    public static Bitmap drawableToBitmap (Context context, int drawableResId)
    {
        // Bitmap.createBitmap rejects zero or negative sizes, so the drawable needs a positive
        // intrinsic width and height; a drawable without one throws here.
        Drawable drawable = ContextCompat.getDrawable(context, drawableResId);
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Returns the browsers that can both open a plain http link and bind the Custom Tabs service;
     * an empty list makes openUrl skip Custom Tabs.
     */
    public static List<ResolveInfo> getCustomTabsPackages(Context context) {
        PackageManager pm = context.getPackageManager();
        // Get default VIEW intent handler.
        Intent activityIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));

        // Get all apps that can handle VIEW intents.
        List<ResolveInfo> resolvedActivityList = pm.queryIntentActivities(activityIntent, 0);
        List<ResolveInfo> packagesSupportingCustomTabs = new ArrayList<>();
        for (ResolveInfo info : resolvedActivityList) {
            Intent serviceIntent = new Intent();
            serviceIntent.setAction("android.support.customtabs.action.CustomTabsService");
            serviceIntent.setPackage(info.activityInfo.packageName);
            // Check if this package also resolves the Custom Tabs service.
            if (pm.resolveService(serviceIntent, 0) != null) {
                packagesSupportingCustomTabs.add(info);
            }
        }
        return packagesSupportingCustomTabs;
    }

    /**
     * Returns the activities that open this uri but are not among the generic handlers of a plain
     * http link, so ordinary browsers drop out and only apps that claim this kind of link stay.
     */
    public static List<ResolveInfo> getUriHandlers(Context context, Uri uri) {
        PackageManager pm = context.getPackageManager();
        // Get default VIEW intent handler.
        Intent activityIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));

        // Get all apps that can handle VIEW intents.
        List<ResolveInfo> resolvedActivityList = pm.queryIntentActivities(activityIntent, 0);

        // Get apps that can handle URI
        activityIntent = new Intent(Intent.ACTION_VIEW, uri);
        List<ResolveInfo> uriHandlerList = pm.queryIntentActivities(activityIntent, 0);
        List<ResolveInfo> packagesSupportingCustomHandlers = new ArrayList<>();

        for (ResolveInfo handler : uriHandlerList) {
            boolean found = false;
            for (ResolveInfo info : resolvedActivityList) {
                // A handler counts as generic only when both package and activity class match, so
                // another activity in a browser's package is still kept.
                if (info.activityInfo.packageName.equals(handler.activityInfo.packageName) &&
                        info.activityInfo.name.equals(handler.activityInfo.name)) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                packagesSupportingCustomHandlers.add(handler);
            }
        }

        return packagesSupportingCustomHandlers;
    }

    /**
     * Runs only on a fresh install, detected by an installed version of -1, and copies the bundled
     * metadata defaults into preferences; onCreate calls it before runVersionUpgrade.
     */
    public final void applyDefaultSettings() {
        try {
            if (appPrefs.getInstalledVersion() == -1) {
                appPrefs.setSetupDone(true);
                appPrefs.setThemeGuid(metadata.MetadataSetting.DefaultThemeGuid);

                // A default interval of -1 means auto update is off; 60 minutes is still stored so
                // the interval has a value if the user turns updates on later.
                if (metadata.MetadataSetting.DefaultUpdateInterval == -1) {
                    appPrefs.setAutoUpdateEnabled(false);
                    appPrefs.setUpdateInterval(60);
                } else {
                    appPrefs.setAutoUpdateEnabled(true);
                    appPrefs.setUpdateInterval(metadata.MetadataSetting.DefaultUpdateInterval);
                }

                appPrefs.setKeepStarredUnread(metadata.MetadataSetting.IsKeepStarredUnread);
                appPrefs.setShowNotifications(metadata.MetadataSetting.IsShowNotifications);
                appPrefs.setSyncOnStartup(metadata.MetadataSetting.IsSyncOnStartUp);
                appPrefs.setWifiOnlyDownload(metadata.MetadataSetting.IsWiFiOnlyForDownload2);
                appPrefs.setAutoCleanupRead(metadata.MetadataSetting.AutoCleanUpRead);
                appPrefs.setAutoCleanupUnread(metadata.MetadataSetting.AutoCleanUpUnread);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    public synchronized void setThemeIndex(int index) {
        themeIndex = index;
    }

    /**
     * Sets a repeating RTC_WAKEUP alarm for AlarmUpdateReceiver when auto update is on, and
     * cancels it when it is off.
     */
    public void scheduleUpdateAlarm() {
        try {
            AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

            if (appPrefs.isAutoUpdateEnabled()) {
                Intent intent = new Intent(this, AlarmUpdateReceiver.class);
                PendingIntent pi;
                // From Android 12 a PendingIntent must state its mutability, so FLAG_IMMUTABLE is
                // passed there and no flags on older versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    pi = PendingIntent.getBroadcast(this, alarmRequestCode, intent, PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pi = PendingIntent.getBroadcast(this, alarmRequestCode, intent, 0);
                }

                Calendar cal = Calendar.getInstance();
                // Delays the first alarm by whatever is left of the interval since the last
                // update, e.g. a 60-minute interval with the last update 45 minutes ago gives
                // 3,600,000 - 2,700,000 = 900,000 ms, so it fires in 15 minutes and then hourly.
                long ms = appPrefs.getUpdateInterval() * 60000 - (cal.getTimeInMillis() - appPrefs.getLastUpdateTime());

                // An overdue update gives a zero or negative wait; clamping to one second makes
                // the alarm fire almost at once instead of at a past time.
                if (ms < 1000) ms = 1000;
                cal.add(Calendar.MILLISECOND, (int) ms);
                am.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), appPrefs.getUpdateInterval() * 60000, pi);
            } else {
                Intent intent = new Intent(this, AlarmUpdateReceiver.class);
                // Built from the same receiver, request code and flags as the scheduling branch,
                // so AlarmManager matches it to the existing alarm when cancelling.
                PendingIntent pi = PendingIntent.getBroadcast(this, alarmRequestCode, intent,
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0);
                try {
                    am.cancel(pi);
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /**
     * Opens a link in a Custom Tabs browser when one exists, otherwise in WebBrowserActivity;
     * returns true on launch and false after falling back to a plain VIEW intent because of an
     * exception.
     */
    public boolean openUrl(String url) {

        try {
            List<ResolveInfo> uriHandlers = getUriHandlers(this, Uri.parse(url));

            // get chrome apk
            List<ResolveInfo> packagesSupportingCustomTabs = getCustomTabsPackages(this);
            String customTabsPackage = "com.android.chrome";

            boolean defaultCustomTabsPackage = false;

            if (uriHandlers != null && uriHandlers.size() > 0) {
                ResolveInfo resolveInfo = uriHandlers.get(0);
                if (resolveInfo.activityInfo != null && resolveInfo.activityInfo.packageName != null) {
                    if (resolveInfo.activityInfo.name.contains("")) {
                        defaultCustomTabsPackage = true;
                    }
                }
            }

            // Everything below runs only when some browser supports Custom Tabs.
            if (packagesSupportingCustomTabs.size() > 0) {
                boolean chromeSupportsCustomTabs = false;

                for (ResolveInfo r : packagesSupportingCustomTabs) {
                    if (r.activityInfo.packageName.equals(customTabsPackage)) {
                        chromeSupportsCustomTabs = true;
                        break;
                    }
                }

                Bitmap back = null;
                // The close-button arrow depends on whether the theme's action bar colour is
                // exactly white and on layout direction, so the arrow points toward the start edge
                // in both LTR and RTL.
                int backColor = ColorUtils.parseColor(themeManager.getCurrentTheme().ActionBarBgColor);

                if (backColor == Color.WHITE) {
                    if (isRtl()) {
                        back = ApplicationContext.drawableToBitmap(this, com.jimtechss.R.drawable.arrow_right_light);
                    } else {
                        back = ApplicationContext.drawableToBitmap(this, com.jimtechss.R.drawable.arrow_left_light);
                    }
                } else {
                    if (isRtl()) {
                        back = ApplicationContext.drawableToBitmap(this, com.jimtechss.R.drawable.arrow_right_dark);
                    } else {
                        back = ApplicationContext.drawableToBitmap(this, com.jimtechss.R.drawable.arrow_left_dark);
                    }
                }

                // The toolbar takes the theme's action bar colour, and the slide animations are
                // set for both opening and closing the tab.
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder()
                        .setStartAnimations(this, com.jimtechss.R.anim.slide_in_right, com.jimtechss.R.anim.slide_out_left)
                        .setExitAnimations(this, com.jimtechss.R.anim.slide_in_left, com.jimtechss.R.anim.slide_out_right)
                        .setToolbarColor(Color.parseColor(themeManager.getCurrentTheme().ActionBarBgColor))
                        .setCloseButtonIcon(back)
                        .setShowTitle(true)
                        .setInstantAppsEnabled(false)
                        .enableUrlBarHiding();
                CustomTabsIntent defaultTabsIntent = builder.build();
                defaultTabsIntent.intent.setData(Uri.parse(url));

                // prefer Chrome when it supports Custom Tabs
                if (chromeSupportsCustomTabs) {
                    defaultTabsIntent.intent.setPackage("com.android.chrome");
                }

                // Launching from the Application context needs FLAG_ACTIVITY_NEW_TASK; CLEAR_TASK
                // also clears the task the tab opens into.
                defaultTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                defaultTabsIntent.launchUrl(this, Uri.parse(url));

                return true;
            }

            // No browser supports Custom Tabs, so the page opens in the in-app WebBrowserActivity
            // with the link in the URL extra.
            Intent web = new Intent(this, WebBrowserActivity.class);
            web.putExtra("URL", url);
            startActivity(web);
            return true;
        } catch (Exception ex) {
            ErrorLogger.log(ex);

            try {
                // fall back to built-in intent handling as web browser as a fallback
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                ErrorLogger.log(ex);
            } catch (Exception ex2) {
                ErrorLogger.log(ex2);
            }

            return false;
        }
    }


    /**
     * Negative expiry days disable cleanup; a last-cleanup time of 0 or less counts as never
     * cleaned, so it reports expired.
     */
    public boolean isCacheExpired() {
        Date now = new Date();
        long lastCacheCleanup = appPrefs.getLastCacheClearTime();
        int cacheExpiryDays = appPrefs.getCacheExpiryDays();

        if (cacheExpiryDays < 0) {
            // disabled
            return false;
        }

        // Days become milliseconds, e.g. 7 days gives 604,800,000 ms; with 0 days any elapsed time
        // counts as expired.
        long expiryMs = cacheExpiryDays * 86400000L;

        if (lastCacheCleanup > 0) {
            if (now.getTime() - lastCacheCleanup > expiryMs) {
                return true;  // cache expired
            } else {
                return false;
            }
        }

        return true;
    }

    /**
     * Same rule as isCacheExpired on the feed refresh settings: negative days disable it, and no
     * recorded refresh makes it due at once.
     */
    public boolean isFeedRefreshDue() {
        Date now = new Date();
        long lastFeedRefreshTime = appPrefs.getLastFeedRefreshTime();
        int feedRefreshDays = appPrefs.getFeedRefreshDays();

        if (feedRefreshDays < 0) {
            // disabled
            return false;
        }

        long refreshIntervalMs = feedRefreshDays * 86400000L;

        if (lastFeedRefreshTime > 0) {
            if (now.getTime() - lastFeedRefreshTime > refreshIntervalMs) {
                return true;  // refresh due
            } else {
                return false;
            }
        }

        return true;
    }

    /**
     * Due only when auto update is on and either no update has run yet or more than the interval
     * in minutes has passed, e.g. 30 minutes gives 1,800,000 ms.
     */
    public boolean isSyncDue() {
        if (appPrefs.isAutoUpdateEnabled()) {

            Date now = new Date();
            long lastUpdate = appPrefs.getLastUpdateTime();

            long intervalMs = appPrefs.getUpdateInterval() * 60000;

            if (lastUpdate > 0) {
                if (now.getTime() - lastUpdate > intervalMs) {
                    return true;  // update due
                } else {
                    return false;
                }
            }

            return true;
        }

        return false;
    }


    /**
     * Any direction other than LTR or RTL, or an exception while reading the configuration, is
     * treated as left to right.
     */
    public boolean isRtl() {
        try {
            int direction = getResources().getConfiguration().getLayoutDirection();

            switch (direction) {
                case android.util.LayoutDirection.LTR:
                    return false;
                case android.util.LayoutDirection.RTL:
                    return true;
            }
        } catch (Exception ex) {
        }

        return false;
    }


    public boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return (Environment.MEDIA_MOUNTED.equals(state));
    }

    /**
     * Reuses the stored user agent when one exists; otherwise reads the default WebView user agent
     * once, stores it and destroys the temporary WebView so later starts skip this step.
     */
    public void initUserAgent() {
        if (appPrefs.getUserAgent() != null && !appPrefs.getUserAgent().equals("")) {
            userAgent = appPrefs.getUserAgent();
        } else {
            // Creating a WebView here relies on onCreate calling this on the main thread.
            WebView wv = new WebView(this);
            userAgent = wv.getSettings().getUserAgentString();
            wv.destroy();

            appPrefs.setUserAgent(userAgent);
        }
    }

    /**
     * Both caches sit in external storage and differ only in subdirectory; favIconCache also holds
     * the downloaded app sync file read by syncAppMetadata.
     */
    public void initImageCaches() {
        imageCache = new core.ImageCache(this);
        imageCache.setLocation(ImageCache.Location.SDCardCache);
        imageCache.setDirectory("Image/");

        favIconCache = new core.ImageCache(this);
        favIconCache.setLocation(ImageCache.Location.SDCardCache);
        favIconCache.setDirectory("FavIcon/");
    }

    /**
     * Runs when the installed version differs from the version code in metadata; each phase has
     * its own try so a failure in one, including an Error, does not skip the later phases.
     */
    public final void runVersionUpgrade() {
        if (metadata.MetadataApplication.ApplicationVersionCode != appPrefs.getInstalledVersion()) {
            try {
                // clear app sync cache if exists
                String key = UrlUtils.toFileName(metadata.MetadataApplication.AppSyncUrl);
                if (favIconCache.exists(key)) {
                    favIconCache.delete(key);
                    appSync = null;
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }

            try {
                appPrefs.setFirstLaunchTime(1L);
                appPrefs.setLastUpdateCheck(0L);
                appPrefs.setVersionCode(metadata.MetadataApplication.ApplicationVersionCode);

                this.forumClient.run();
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            } catch (Error ex) {
                ErrorLogger.log(ex);
            }

            try {
                // The schema upgrade runs before stale data is purged.
                dbManager.upgradeSchema();
                dbManager.purgeStaleData();

                serviceController.setServiceEnabled(true);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            } catch (Error ex) {
                ErrorLogger.log(ex);
            }

            try {
                // WhatsNewActivity starts only when metadata has what's-new content, and the
                // upgrade time is recorded either way.
                if (metadata.MetadataSetting.WhatsNew != null) {
                    Intent intent = new Intent(this, WhatsNewActivity.class);
                    startActivity(intent);
                }

                appPrefs.setUpgradeTime(new Date().getTime());
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            } catch (Error ex) {
                ErrorLogger.log(ex);
            }
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        // Runs before onCreate, so appLogger exists before any other field is built.
        super.attachBaseContext(base);
        appLogger = new core.AppLogger(this);
    }


    public void initServiceActions() {
        ui2ServiceAction = getPackageName() + ".intent.action.Ui2Service";
        service2UiAction = getPackageName() + ".intent.action.Service2Ui";
    }

    /**
     * Builds an ordered list of image URLs for a module or feed, most specific first, for the
     * caller to try in turn; it changes module's icon name as a side effect.
     */
    public ArrayList<String> getIconCandidates(com.ralvevan.data.Module module, Feed feedRef, NavigationTypes.LaunchMode launchMode) {
        ArrayList<String> urls = new ArrayList<String>();

        try {
            if (module != null) {

                // font icons in the menu are shown as text only
                if (launchMode == NavigationTypes.LaunchMode.Menu && module.getIcon() != null && (module.getIcon().startsWith("gmd_") || module.getIcon().startsWith("faw_"))) {
                    return urls;
                }

                // default icon fallback
                if (module.getIcon() == null && module.getType() != null) {
                    module.setIcon(getDefaultIconForType(module.getType()));
                }

                // Icon names are rewritten from .png to .webp because the bundled assets are .webp
                // files.
                if (module.getIcon() != null && module.getIcon().endsWith(".png")) {
                    module.setIcon(module.getIcon().replace(".png", ".webp"));
                }

                MetadataModule moduleMetadata = moduleRepository.findByGuid(module.getGuid());
                if (moduleMetadata != null) {
                    if (moduleMetadata.LauncherIcon != null && moduleMetadata.LauncherIcon.startsWith("http")) {
                        urls.add(moduleMetadata.LauncherIcon);
                    }
                }

                String icon = module.getIcon();

                if (!defaultIcons.contains(icon)) {
                    // embedded assets icon
                    if (assetModuleIcons.contains(icon)) {
                        urls.add("asset:///module/" + module.getIcon());
                    }
                }

                // custom module icon
                if (module.getIcon() != null && module.getIcon().startsWith("http")) {
                    urls.add(module.getIcon());
                }
            }

            // Feed image and favicon URLs are added only when they are http links that differ from
            // the module's own icon.
            if (feedRef != null) {
                // feed media icon
                if (feedRef.getImageLink() != null &&
                        feedRef.getImageLink().startsWith("http") &&
                        (module == null || module.getIcon() == null || !module.getIcon().equals(feedRef.getImageLink()))) {
                    urls.add(feedRef.getImageLink());
                }

                // feed url icon
                String favIconUrl = feedRef.getFavIconUrl();
                if (favIconUrl != null &&
                        favIconUrl.startsWith("http") &&
                        (module == null || module.getIcon() == null || !module.getIcon().equals(favIconUrl))) {
                    urls.add(favIconUrl);
                }
            }

            if (module != null) {
                // calculate icon to use
                if (module.getIcon() != null && module.getIcon().startsWith("http")) {
                    urls.add(module.getIcon());
                }

                if (launchMode == NavigationTypes.LaunchMode.Launcher) {
                    if (module.getIcon() != null &&
                            !module.getIcon().startsWith("http") &&
                            !module.getIcon().startsWith("gmd_") &&
                            !module.getIcon().startsWith("faw_")) {
                        urls.add("asset:///launcher/" + module.getIcon());
                    } else {
                        urls.add("asset:///launcher/" + getDefaultIconForType(module.getType()));
                    }
                } else {
                    if (module.getIcon() != null && !module.getIcon().startsWith("http")) {
                        urls.add("asset:///menu/" + module.getIcon());
                    }
                }
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }

        // ensure fallback if other icon null or error
        if (launchMode == NavigationTypes.LaunchMode.Launcher) {
            urls.add("asset:///launcher/default.webp");
        } else {
            urls.add("asset:///menu/default.webp");
        }

        return urls;
    }


    /**
     * Returns an empty string when the package lookup fails.
     */
    public String getAppVersionName() {
        String versionName = "";

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            ErrorLogger.log(ex);
        }

        return versionName;
    }

    /**
     * Maps a module type to its bundled icon name; null or an unknown type gives default.webp.
     */
    public String getDefaultIconForType(String type) {
        if (type == null) return "default.webp";
        if (type.equals("Feed")) return "feed.webp";
        if (type.equals("FeedQuery")) return "feed.webp";
        if (type.equals("Home")) return "home.webp";
        if (type.equals("Downloads")) return "download.webp";
        if (type.equals("Sync")) return "sync_now.webp";
        if (type.equals("Themes")) return "switch_theme.webp";
        if (type.equals("Settings")) return "settings.webp";
        if (type.equals("Explore")) return "explore.webp";
        if (type.equals("Media")) return "media.webp";
        if (type.equals("Web")) return "web.webp";
        if (type.equals("Twitter")) return "twitter.webp";
        if (type.equals("Local.Audio")) return "audio.webp";
        if (type.equals("Local.Image")) return "image.webp";
        if (type.equals("Local.Video")) return "video.webp";
        if (type.equals("FeedQuery")) return "feed.webp";
        if (type.equals("Forum")) return "talk.webp";
        if (type.equals("Help")) return "help.webp";
        return "default.webp";
    }

    /**
     * Picks a cover from the module guid so the same guid always gets the same image, e.g. a hash
     * of 17 with 5 covers gives index 2; without a guid or covers it returns the bundled podcast
     * background.
     */
    public String getRandomCoverUrl(String guid) {
        if (guid == null || coverImages == null || coverImages.size() == 0) {
            return "asset:///html/podcast_background.webp";
        }

        int index = Math.abs(guid.hashCode()) % coverImages.size();
        return coverImages.get(index);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Screen sizes are refreshed before super so listeners see the new orientation's
        // dimensions.
        updateScreenMetrics();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // One try covers the whole start-up, so an exception at any step leaves every later field
        // unset and is only logged.
        try {
            ApplicationContext.appContext = getApplicationContext();

            // the bundled app configuration, read before anything below uses it
            loadMetadata();

            // Must run before loadDefaultMediaImages, which clears and refills the coverImages
            // list built here.
            loadAssetLists();

            // get screen width/height
            updateScreenMetrics();

            loadDefaultMediaImages();

            // Preferences are created before the locale is applied and before any service that
            // reads settings.
            appPrefs = new core.AppPrefs(this);

            // first time use: apply the configured default display language
            if (appPrefs.getInstalledVersion() == -1) {
                if (!TextUtils.isEmpty(metadata.MetadataSetting.DisplayLanguageLocaleCode)) {
                    appPrefs.setDisplayLanguage(metadata.MetadataSetting.DisplayLanguageLocaleCode);
                }
            }

            LocaleHelper.applyLocale(this);

            dbManager = new core.ItemRepository(this);
            feedRepository = new core.FeedRepository(this);

            serviceController = new core.ServiceController(this);
            themeManager = new core.ThemeManager(this);
            notificationManager = new NotificationManager(this);
            themeController = new ThemeController(this);
            bookmarkStore = new BookmarkStore(this);
            downloadManager = new store.DownloadManager(this);
            articleStore = new store.ArticleStore(this);
            feedStore = new store.FeedStore(this);

            forumClient = new ResetResult(this);
            dataCache = new DataCache(this);
            networkHelper = new core.NetworkHelper(this);
            moduleRepository = new ModuleRepository(this);
            dimensionUtil = new DimensionUtil(this);

            // The image caches must exist before syncAppMetadata and runVersionUpgrade, which read
            // and delete files in favIconCache.
            initServiceActions();
            initImageCaches();
            initUserAgent();

            // The database is opened before the version upgrade, which upgrades its schema and
            // purges data.
            dbManager.open();

            themeManager.init();
            syncAppMetadata();
            syncManager = new core.SyncManager(this);

            orientation = getResources().getConfiguration().orientation;

            // First-run defaults are written before the alarm is scheduled, so the alarm uses the
            // default update interval.
            applyDefaultSettings();
            runVersionUpgrade();
            scheduleUpdateAlarm();

            // Fresco's disk cache lives in a fresco folder inside the image cache directory.
            final String path = imageCache.getCacheDirectory();
            File dir = new File(path);
            DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(this)
                    .setBaseDirectoryPath(dir)
                    .setBaseDirectoryName("fresco")
                    .setMaxCacheSize(1895825408L)
                    .setMaxCacheSizeOnLowDiskSpace(2097152000L)
                    .setMaxCacheSizeOnVeryLowDiskSpace(1048576000L)
                    .setVersion(1)
                    .build();

            Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                    .setMainDiskCacheConfig(diskCacheConfig)
                    .setDownsampleEnabled(true)
                    .build());

            // disable recycling for these view types
            recycledPool = new RecyclerView.RecycledViewPool();
            // A limit of 0 means views of types 0, -1 and -2 are never kept for reuse, so each one
            // is newly inflated.
            recycledPool.setMaxRecycledViews(0, 0);
            recycledPool.setMaxRecycledViews(-2, 0);
            recycledPool.setMaxRecycledViews(-1, 0);
            sharedPool = new RecyclerView.RecycledViewPool();
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public void onLowMemory() {
        trimMemory();
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public synchronized int getThemeIndex() {
        return themeIndex;
    }

    public void trimMemory() {
    }

    /**
     * Checks once and caches the answer: false when the project_id string is blank, when
     * FirebaseApp returns no instance, or when any exception is thrown, such as when no default
     * app is initialized.
     */
    public boolean hasProjectId() {
        try {
            if (hasProject == null) {
                String projectId = getString(com.jimtechss.R.string.project_id);

                // Check if project id is set.
                if (projectId.trim().isEmpty()) {
                    hasProject = Boolean.FALSE;
                    return false;
                }

                if (FirebaseApp.getInstance() == null) {
                    hasProject = Boolean.FALSE;
                    return false;
                }

                hasProject = Boolean.TRUE;
            }
        } catch (Exception ex) {
            hasProject = Boolean.FALSE;
            return false;
        }

        return hasProject;
    }

    /**
     * Indexes the bundled media, module and cover asset folders into sets and lists used by the
     * icon and cover helpers.
     */
    public final void loadAssetLists() {
        try {
            mediaAssets = new HashSet<String>();

            String[] images = getResources().getAssets().list("media");
            List<String> list = Arrays.asList(images);

            for (String name : list) {
                mediaAssets.add(name);
            }

            // load list of asset module icons
            assetModuleIcons = new HashSet<String>();
            images = getResources().getAssets().list("module");
            list = Arrays.asList(images);

            for (String name : list) {
                assetModuleIcons.add(name);
            }

            defaultIcons = new HashSet<String>();
            defaultIcons.add("all_podcasts.webp");
            defaultIcons.add("all_stars.webp");
            defaultIcons.add("all_unreads.webp");
            defaultIcons.add("audio.webp");
            defaultIcons.add("video.webp");
            defaultIcons.add("history.webp");
            defaultIcons.add("default.webp");
            defaultIcons.add("download.webp");
            defaultIcons.add("explore.webp");
            defaultIcons.add("feed.webp");
            defaultIcons.add("groupdivider.webp");
            defaultIcons.add("help.webp");
            defaultIcons.add("home.webp");
            defaultIcons.add("last_24hours.webp");
            defaultIcons.add("menu.webp");
            defaultIcons.add("placeholder.webp");
            defaultIcons.add("settings.webp");
            defaultIcons.add("switch_theme.webp");
            defaultIcons.add("sync_now.webp");
            defaultIcons.add("talk.webp");
            defaultIcons.add("twitter.webp");
            defaultIcons.add("web.webp");

            // After this merge assetModuleIcons covers both the module folder files and the
            // default icon names.
            assetModuleIcons.addAll(defaultIcons);

            // load default cover images
            coverImages = new LinkedList<String>(Arrays.asList(getResources().getAssets().list("cover")));

            Iterator<String> i = coverImages.iterator();
            while (i.hasNext()) {
                String name = i.next();
                if (!name.endsWith(".webp")) {
                    i.remove();
                }
            }

            for (int k = 0; k < coverImages.size(); k++) {
                String image = coverImages.get(k);
                coverImages.set(k, "asset:///cover/" + image);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // Every start from this Application, including openUrl and runVersionUpgrade, gets
        // FLAG_ACTIVITY_NEW_TASK, because a non-Activity context cannot start an activity without
        // it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        super.startActivity(intent);
    }

    public final void loadDefaultMediaImages() {
        try {
            if (!TextUtils.isEmpty(metadata.MetadataSetting.DefaultMediaImage)) {
                mediaImages = new LinkedList<String>(Arrays.asList(metadata.MetadataSetting.DefaultMediaImage.split("\\r?\\n")));
                final Iterator<String> i = mediaImages.iterator();

                while (i.hasNext()) {
                    final String item = i.next();
                    try {
                        URL url = new URL(item);
                        url.toURI();
                    } catch (Exception ex) {
                        i.remove();
                        continue;
                    }

                    if (!item.startsWith("http://") && !item.startsWith("https://")) {
                        i.remove();
                    }
                }

                if (mediaImages.size() > 0) {
                    coverImages.clear();
                    coverImages.addAll(mediaImages);
                }
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /**
     * A setting of 0 always prefetches; a positive N prefetches only while at most N whole days
     * have passed since lastPrefetchDate; a negative setting or a null date gives false.
     */
    public boolean shouldPrefetchImages(Date lastPrefetchDate) {
        if (metadata.MetadataSetting.PrefetchImagesDays == 0) {
            return true;
        }

        long ms = new Date().getTime();
        if (lastPrefetchDate != null && metadata.MetadataSetting.PrefetchImagesDays > 0) {
            // The conversion truncates, so 3 days and 20 hours counts as 3 and still passes a
            // limit of 3.
            long elapsedDays = TimeUnit.DAYS.convert(ms - lastPrefetchDate.getTime(), TimeUnit.MILLISECONDS);
            if (elapsedDays <= metadata.MetadataSetting.PrefetchImagesDays) {
                return true;
            }
        }

        return false;
    }

    public boolean hasModule() {
        return currentModule != null;
    }

    public boolean hasNoModule()  {
        return currentModule == null;
    }

    /**
     * No active network, or one that is neither connected nor connecting, reports offline.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Loads the cached app sync JSON from favIconCache under a key built from AppSyncUrl; if the
     * file is missing appSync keeps its value, and a read or parse failure sets it to null.
     */
    public void syncAppMetadata() {
        try {
            String key = UrlUtils.toFileName(metadata.MetadataApplication.AppSyncUrl);
            if (favIconCache.exists(key)) {
                String json = favIconCache.readFile(key, "UTF8");

                GsonBuilder gson = new GsonBuilder();
                gson.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");

                appSync = gson.create().fromJson(json, com.ralvevan.metadata.MetadataAppSync.class);
            }
        } catch (Exception ex) {
            appSync = null;
            ErrorLogger.log(ex);
        }
    }

    /**
     * Reads metadata.json as one string; the \A delimiter makes Scanner return the whole stream as
     * one token. A missing asset throws, which stops onCreate's start-up sequence.
     */
    public final void loadMetadata() throws java.io.IOException {
        try (java.io.InputStream in = getAssets().open("metadata.json")) {
            String json = new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next();
            metadata = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create().fromJson(json, Metadata.class);
        }
    }

    public final void updateScreenMetrics() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        // Only the size bit group of screenLayout is kept, such as small, normal, large or xlarge.
        screenLayout = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }
}

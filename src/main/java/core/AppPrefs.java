/*
 * Typed getters and setters over one private SharedPreferences file. Each getter or setter is
 * bound to a fixed string key, and each getter returns a default when its key is absent. Every
 * write goes through one helper that picks the editor method from the value's runtime type and
 * applies it asynchronously, so a later read in the same process sees the new value at once. Some
 * keys have only a setter or only a getter here, and forum credentials are keyed per module id.
 */
package core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences, kept in one SharedPreferences file.
 */
public class AppPrefs {
    /**
     * Renaming the file would start from empty values.
     */
    private static final String FILE = "app_prefs";

    private final SharedPreferences prefs;

    public AppPrefs(Context context) {
        prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /**
     * Dispatch is on the boxed type: Boolean, Integer, Long and Float; anything else is cast to
     * String. A Double, for instance, throws ClassCastException, and a null value reaches
     * putString, which removes the key.
     */
    private void put(String key, Object value) {
        SharedPreferences.Editor e = prefs.edit();
        if (value instanceof Boolean) e.putBoolean(key, (Boolean) value);
        else if (value instanceof Integer) e.putInt(key, (Integer) value);
        else if (value instanceof Long) e.putLong(key, (Long) value);
        else if (value instanceof Float) e.putFloat(key, (Float) value);
        else e.putString(key, (String) value);
        // apply updates memory at once and writes the file in the background, without reporting
        // success.
        e.apply();
    }

    /** The version code the app was last set up for; -1 = never set up. Written by setVersionCode. */
    public int getInstalledVersion() { return prefs.getInt("VersionCode", -1); }
    /**
     * The stored type must match the getter: getInstalledVersion reads this int. A value of
     * another type under the same key makes getInt throw ClassCastException.
     */
    public void setVersionCode(int versionCode) { put("VersionCode", versionCode); }

    public void setSetupDone(boolean done) { put("SetupDone", done); }

    /**
     * Null until a theme guid is stored.
     */
    public String getThemeGuid() { return prefs.getString("ThemeGuid", null); }
    public void setThemeGuid(String guid) { put("ThemeGuid", guid); }

    public boolean isAutoUpdateEnabled() { return prefs.getBoolean("AutoUpdate", false); }
    public void setAutoUpdateEnabled(boolean enabled) { put("AutoUpdate", enabled); }

    /** Minutes. */
    public int getUpdateInterval() { return prefs.getInt("UpdateInterval", 60); }
    /**
     * The getter returns 60 until this is first called.
     */
    public void setUpdateInterval(int minutes) { put("UpdateInterval", minutes); }

    public boolean isKeepStarredUnread() { return prefs.getBoolean("KeepStarredUnread", false); }
    public void setKeepStarredUnread(boolean keep) { put("KeepStarredUnread", keep); }

    public boolean isShowNotifications() { return prefs.getBoolean("ShowNotifications", false); }
    public void setShowNotifications(boolean show) { put("ShowNotifications", show); }

    public boolean isSyncOnStartup() { return prefs.getBoolean("SyncOnStartup", false); }
    public void setSyncOnStartup(boolean sync) { put("SyncOnStartup", sync); }

    public boolean isWifiOnlyDownload() { return prefs.getBoolean("WifiOnlyDownload", false); }
    public void setWifiOnlyDownload(boolean wifiOnly) { put("WifiOnlyDownload", wifiOnly); }

    /** Days after which read / unread items are removed; 0 = never. */
    public int getAutoCleanupRead() { return prefs.getInt("AutoCleanupRead", 0); }
    public void setAutoCleanupRead(int days) { put("AutoCleanupRead", days); }
    /**
     * Unread items use their own key, so the two limits are set independently.
     */
    public int getAutoCleanupUnread() { return prefs.getInt("AutoCleanupUnread", 0); }
    public void setAutoCleanupUnread(int days) { put("AutoCleanupUnread", days); }

    /** ms. */
    public long getLastUpdateTime() { return prefs.getLong("LastUpdateTime", 0L); }
    /**
     * Reads as 0 until the first update time is stored.
     */
    public void setLastUpdateTime(long time) { put("LastUpdateTime", time); }

    /**
     * No setter in this class; unset, it reads 0.
     */
    public long getLastCacheClearTime() { return prefs.getLong("LastCacheClearTime", 0L); }
    /** Days; below 0 = off. */
    public int getCacheExpiryDays() { return prefs.getInt("CacheExpiryDays", 30); }

    /**
     * Same scheme as the cache pair: 0 when unset and 30 days by default.
     */
    public long getLastFeedRefreshTime() { return prefs.getLong("LastFeedRefreshTime", 0L); }
    public int getFeedRefreshDays() { return prefs.getInt("FeedRefreshDays", 30); }

    /**
     * Null until set.
     */
    public String getUserAgent() { return prefs.getString("UserAgent", null); }
    public void setUserAgent(String userAgent) { put("UserAgent", userAgent); }

    /**
     * These three timestamps have setters only; nothing in this class reads them.
     */
    public void setFirstLaunchTime(long time) { put("FirstLaunchTime", time); }
    public void setLastUpdateCheck(long time) { put("LastUpdateCheck", time); }
    public void setUpgradeTime(long time) { put("UpgradeTime", time); }

    /**
     * True until setFirstLaunch(false) is stored.
     */
    public boolean isFirstLaunch() { return prefs.getBoolean("FirstLaunch", true); }
    public void setFirstLaunch(boolean first) { put("FirstLaunch", first); }

    /**
     * Null when no locale code has been stored.
     */
    public String getDisplayLanguage() { return prefs.getString("DisplayLanguage", null); }
    public void setDisplayLanguage(String localeCode) { put("DisplayLanguage", localeCode); }

    /** 1 = circle cells. */
    public int getIconShape() { return prefs.getInt("IconShape", 0); }

    /** 1 = cards. */
    public int getLayoutMode() { return prefs.getInt("LayoutMode", 0); }
    public void setLayoutMode(int mode) { put("LayoutMode", mode); }

    /** 0 name, 1 date, 2 size. */
    public int getSortIndex() { return prefs.getInt("SortIndex", 0); }
    /**
     * The indexes follow the declaration order of FileHelper.SortOrder.
     */
    public void setSortIndex(int index) { put("SortIndex", index); }

    /**
     * 1.0 by default, stored as a float.
     */
    public float getPlaybackSpeed() { return prefs.getFloat("PlaybackSpeed", 1.0f); }
    public void setPlaybackSpeed(float speed) { put("PlaybackSpeed", speed); }
    public boolean isSkipSilence() { return prefs.getBoolean("SkipSilence", false); }
    public void setSkipSilence(boolean skip) { put("SkipSilence", skip); }

    /** -1 = none. */
    public void setCurrentModuleId(Long moduleId) { put("CurrentModuleId", moduleId == null ? -1L : moduleId); }

    /** "" = silent. */
    public String getRingtone() { return prefs.getString("Ringtone", null); }
    /**
     * A null from the getter means never set, which is distinct from the silent value noted above.
     */
    public void setRingtone(String uri) { put("Ringtone", uri); }

    /** The forum credentials kept for one module's account. */
    public void saveEmail(model.ModuleInfo account, String email) { put("ForumEmail_" + account.moduleId, email); }
    /**
     * Keys append the module id, so each module keeps its own pair; module 7 uses ForumEmail_7 and
     * ForumPassword_7.
     */
    public void savePassword(model.ModuleInfo account, String password) { put("ForumPassword_" + account.moduleId, password); }
    /**
     * Both getters return null for a module with nothing saved.
     */
    public String getEmail(model.ModuleInfo account) { return prefs.getString("ForumEmail_" + account.moduleId, null); }
    public String getPassword(model.ModuleInfo account) { return prefs.getString("ForumPassword_" + account.moduleId, null); }
}

/*
 * Checks what the application sets up when it starts from its bundled metadata: modules and feeds
 * in the database, the default theme, first-run preference defaults, the version upgrade step, the
 * repeating update alarm and its return after a reboot, theme lookup, and the age window for
 * prefetching images. Each test starts from the state left by Robolectric's creation of the
 * application, so values such as the sixty-minute alarm are those written on that first start.
 */
package com.ralvevan.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.graphics.Color;
import android.util.TypedValue;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.ralvevan.receiver.AlarmUpdateReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ApplicationContextTest {
    private final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();

    @Test
    public void startsWithTheBundledModulesFeedsAndTheme() {
        // Each metadata module gets one database module.
        assertEquals(app.metadata.MetadataModules.size(), app.dbManager.getModules().size());
        assertEquals(app.metadata.MetadataModuleFeeds.get(0).FeedUrl, app.dbManager.getFeeds().get(0).getLink());
        assertEquals(app.metadata.MetadataSetting.DefaultThemeGuid, app.themeManager.getCurrentTheme().Guid);
    }

    @Test
    public void firstRunDefaultsAreAppliedOnceAndTheUpgradeRunsOnlyOnANewVersion() {
        // The first start records the current version code as installed and writes the defaults:
        // auto update on, interval 60 and auto cleanup 7.
        assertEquals(app.metadata.MetadataApplication.ApplicationVersionCode, app.appPrefs.getInstalledVersion());
        assertTrue(app.appPrefs.isAutoUpdateEnabled());
        assertEquals(60, app.appPrefs.getUpdateInterval());
        assertEquals(7, app.appPrefs.getAutoCleanupRead());

        // a later start keeps the user's changes and runs no upgrade
        app.appPrefs.setUpdateInterval(15);
        app.metadata.MetadataSetting.WhatsNew = "<p>2.0</p>";
        // Applying the defaults again keeps the changed interval of 15, and an upgrade at the same
        // version starts no activity even with notes set.
        app.applyDefaultSettings();
        app.runVersionUpgrade();
        assertEquals(15, app.appPrefs.getUpdateInterval());
        assertNull(shadowOf(app).getNextStartedActivity());

        // One version higher, the upgrade records the new code and still keeps the user's
        // interval.
        app.metadata.MetadataApplication.ApplicationVersionCode++;
        app.runVersionUpgrade();
        assertEquals(app.metadata.MetadataApplication.ApplicationVersionCode, app.appPrefs.getInstalledVersion());
        assertEquals(15, app.appPrefs.getUpdateInterval());
    }

    @Test
    public void aDefaultIntervalOfMinusOneStartsWithAutoUpdateOffAndSixtyMinutesStored() {
        // Clearing the preference file returns to the first-run state, so the defaults apply
        // again.
        app.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit().clear().commit();
        // A default of -1 means auto update starts off, while the stored interval is still 60.
        app.metadata.MetadataSetting.DefaultUpdateInterval = -1;
        app.applyDefaultSettings();
        assertFalse(app.appPrefs.isAutoUpdateEnabled());
        assertEquals(60, app.appPrefs.getUpdateInterval());
    }

    @Test
    public void theFirstStartSchedulesTheUpdateAlarmAndTurningItOffCancelsIt() {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // 60 minutes × 60000 ms gives an interval of 3,600,000 ms.
        assertEquals(60 * 60000L, shadowOf(am).getNextScheduledAlarm().interval);

        app.appPrefs.setAutoUpdateEnabled(false);
        // With auto update off, scheduling cancels the alarm instead of setting it.
        app.scheduleUpdateAlarm();
        assertEquals(0, shadowOf(am).getScheduledAlarms().size());
        // API 31+ throws on a PendingIntent without a mutability flag: neither step made a mutable one
        assertNull(PendingIntent.getBroadcast(app, app.alarmRequestCode, new Intent(app, AlarmUpdateReceiver.class),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE));
    }

    @Test
    public void aRebootSchedulesTheUpdateAlarmAgain() {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // a reboot clears the alarms
        am.cancel(shadowOf(am).getNextScheduledAlarm().operation);
        assertEquals(0, shadowOf(am).getScheduledAlarms().size());
        // The boot broadcast is limited to the app's package, and idling the looper delivers it to
        // the app's receiver.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one alarm is set again, so a reboot does not add a duplicate.
        assertEquals(1, shadowOf(am).getScheduledAlarms().size());
    }

    @Test
    public void theStoredThemeIsAppliedAndAnUnknownOneFallsBackToTheFirst() {
        app.appPrefs.setThemeGuid(app.metadata.MetadataSetting.DefaultThemeDarkGuid);
        // init reads the stored theme guid.
        app.themeManager.init();
        assertTrue(app.themeManager.isDarkTheme());
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        app.themeManager.applyTheme(activity);
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(com.jimtechss.R.attr.colorPrimary, value, true);
        // After applyTheme, the dark theme's colorPrimary resolves to #212121.
        assertEquals(Color.parseColor("#212121"), value.data);

        // An unknown guid falls back to the first metadata theme.
        app.appPrefs.setThemeGuid("gone");
        app.themeManager.init();
        assertEquals(app.metadata.MetadataThemes.get(0).Guid, app.themeManager.getCurrentTheme().Guid);
    }

    @Test
    public void imagesArePrefetchedOnlyWithinTheConfiguredDays() {
        // 86,400,000 ms is one day: an image one day old is prefetched and one ten days old is
        // not, so the configured window lies between them.
        assertTrue(app.shouldPrefetchImages(new Date(System.currentTimeMillis() - 86400000L)));
        assertFalse(app.shouldPrefetchImages(new Date(System.currentTimeMillis() - 10 * 86400000L)));
    }
}

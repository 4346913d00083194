/*
 * Drives the settings screen as a user would and checks each preference's effect elsewhere in the
 * app: the update alarm, the network type of a browser download, the notifications from a feed
 * refresh, and the app's locale and layout direction. Most tests call open, which reaches the
 * screen through the main screen's Settings menu item, then pick a value or click a preference
 * found by its key. The FeedTestSupport rule provides the local feed server whose URLs the refresh
 * and download tests use.
 */
package com.ralvevan.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;

import androidx.preference.ListPreference;

import com.jimtechss.R;
import com.ralvevan.context.ApplicationContext;
import com.ralvevan.data.Module;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import core.FeedTestSupport;
import fragments.SettingsFragment;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Rule that owns the test server; feeds.server.url builds the addresses that update and the
     * download test fetch.
     */
    @Rule public FeedTestSupport feeds = new FeedTestSupport();
    /**
     * The Robolectric application is the app's own ApplicationContext, so its managers, database
     * and preferences are reached directly.
     */
    private final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
    /**
     * Set by open so a test can read the settings activity's started activities; the Arabic test
     * keeps its own local instead.
     */
    private SettingsActivity activity;

    /**
     * Mirrors a list dialog: the value is stored only if the change listener accepts it, so the
     * listener's side effects, such as rescheduling the alarm, run before the assertion.
     */
    private static void choose(ListPreference preference, String value) {
        // as the list dialog does when an entry is picked
        if (preference.callChangeListener(value)) preference.setValue(value);
    }

    /** The settings screen, opened from the main screen's Settings module. */
    private SettingsFragment open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // get(0) takes the first database row for the Settings module's guid, so an empty result
        // throws IndexOutOfBoundsException here.
        Module module = app.dbManager.getModulesByGuid(app.moduleRepository.getModule("Settings").Guid).get(0);
        // The main menu's item ids are module ids, so clicking that id selects the Settings
        // module.
        shadowOf(main).clickMenuItem(module.getModuleId().intValue());
        // Robolectric records the started intent on the application instead of launching it; the
        // intent is replayed below to build the real screen.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), opened.getComponent().getClassName());
        activity = Robolectric.buildActivity(SettingsActivity.class, opened).setup().get();
        // The fragment is found by the tag "SettingsFragment"; any other tag returns null and
        // every test then fails with a NullPointerException.
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentByTag("SettingsFragment");
    }

    private ShadowAlarmManager alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class));
    }

    /** Refreshes the feeds as the update alarm does, with one new feed subscribed. */
    private NotificationManager update() {
        // A newly subscribed feed gives the refresh new items, so the notification path runs.
        FeedTestSupport.subscribe(app, "News", feeds.server.url("news.rss"));
        // The tests read notifications as soon as this returns, so they rely on the refresh having
        // posted by then.
        app.serviceController.update(null, false);
        return app.getSystemService(NotificationManager.class);
    }

    @Test
    public void theUpdateIntervalReschedulesTheUpdateAlarm() {
        choose(open().findPreference("UpdateInterval"), "120");
        // The chosen value is in minutes: "120" gives 120 × 60000 = 7,200,000 ms between alarms.
        assertEquals(120 * 60000L, alarms().peekNextScheduledAlarm().interval);
    }

    @Test
    public void autoUpdateOffCancelsTheUpdateAlarm() {
        // An alarm is scheduled first so that its cancellation is observable; auto update starts
        // on, so a single click turns it off.
        app.scheduleUpdateAlarm();
        open().findPreference("AutoUpdate").performClick();
        assertEquals(0, alarms().getScheduledAlarms().size());
    }

    @Test
    public void wifiOnlyDownloadLimitsDownloadsToWifi() {
        open().findPreference("WifiOnlyDownload").performClick();
        WebBrowserActivity browser = Robolectric.buildActivity(WebBrowserActivity.class,
                new Intent(app, WebBrowserActivity.class).putExtra("URL", feeds.server.url("index.html"))).setup().get();
        // The PDF link is routed to DownloadManager instead of the page; request 0 is the first
        // one queued.
        shadowOf(browser.webView).getWebViewClient().shouldOverrideUrlLoading(browser.webView, feeds.server.url("guide.pdf"));
        DownloadManager downloads = app.getSystemService(DownloadManager.class);
        assertEquals(DownloadManager.Request.NETWORK_WIFI, shadowOf(shadowOf(downloads).getRequest(0)).getAllowedNetworkTypes());
    }

    @Test
    public void notificationsOffPostNothingForNewItems() {
        open().findPreference("ShowNotifications").performClick();
        // With notifications off, the refresh of a feed with new items posts nothing at all.
        assertEquals(0, shadowOf(update()).size());
    }

    @Test
    public void thePickedRingtoneSoundsForNewItems() {
        // Clicking Ringtone starts a picker for a result, which the test answers with the picked
        // URI in EXTRA_RINGTONE_PICKED_URI.
        open().findPreference("Ringtone").performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Any media URI serves; it is only compared with the channel's sound.
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        NotificationManager nm = update();
        // The notification is found by NEW_ITEMS_ID from the app's own core.NotificationManager,
        // and the sound is read from its channel on the platform manager.
        String channel = shadowOf(nm).getNotification(core.NotificationManager.NEW_ITEMS_ID).getChannelId();
        assertEquals(tone, nm.getNotificationChannel(channel).getSound());
    }

    @Test
    public void theDisplayLanguageIsApplied() {
        // The language is applied to the application's resources, not only to the settings
        // activity.
        choose(open().findPreference("DisplayLanguage"), "de");
        assertEquals("de", app.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void arabicLaysTheScreensOutRightToLeftAndTheSystemLanguageComesBack() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SettingsFragment settings = (SettingsFragment) activity.getSupportFragmentManager().findFragmentByTag("SettingsFragment");
        choose(settings.findPreference("DisplayLanguage"), "ar");
        // A fresh activity is built after choosing Arabic so that it is created under the new
        // locale and its frame lays out right to left.
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(View.LAYOUT_DIRECTION_RTL, activity.findViewById(R.id.settings_frame).getLayoutDirection());

        settings = (SettingsFragment) activity.getSupportFragmentManager().findFragmentByTag("SettingsFragment");
        // An empty value returns to the system language, which is English in Robolectric's default
        // configuration, so "en" and left-to-right come back.
        choose(settings.findPreference("DisplayLanguage"), "");
        assertEquals("en", app.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(View.LAYOUT_DIRECTION_LTR, app.getResources().getConfiguration().getLayoutDirection());
    }
}

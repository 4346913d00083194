package com.ralvevan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.ralvevan.context.ApplicationContext;
import com.ralvevan.data.Module;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fragments.SettingsFragment;
import helper.LocaleHelper;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();

    private static void choose(ListPreference preference, String value) {
        // as the list dialog does when an entry is picked
        if (preference.callChangeListener(value)) preference.setValue(value);
    }

    @Test
    public void theSettingsModuleEditsThePreferencesTheAppReads() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Module module = app.dbManager.getModulesByGuid(app.moduleRepository.getModule("Settings").Guid).get(0);
        shadowOf(main).clickMenuItem(module.getModuleId().intValue());
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), opened.getComponent().getClassName());

        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, opened).setup().get();
        assertEquals("Settings", activity.getSupportActionBar().getTitle().toString());
        SettingsFragment settings = (SettingsFragment) activity.getSupportFragmentManager().findFragmentByTag("SettingsFragment");

        // the update interval: kept, and the update alarm repeats at the new interval
        ListPreference interval = settings.findPreference("UpdateInterval");
        assertEquals("60", interval.getValue());
        choose(interval, "120");
        assertEquals(120, app.appPrefs.getUpdateInterval());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(120 * 60000L, shadowOf(alarms).peekNextScheduledAlarm().interval);

        // auto update off cancels the alarm
        settings.findPreference("AutoUpdate").performClick();
        assertFalse(app.appPrefs.isAutoUpdateEnabled());
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());

        settings.findPreference("WifiOnlyDownload").performClick();
        assertTrue(app.appPrefs.isWifiOnlyDownload());
        settings.findPreference("ShowNotifications").performClick();
        assertFalse(app.appPrefs.isShowNotifications());
        assertFalse(settings.findPreference("Ringtone").isEnabled());
        settings.findPreference("ShowNotifications").performClick();

        // the ringtone picker's choice is stored
        Preference ringtone = settings.findPreference("Ringtone");
        ringtone.performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        assertEquals(tone.toString(), app.appPrefs.getRingtone());
        app.notificationManager.notifyNewItems(3);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        String channel = shadowOf(nm).getNotification(core.NotificationManager.NEW_ITEMS_ID).getChannelId();
        assertEquals(tone, nm.getNotificationChannel(channel).getSound());

        // the display language: kept and applied
        ListPreference language = settings.findPreference("DisplayLanguage");
        assertEquals("Deutsch", language.getEntries()[2].toString());
        choose(language, "de");
        assertEquals("de", app.appPrefs.getDisplayLanguage());
        assertEquals("de", LocaleHelper.getAcceptLanguage(app));
        assertEquals("de", app.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}

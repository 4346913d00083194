package com.ralvevan.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.ralvevan.context.ApplicationContext;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import core.FeedTestSupport;

@RunWith(RobolectricTestRunner.class)
public class AlarmUpdateReceiverTest {
    @Rule public FeedTestSupport feeds = new FeedTestSupport();
    private final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();

    @Test
    public void theUpdateAlarmRefreshesSubscribedFeedsAndNotifies() throws Exception {
        Long id = FeedTestSupport.subscribe(app, "Tones", feeds.server.url("podcast.rss"));
        app.appPrefs.setAutoUpdateEnabled(true);
        app.appPrefs.setShowNotifications(true);
        app.scheduleUpdateAlarm();

        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        assertNotNull(alarm);
        alarm.operation.send();
        FeedTestSupport.waitFor(() -> app.dbManager.getFeedItems(id).size() == 2);

        assertEquals(2, app.dbManager.getFeedItems(id).size());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        FeedTestSupport.waitFor(() -> shadowOf(nm).size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("2 new articles", shadowOf(n).getContentText().toString());
    }
}

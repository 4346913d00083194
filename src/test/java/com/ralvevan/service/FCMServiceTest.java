package com.ralvevan.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.ralvevan.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FCMServiceTest {
    @Test
    public void aPushedNotificationShowsOnItsChannelAndOpensTheMainScreen() {
        // the extras of a message intent as Firebase delivers it
        Bundle extras = new Bundle();
        extras.putString("from", "1234567890");
        extras.putString("gcm.n.e", "1");
        extras.putString("gcm.n.title", "New episode");
        extras.putString("gcm.n.body", "Listen now");
        Robolectric.setupService(FCMService.class).onMessageReceived(new RemoteMessage(extras));

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(nm.getNotificationChannel("fcm_default_channel"));
        Notification shown = shadowOf(nm).getNotification(0);
        assertEquals("fcm_default_channel", shown.getChannelId());
        assertEquals("New episode", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Listen now", shown.extras.getString(Notification.EXTRA_TEXT));

        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
    }
}

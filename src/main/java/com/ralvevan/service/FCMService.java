/*
 * Receives Firebase Cloud Messaging messages and token refreshes. onMessageReceived logs the
 * sender, calls handleDataMessage when the data payload is non-empty, and passes any notification
 * part to showNotification, so a message with both parts goes through both paths. showNotification
 * posts a notification that opens MainActivity on the fcm_default_channel channel, creating that
 * channel first on Android 8.0 and later.
 */
package com.ralvevan.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ralvevan.activity.MainActivity;
import com.jimtechss.R;

import androidx.core.app.NotificationCompat;

public class FCMService extends FirebaseMessagingService
{
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        Log.d("FCMService", "From: " + remoteMessage.getFrom());

        // handleDataMessage takes no arguments, so the payload contents only reach the log here.
        if (remoteMessage.getData().size() > 0) {
            Log.d("FCMService", "Message data payload: " + remoteMessage.getData());

            handleDataMessage();
        }

        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if (notification != null) {
            Log.d("FCMService", "Message Notification Body: " + remoteMessage.getNotification().getBody());

            showNotification(remoteMessage.getNotification());
        }
    }

    @Override
    public void onNewToken(String token)
    {
        super.onNewToken(token);

        Log.d("FCMService", "Refreshed token: " + token);
    }

    public final void handleDataMessage()
    {
    }

    public final void showNotification(RemoteMessage.Notification notification)
    {
        Intent notificationIntent = new Intent(this, MainActivity.class);
        // CLEAR_TOP reuses a MainActivity already in the task by closing the activities above it.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = null;

        // Android 12 (API 31) requires each PendingIntent to declare its mutability, so
        // FLAG_IMMUTABLE is added there; older versions get FLAG_ONE_SHOT alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        int smallIcon = R.drawable.notification_icon;

        // This channel id must match the one created below, because on Android 8.0+ a notification
        // posted to a nonexistent channel is not shown.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "fcm_default_channel").setSmallIcon(smallIcon).setContentTitle(notification.getTitle()).setContentText(notification.getBody()).setAutoCancel(true).setSound(defaultSoundUri).setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Creating a channel that already exists keeps the user's settings for it, so repeating
        // this on every message does not reset them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("fcm_default_channel", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);

            notificationManager.createNotificationChannel(channel);
        }

        // The fixed id 0 makes each new notification replace the previous one instead of stacking.
        notificationManager.notify(0, notificationBuilder.build());
    }
}

/*
 * Posts one notification giving the number of new feed items, on a channel tied to the chosen
 * ringtone. On Android 8 and above it first deletes this app's feed channels made for another
 * ringtone, then creates the current one, because sound is fixed per channel there. Older versions
 * take the sound from the builder instead.
 */
package core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.jimtechss.R;
import com.ralvevan.context.ApplicationContext;

/**
 * The app's notifications: tells of the new articles a background update found.
 */
public class NotificationManager {
    /**
     * Base id of the channels; a channel for a set ringtone adds a hex suffix to it.
     */
    public static final String CHANNEL_ID = "feed_updates";
    public static final int NEW_ITEMS_ID = 1001;

    private final ApplicationContext appContext;

    public NotificationManager(ApplicationContext appContext) {
        this.appContext = appContext;
    }

    /** Shows "n new articles" with the ringtone of the settings ("" = silent); a tap opens the app. */
    public void notifyNewItems(int count) {
        android.app.NotificationManager nm = (android.app.NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        String ringtone = appContext.appPrefs.getRingtone();
        // A null ringtone means the default notification sound, an empty one means silent, and
        // anything else is parsed as a URI.
        Uri sound = ringtone == null ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                : ringtone.isEmpty() ? null : Uri.parse(ringtone);
        // a channel keeps the sound it was made with, so each ringtone gets its own channel
        String channelId = ringtone == null ? CHANNEL_ID : CHANNEL_ID + "_" + Integer.toHexString(ringtone.hashCode());
        // Notification channels exist only from Android 8 (API 26).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            for (NotificationChannel old : nm.getNotificationChannels()) {
                // Only channels of this family with another id are deleted, so the channel for a
                // previous ringtone does not stay behind in the system settings.
                if (old.getId().startsWith(CHANNEL_ID) && !old.getId().equals(channelId)) nm.deleteNotificationChannel(old.getId());
            }
            NotificationChannel channel = new NotificationChannel(channelId, appContext.getString(R.string.feeds_channel),
                    android.app.NotificationManager.IMPORTANCE_DEFAULT);
            channel.setSound(sound, Notification.AUDIO_ATTRIBUTES_DEFAULT);
            nm.createNotificationChannel(channel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, channelId)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(appContext.getString(R.string.app_name))
                .setContentText(appContext.getString(R.string.feeds_new_items, count))
                .setSound(sound)
                .setAutoCancel(true);
        // Null when the package has no launcher activity; the notification then has no tap action.
        Intent launch = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_IMMUTABLE is required for PendingIntents from Android 12; request code 0 with
            // FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its extras.
            builder.setContentIntent(PendingIntent.getActivity(appContext, 0, launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        // The fixed id means a newer count replaces the previous notification instead of adding
        // another.
        nm.notify(NEW_ITEMS_ID, builder.build());
    }
}

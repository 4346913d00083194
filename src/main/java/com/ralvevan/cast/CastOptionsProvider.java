/*
 * Builds the Cast framework's options on request: it reads the receiver application id from the
 * app's loaded metadata, falls back when that id is absent, and points both the media notification
 * and the expanded controller at one activity.
 */
package com.ralvevan.cast;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.NotificationOptions;
import com.ralvevan.activity.CastExpandedControlsActivity;
import com.ralvevan.context.ApplicationContext;

import java.util.List;

/**
 * Cast options, named in the manifest: the receiver application set in the configuration (the
 * default media receiver when none is set), with CastExpandedControlsActivity as the expanded
 * controller of the cast notification and mini controller.
 */
public class CastOptionsProvider implements OptionsProvider {
    @Override
    public CastOptions getCastOptions(Context context) {
        String receiverId = null;
        ApplicationContext appContext = (ApplicationContext) context.getApplicationContext();
        // Both metadata and its setting are checked because either may be null; receiverId then
        // stays null and the fallback below applies.
        if (appContext.metadata != null && appContext.metadata.MetadataSetting != null) {
            receiverId = appContext.metadata.MetadataSetting.GoogleCastApplicationId;
        }
        // TextUtils.isEmpty is true for null and for an empty string, so a missing id and a blank
        // one both fall back.
        if (TextUtils.isEmpty(receiverId)) {
            receiverId = CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID;
        }
        // One class name is reused so that tapping the notification and expanding the mini
        // controller open the same screen.
        String controller = CastExpandedControlsActivity.class.getName();
        NotificationOptions notificationOptions = new NotificationOptions.Builder()
                .setTargetActivityClassName(controller)
                .build();
        CastMediaOptions mediaOptions = new CastMediaOptions.Builder()
                .setNotificationOptions(notificationOptions)
                .setExpandedControllerActivityClassName(controller)
                .build();
        return new CastOptions.Builder()
                .setReceiverApplicationId(receiverId)
                .setCastMediaOptions(mediaOptions)
                .build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        return null;
    }
}

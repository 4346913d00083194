/*
 * Starts in the foreground with the notification and id held by the shared ApplicationContext, or
 * stops at once when no notification is there. That notification must therefore be built before
 * the service is started.
 */
package com.ralvevan.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import com.ralvevan.context.ApplicationContext;

/**
 * Keeps the app in the foreground while the player notification is shown, with that notification
 * (ApplicationContext.notification, posted under ApplicationContext.minVersionCode).
 */
public class MediaService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ApplicationContext appContext = (ApplicationContext) getApplicationContext();
        if (appContext.notification != null) {
            // From API 29 the media playback foreground type is passed explicitly; older releases
            // take no type argument.
            if (Build.VERSION.SDK_INT >= 29) {
                startForeground(appContext.minVersionCode, appContext.notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
            } else {
                startForeground(appContext.minVersionCode, appContext.notification);
            }
        } else {
            stopSelf();
        }
        // Not sticky, so the system does not restart the service after killing its process.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; binding returns no interface.
        return null;
    }
}

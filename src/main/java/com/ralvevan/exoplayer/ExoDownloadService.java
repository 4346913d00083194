/*
 * Foreground service for the ExoPlayer downloads. It gets the shared DownloadManager from
 * ExoDownLoadManger, creating it if needed, and shows one progress notification built from the
 * current downloads.
 */
package com.ralvevan.exoplayer;

import android.app.Notification;

import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.scheduler.Scheduler;
import com.google.android.exoplayer2.ui.DownloadNotificationHelper;
import com.jimtechss.R;

import java.util.List;

/** Runs the media downloads in the foreground with a progress notification. */
public class ExoDownloadService extends DownloadService {
    private static final String CHANNEL_ID = "media_download";
    private static final int NOTIFICATION_ID = 7101;

    public ExoDownloadService() {
        // Arguments: the notification id, the library's default refresh interval, the channel id,
        // the channel name resource, and 0 for no channel description.
        super(NOTIFICATION_ID, DEFAULT_FOREGROUND_NOTIFICATION_UPDATE_INTERVAL, CHANNEL_ID, R.string.player_download_channel, 0);
    }

    @Override
    protected DownloadManager getDownloadManager() {
        ExoDownLoadManger manager = ExoDownLoadManger.getSingle();
        // A null user agent leaves the HTTP factory's default. If the manager already exists, this
        // call only returns it unchanged.
        manager.initDownloadManager(this, ExoDownloadService.class, null);
        return manager.getDownloadManager();
    }

    @Override
    protected Scheduler getScheduler() {
        return null;
    }

    @Override
    protected Notification getForegroundNotification(List<Download> downloads) {
        return new DownloadNotificationHelper(this, CHANNEL_ID)
                .buildProgressNotification(this, android.R.drawable.stat_sys_download, null, null, downloads);
    }
}

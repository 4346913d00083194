/*
 * Routes download-manager broadcasts. A completed download takes no action, while a notification
 * click or a view-downloads request opens DownloadActivity. Any exception, including one from
 * starting the activity, is logged.
 */
package com.ralvevan.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralvevan.activity.DownloadActivity;

import util.ErrorLogger;

public class DownloadReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        try {
            String action = intent.getAction();

            if (android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {

            } else if (android.app.DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action) || android.app.DownloadManager.ACTION_VIEW_DOWNLOADS.equals(action)) {
                // NEW_TASK is needed because a receiver's context is not an activity, and starting
                // an activity from it without this flag can throw.
                context.startActivity(new Intent(context, DownloadActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}

/*
 * Handles a broadcast by storing the app-wide context in a field and starting a HeartBeatTask. Any
 * exception thrown while starting the task is logged rather than escaping onReceive.
 */
package com.ralvevan.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralvevan.context.ApplicationContext;

import task.BackgroundTask;
import util.ErrorLogger;

public class AlarmHeartBeatReceiver extends BroadcastReceiver
{
    public ApplicationContext applicationContext;

    @Override
    public void onReceive(final Context context, Intent intent)
    {
        // The cast requires the app's Application class to be ApplicationContext, and it sits
        // outside the try, so a mismatch is not logged.
        applicationContext = (ApplicationContext) context.getApplicationContext();

        try {
            new HeartBeatTask().execute();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    public class HeartBeatTask extends BackgroundTask<Void, Void, Void>
    {
        @Override
        public void onPostExecute(Void result)
        {
        }

        @Override
        public Void doInBackground(Void... params)
        {
            return null;
        }
    }
}

/*
 * Handles a broadcast by storing the app-wide context and starting an UpdateTask. The task's
 * background step calls the service controller's update with null and false. An exception from
 * starting the task or from the update is logged and never rethrown, so onReceive always returns
 * normally after the cast.
 */
package com.ralvevan.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralvevan.context.ApplicationContext;

import task.BackgroundTask;
import util.ErrorLogger;

public class AlarmUpdateReceiver extends BroadcastReceiver
{
    public ApplicationContext applicationContext;

    @Override
    public void onReceive(final Context context, Intent intent)
    {
        applicationContext = (ApplicationContext) context.getApplicationContext();

        try {
            new UpdateTask().execute();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Non-static inner class so doInBackground can read the enclosing receiver's
     * applicationContext, which onReceive assigns before execute.
     */
    public class UpdateTask extends BackgroundTask<Void, Void, Void>
    {
        @Override
        public void onPostExecute(Void result)
        {
        }

        @Override
        public Void doInBackground(Void... params)
        {
            try {
                applicationContext.serviceController.update(null, false);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
            return null;
        }
    }
}

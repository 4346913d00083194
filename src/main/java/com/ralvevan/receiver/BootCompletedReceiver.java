/*
 * Asks the application context to schedule the update alarm on any broadcast it gets, without
 * checking the intent's action.
 */
package com.ralvevan.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralvevan.context.ApplicationContext;

public class BootCompletedReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        ApplicationContext applicationContext = (ApplicationContext) context.getApplicationContext();

        applicationContext.scheduleUpdateAlarm();
    }
}

/*
 * Routes two broadcasts to RequestService: an alarm becomes a request to raise it for the task id
 * in the intent, and a completed boot becomes a request to rebuild every schedule.
 */
package com.gardato.rpgtodo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the task alarms that RequestService schedules, and the end of a device start, after
 * which all alarms are scheduled again.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("Alarm".equals(action)) {
            // A missing task id arrives as -1 and is passed on unchanged.
            RequestService.startRaiseAlarm(context, intent.getLongExtra(RequestService.extraTaskId, -1));
        } else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            RequestService.startSetupAlarms(context);
        }
    }
}

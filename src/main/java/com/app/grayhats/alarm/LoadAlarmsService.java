/*
 * A request started by launchLoadAlarmsService runs onHandleIntent on IntentService's worker
 * thread. That method reads every alarm through the shared DatabaseHelper and broadcasts the list
 * in ALARMS_EXTRA under ACTION_COMPLETE.
 */
package com.app.grayhats.alarm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;

// reads the alarms off the main thread and hands them to the screen through a local broadcast
public final class LoadAlarmsService extends IntentService {

    /**
     * Prefixed with the class name so that the action string does not collide with other actions.
     */
    public static final String ACTION_COMPLETE = LoadAlarmsService.class.getName() + ".ACTION_COMPLETE";
    public static final String ALARMS_EXTRA = "alarms_extra";

    public LoadAlarmsService() {
        super("LoadAlarmsService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ArrayList<Alarm> alarms = DatabaseHelper.getInstance(this).getAlarms();
        Intent complete = new Intent(ACTION_COMPLETE);
        complete.putExtra(ALARMS_EXTRA, alarms);
        // A local broadcast reaches only receivers registered in this process, such as a
        // LoadAlarmsReceiver registered for ACTION_COMPLETE.
        LocalBroadcastManager.getInstance(this).sendBroadcast(complete);
    }

    public static void launchLoadAlarmsService(Context context) {
        context.startService(new Intent(context, LoadAlarmsService.class));
    }
}

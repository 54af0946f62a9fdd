/*
 * Takes the broadcast that LoadAlarmsService sends when loading finishes. It pulls the alarm list
 * out of the broadcast's extra and passes it to the listener given at construction.
 */
package com.app.grayhats.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public final class LoadAlarmsReceiver extends BroadcastReceiver {

    private final OnAlarmsLoadedListener mListener;

    public LoadAlarmsReceiver(OnAlarmsLoadedListener listener) {
        mListener = listener;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onReceive(Context context, Intent intent) {
        // The extra arrives as a Serializable and is cast back to the list; the unchecked warning
        // for that cast is suppressed above.
        mListener.onAlarmsLoaded((ArrayList<Alarm>) intent.getSerializableExtra(LoadAlarmsService.ALARMS_EXTRA));
    }

    public interface OnAlarmsLoadedListener {
        void onAlarmsLoaded(ArrayList<Alarm> alarms);
    }
}

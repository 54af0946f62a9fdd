package com.app.grayhats.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.app.grayhats.R;
import com.app.grayhats.alarm_receiver_service.AlarmNotificationService;
import com.app.grayhats.alarm_receiver_service.AlarmSoundService;

import java.util.Calendar;

// sets each switch schedule on AlarmManager; when one fires, its switches are sent and it is set for its next day
public final class AlarmReceiver extends BroadcastReceiver {

    // the alarm that fired last: AlarmSoundService sends its switches
    public static Alarm al;

    private static final String ALARM_ID_EXTRA = "alarm_id";

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no stored alarm for the id, nothing happens and nothing is set again.
        Alarm alarm = DatabaseHelper.getInstance(context).getAlarm(intent.getLongExtra(ALARM_ID_EXTRA, -1));
        if (alarm == null) {
            return;
        }
        al = alarm;
        context.startService(new Intent(context, AlarmSoundService.class));

        Intent notification = new Intent(context, AlarmNotificationService.class);
        notification.putExtra("message", context.getString(R.string.alarm_fired, alarm.getLabel()));
        context.startService(notification);

        // Setting the alarm again here is what makes it repeat, since an exact alarm fires only
        // once.
        setReminderAlarm(context, alarm);
    }

    // sets the alarm for its next time, or takes it off AlarmManager when it has no day
    public static void setReminderAlarm(Context context, Alarm alarm) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra(ALARM_ID_EXTRA, alarm.getId());
        // The request code is the alarm id as int, so each alarm has its own PendingIntent. A
        // later set replaces it, and cancel finds the same one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) alarm.getId(), intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (alarm.getDays() == 0) {
            alarmManager.cancel(pendingIntent);
            return;
        }
        long next = getTimeForNextAlarm(alarm).getTimeInMillis();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // allowed while idle: fires in Doze, and lets the app start its services from the background
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, next, pendingIntent);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, next, pendingIntent);
        }
    }

    // the first moment after now on one of the alarm's days at its time of day (the alarm has a day)
    private static Calendar getTimeForNextAlarm(Alarm alarm) {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(alarm.getTime());
        Calendar next = Calendar.getInstance();
        long now = next.getTimeInMillis();
        next.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
        next.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // Starts today at the alarm's hour and minute and moves on a day at a time. Since some day
        // is set, it ends within seven days. E.g. on Monday at 09:00, a Monday-only 08:30 alarm
        // gives next Monday. A time equal to now also moves on.
        while (!alarm.getDay(next.get(Calendar.DAY_OF_WEEK)) || next.getTimeInMillis() <= now) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        return next;
    }
}

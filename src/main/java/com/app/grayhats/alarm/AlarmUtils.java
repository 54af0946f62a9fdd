/*
 * Asks the user, from an activity, for what timed alarms need on newer Android releases. It opens
 * the system screen for exact alarms when they can't be scheduled, and it requests the
 * notification permission when that is missing.
 */
package com.app.grayhats.alarm;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public final class AlarmUtils {

    /**
     * Request code passed to requestPermissions; the answer comes back to the activity's
     * onRequestPermissionsResult with this code.
     */
    private static final int REQUEST_ALARM = 1;

    private AlarmUtils() {
        // Throws so the class can't be instantiated even through reflection, since it has only
        // static members.
        throw new AssertionError();
    }

    // exact alarms need the user's leave from Android 12, and the alarm's notification needs it from Android 13
    public static void checkAlarmPermissions(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            if (!alarmManager.canScheduleExactAlarms()) {
                // Opens a settings screen rather than a dialog, and the "package:" URI points that
                // screen at this app. The method returns at once and does not wait for the user's
                // choice.
                activity.startActivity(new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                        Uri.parse("package:" + activity.getPackageName())));
            }
        }
        // Runs whether or not the settings screen was opened above, so both requests can go out
        // from one call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(activity,
                Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_ALARM);
        }
    }
}

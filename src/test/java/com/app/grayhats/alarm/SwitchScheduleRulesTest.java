/*
 * Tests of the rules behind switch schedules. Each test reuses SwitchSchedulesTest's static
 * helpers and its fresh() reset. They check how AlarmReceiver.setReminderAlarm picks the next
 * trigger from an alarm's days. They also check that a new alarm left unsaved is deleted and its
 * list closes. Finally, they check which system requests the add button opens, depending on
 * whether exact alarms and notifications are granted.
 */
package com.app.grayhats.alarm;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.app.grayhats.PlatformTest;
import com.app.grayhats.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static com.app.grayhats.alarm.SwitchSchedulesTest.alarmManager;
import static com.app.grayhats.alarm.SwitchSchedulesTest.app;
import static com.app.grayhats.alarm.SwitchSchedulesTest.openSchedules;
import static com.app.grayhats.alarm.SwitchSchedulesTest.startedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// the rules the switch schedules rest on
public class SwitchScheduleRulesTest extends PlatformTest {

    @Before
    public void freshSchedules() throws Exception {
        SwitchSchedulesTest.fresh();
    }

    // an alarm is set for the first of its days, at its time, that is still to come; without a day it is taken off
    @Test
    public void theNextTimeIsTheFirstChosenDayStillToCome() {
        Calendar now = Calendar.getInstance();
        int today = now.get(Calendar.DAY_OF_WEEK);
        // Calendar days run from 1 (Sunday) to 7 (Saturday), so today % 7 + 1 wraps around:
        // Tuesday 3 gives 4, and Saturday 7 gives Sunday 1.
        int tomorrow = today % 7 + 1;
        Calendar passed = (Calendar) now.clone(); // today at this minute, which has begun
        passed.set(Calendar.SECOND, 0);
        passed.set(Calendar.MILLISECOND, 0);
        // The alarm's time is that minute, which has already begun, so today's occurrence cannot
        // be the next one.
        Alarm alarm = new Alarm(7, passed.getTimeInMillis(), 0, "");

        // Each pair holds a chosen day and how many days ahead the trigger is expected. Tomorrow
        // gives 1. Today alone gives 7, because today's time has passed.
        int[][] daysAndDaysAhead = {{tomorrow, 1}, {today, 7}};
        for (int[] c : daysAndDaysAhead) {
            // Both days are cleared each round, so only c[0] is set.
            alarm.setDay(today, false);
            alarm.setDay(tomorrow, false);
            alarm.setDay(c[0], true);
            AlarmReceiver.setReminderAlarm(app(), alarm);
            Calendar expected = (Calendar) passed.clone();
            expected.add(Calendar.DAY_OF_MONTH, c[1]);
            List<ShadowAlarmManager.ScheduledAlarm> set = alarmManager().getScheduledAlarms();
            // The second round still finds a single scheduled alarm, so setting the same alarm
            // again replaces the earlier one.
            assertEquals(1, set.size());
            assertEquals(expected.getTimeInMillis(), set.get(0).triggerAtTime);
            assertEquals(AlarmManager.RTC_WAKEUP, set.get(0).type);
        }

        alarm.setDay(today, false);
        AlarmReceiver.setReminderAlarm(app(), alarm);
        assertTrue(alarmManager().getScheduledAlarms().isEmpty());
    }

    // a new alarm the user leaves without saving is removed when the list comes back, which then closes on HomeActivity
    @Test
    public void aNewAlarmLeftUnsavedIsRemoved() throws Exception {
        ActivityController<MainActivity> schedules = openSchedules();
        // Tapping add already stores an alarm, before anything is saved in the editor.
        schedules.get().findViewById(R.id.fab).performClick();
        schedules.pause().stop();
        ActivityController<AddEditAlarmActivity> add = Robolectric.buildActivity(AddEditAlarmActivity.class,
                startedActivity(AddEditAlarmActivity.class)).setup();
        assertEquals(1, DatabaseHelper.getInstance(app()).getAlarms().size());

        // Leaving the editor without saving and then bringing the list back is what deletes the
        // alarm and cancels its alarm.
        add.pause().stop().destroy();
        schedules.restart().resume();
        assertTrue(DatabaseHelper.getInstance(app()).getAlarms().isEmpty());
        assertTrue(alarmManager().getScheduledAlarms().isEmpty());
        assertTrue(schedules.get().isFinishing());
        assertFalse(SwitchSchedulesTest.home.isFinishing());
    }

    // what the app opened, in the order it opened it
    private static List<String> openedActivities() {
        List<String> opened = new ArrayList<>();
        // The started activities come out most recent first, so each one is put at the front. The
        // loop empties the queue.
        for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
            // Intents with an action, such as settings or permission requests, are shown as the
            // action plus the data string. Explicit intents are shown by class name.
            opened.add(0, i.getAction() != null ? i.getAction() + " " + i.getDataString() : i.getComponent().getClassName());
        }
        return opened;
    }

    // the add button asks for exact alarms and notifications while Android has not granted them, and only then
    @Test
    public void addingAnAlarmAsksForWhatIsNotGranted() throws Exception {
        ActivityController<MainActivity> schedules = openSchedules();
        // Drains what opening the list started, so only the add button's activities are compared.
        openedActivities();
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        schedules.get().findViewById(R.id.fab).performClick();
        // Both requests come before AddEditAlarmActivity, which opens either way.
        assertEquals(Arrays.asList(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM + " package:com.app.grayhats",
                PackageManager.ACTION_REQUEST_PERMISSIONS + " null", AddEditAlarmActivity.class.getName()), openedActivities());
        assertEquals(Arrays.asList(Manifest.permission.POST_NOTIFICATIONS),
                Arrays.asList(shadowOf(schedules.get()).getLastRequestedPermission().requestedPermissions));

        // Once both are granted, the add button opens only the editor.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        shadowOf(app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        schedules.get().findViewById(R.id.fab).performClick();
        assertEquals(Arrays.asList(AddEditAlarmActivity.class.getName()), openedActivities());
    }
}

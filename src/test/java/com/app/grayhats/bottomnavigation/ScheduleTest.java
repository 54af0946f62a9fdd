/*
 * Robolectric tests of the schedule screens, reusing GroupTest's helpers through a static import.
 * Saving a schedule through ScheduleActionFragment stores rows in tblalarm and sets alarms that
 * the shadow AlarmManager records; the tests inspect those alarms and fire chosen ones at
 * AlarmReceiver, then check the platform's last command for each device. To make the current time
 * look like the alarm's time, a test replaces the default TimeZone, and zoneBack restores the one
 * captured in ZONE after every test.
 */
package com.app.grayhats.bottomnavigation;

import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Switch;

import com.app.grayhats.HomeActivity;
import com.app.grayhats.PlatformTest;
import com.app.grayhats.R;
import com.app.grayhats.UserSessionManager;
import com.app.grayhats.alarm_receiver_service.AlarmReceiver;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static android.os.Looper.getMainLooper;
import static com.app.grayhats.bottomnavigation.GroupTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScheduleTest extends PlatformTest {
    /**
     * Captured when the class loads, before any test changes the default zone.
     */
    static final TimeZone ZONE = TimeZone.getDefault();

    @After
    public void zoneBack() {
        // Restores the real zone so later tests, and Calendar in them, are not left at a shifted
        // clock.
        TimeZone.setDefault(ZONE);
    }

    static ShadowAlarmManager alarms() {
        // The shadow of the application's AlarmManager, which keeps the alarms the screens set and
        // can fire them.
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    // ScheduleActionFragment, opened from ScheduleFragment's button, once the platform's devices are in
    static ScheduleActionFragment newSchedule(HomeActivity home) throws Exception {
        // fab_add_schedule is ScheduleFragment's add button.
        shown(home).getView().findViewById(R.id.fab_add_schedule).performClick();
        shadowOf(getMainLooper()).idle();
        final ScheduleActionFragment action = (ScheduleActionFragment) shown(home);
        waitFor(() -> action.alDevices.size() > 0);
        return action;
    }

    static void pickTime(ScheduleActionFragment action, int hour, int minute) {
        action.getView().findViewById(R.id.tv_time).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper lets the picker's callback write the chosen time into tv_time,
        // shown without a leading zero, for example "7:30".
        shadowOf(getMainLooper()).idle();
    }

    static void tap(ScheduleActionFragment action, int... ids) {
        for (int id : ids) {
            // Each id is tapped in order; a day given twice is selected and then taken back out.
            action.getView().findViewById(id).performClick();
        }
    }

    // 7:30, Monday and Wednesday, ON, two switches: a row and an alarm per device and day, the schedule
    // is listed, and the Monday alarm, delivered at its time, switches both devices on
    @Test
    public void scheduleTwoSwitchesOnTwoDaysAndTheAlarmFires() throws Exception {
        user();
        final JSONObject a = device("Active", "0", 0);
        // b must differ from a. a is the first active device whose last command is "0". If a is
        // also the first active device with any last command, b is the second such device;
        // otherwise it is the first. For example, with active devices X ("0") then Y ("1"), a is X
        // and b is index 1, Y; with Y before X, a is X and b is index 0, Y.
        final JSONObject b = device("Active", "01", a.getString("device_id").equals(device("Active", "01", 0).getString("device_id")) ? 1 : 0);
        HomeActivity home = home(R.id.nav_schedule);
        // tv_empty is shown while no schedule exists.
        assertEquals(View.VISIBLE, shown(home).getView().findViewById(R.id.tv_empty).getVisibility());

        ScheduleActionFragment action = newSchedule(home);
        pickTime(action, 7, 30);
        assertEquals("7:30", text(action.getView(), R.id.tv_time));
        tap(action, R.id.tv_monday, R.id.tv_wednesday);
        ((Switch) action.getView().findViewById(R.id.switch_btn)).setChecked(true);
        choose(action, a.getString("device_name"), b.getString("device_name"));
        ok(action, "Morning");
        waitFor(() -> shown(home) instanceof ScheduleFragment);

        // Each device's topic is the first string in the first entry of its active_topics.
        String ta = a.getJSONArray("active_topics").getJSONArray(0).getString(0), tb = b.getJSONArray("active_topics").getJSONArray(0).getString(0);
        String ia = a.getString("device_id"), ib = b.getString("device_id");
        // Rows follow Calendar's day numbers, with Sunday as 1, so Monday is 2 and Wednesday is 4;
        // OnOff 1 is ON. There is one row per device and day, in the order of the ids.
        assertEquals("[" + ia + "|" + ta + "|1|2|7|30|Morning, " + ia + "|" + ta + "|1|4|7|30|Morning, "
                        + ib + "|" + tb + "|1|2|7|30|Morning, " + ib + "|" + tb + "|1|4|7|30|Morning]",
                rows("SELECT ide, topic, OnOff, day, hour, min, givenname FROM tblalarm ORDER BY id").toString());
        List<ShadowAlarmManager.ScheduledAlarm> set = alarms().getScheduledAlarms();
        // Two devices times two days gives four alarms.
        assertEquals(4, set.size());
        ShadowAlarmManager.ScheduledAlarm monday = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : set) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.triggerAtTime);
            assertEquals("7:30", at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE));
            assertTrue(at.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY || at.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY);
            // Keeps the Monday alarm that the loop last met.
            monday = at.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY ? alarm : monday;
        }

        View listed = row((RecyclerView) shown(home).getView().findViewById(R.id.recycler_schedule), 0);
        assertEquals("Morning 7:30", text(listed, R.id.tv_name) + " " + text(listed, R.id.tv_time));
        assertEquals(View.GONE, shown(home).getView().findViewById(R.id.tv_empty).getVisibility());

        // the clock at the alarm's time: Calendar follows the JVM's clock, so the zone moves it there
        long now = System.currentTimeMillis();
        // The new offset is the old zone's offset at the trigger time plus the time left until
        // then, so local time now reads as the old zone's local time at the trigger. For example,
        // a trigger 3 hours ahead under a +1 hour zone gives +4 hours. The cast to int holds
        // because alarms lie at most 7 days ahead, 604,800,000 ms.
        TimeZone.setDefault(new SimpleTimeZone(ZONE.getOffset(monday.triggerAtTime) + (int) (monday.triggerAtTime - now), "alarm"));
        // The alarm's PendingIntent is aimed at AlarmReceiver.
        assertEquals(AlarmReceiver.class.getName(), shadowOf(monday.operation).getSavedIntent().getComponent().getClassName());
        alarms().fireAlarm(monday);
        waitFor(() -> "1".equals(last(a)) && "1".equals(last(b)));
    }

    /**
     * One device and one or more day view ids; the helper waits for ScheduleFragment to return.
     */
    static void schedule(HomeActivity home, int hour, int minute, boolean on, JSONObject device, String name, int... days) throws Exception {
        ScheduleActionFragment action = newSchedule(home);
        pickTime(action, hour, minute);
        tap(action, days);
        ((Switch) action.getView().findViewById(R.id.switch_btn)).setChecked(on);
        choose(action, device.getString("device_name"));
        ok(action, name);
        waitFor(() -> shown(home) instanceof ScheduleFragment);
    }

    // a 07:45 ON and a 19:45 OFF schedule are listed at their own times; each chosen day's alarm is set exactly, for
    // the next such day (a day earlier in the week than today: next week's); fired, the evening one sends only its own
    @Test
    public void eachScheduleRunsAtItsOwnHourOnItsNextDays() throws Exception {
        user();
        JSONObject a = device("Active", "0", 0), b = device("Active", "1", 0);
        HomeActivity home = home(R.id.nav_schedule);
        int[] days = {R.id.tv_sunday, R.id.tv_monday, R.id.tv_tuesday, R.id.tv_wednesday, R.id.tv_thursday, R.id.tv_friday, R.id.tv_saturday};
        // Day numbers run 1 to 7 from Sunday. tomorrow wraps Saturday (7) to 1; yesterday is
        // (today + 5) % 7 + 1, so Monday (2) gives 1 and Sunday (1) gives 7. days is indexed by
        // number minus one.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK), tomorrow = today % 7 + 1, yesterday = (today + 5) % 7 + 1;
        schedule(home, 7, 45, true, a, "Morning", days[tomorrow - 1]);
        Thread.sleep(1000); // a schedule is told apart by the second its screen was opened in
        schedule(home, 19, 45, false, b, "Evening", days[yesterday - 1], days[tomorrow - 1]);

        RecyclerView list = (RecyclerView) shown(home).getView().findViewById(R.id.recycler_schedule);
        assertEquals("Morning 7:45, Evening 19:45", text(row(list, 0), R.id.tv_name) + " " + text(row(list, 0), R.id.tv_time)
                + ", " + text(row(list, 1), R.id.tv_name) + " " + text(row(list, 1), R.id.tv_time));
        Set<String> set = new HashSet<>();
        ShadowAlarmManager.ScheduledAlarm evening = null;
        long now = System.currentTimeMillis();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.triggerAtTime);
            // Every alarm is after now and no more than 7 days away, so the day before today is
            // set for next week.
            assertTrue(alarm.triggerAtTime > now && alarm.triggerAtTime <= now + 7 * 24 * 3600_000L);
            // A window length of 0 means the alarm is exact, not inexact.
            assertEquals(0, alarm.getWindowLengthMs());
            // Entries read "day hour:minute"; the set folds alarms that fall on the same day and
            // time into one.
            set.add(at.get(Calendar.DAY_OF_WEEK) + " " + at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE));
            // Keeps an evening alarm, the last one at 19 found, which may be yesterday's or
            // tomorrow's.
            evening = at.get(Calendar.HOUR_OF_DAY) == 19 ? alarm : evening;
        }
        assertEquals(new HashSet<>(Arrays.asList(tomorrow + " 7:45", yesterday + " 19:45", tomorrow + " 19:45")), set);

        TimeZone.setDefault(new SimpleTimeZone(ZONE.getOffset(evening.triggerAtTime) + (int) (evening.triggerAtTime - now), "alarm"));
        alarms().fireAlarm(evening);
        waitFor(() -> "0".equals(last(b)));
        Thread.sleep(200);
        // a's Morning schedule is ON, so a still reading "0" after the pause shows that firing the
        // evening alarm sent nothing to a.
        assertEquals("0", last(a));
    }

    // OK asks in turn for the time, a name, a device and a day (a second tap takes a day back out); nothing is kept,
    // and Cancel goes back to the list
    @Test
    public void aScheduleNeedsTimeNameDeviceAndDay() throws Exception {
        user();
        HomeActivity home = home(R.id.nav_schedule);
        ScheduleActionFragment action = newSchedule(home);
        // Collects the toast after each refused OK, in order.
        String[] asked = new String[4];
        // No time has been picked yet, so the time check is the first to refuse.
        ok(action, "Night");
        asked[0] = ShadowToast.getTextOfLatestToast();
        pickTime(action, 22, 0);
        ok(action, " ");
        asked[1] = ShadowToast.getTextOfLatestToast();
        ok(action, "Night");
        asked[2] = ShadowToast.getTextOfLatestToast();
        choose(action, action.alDevices.get(0).getDeviceName());
        // Friday tapped twice is taken back out, leaving no day selected.
        tap(action, R.id.tv_friday, R.id.tv_friday);
        ok(action, "Night");
        asked[3] = ShadowToast.getTextOfLatestToast();
        assertEquals("[Please select time for schedule, Give a name for this schedule, Please select device, Please select Days]",
                Arrays.toString(asked));
        assertTrue(rows("SELECT * FROM tblalarm").isEmpty());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        tap(action, R.id.tv_cancel);
        shadowOf(getMainLooper()).idle();
        assertTrue(shown(home) instanceof ScheduleFragment);
    }

    // OFF is stored as "0", a device the platform lists as inactive gets neither a row nor an alarm, and the
    // screen still returns to the list
    @Test
    public void inactiveDevicesGetNoAlarm() throws Exception {
        user();
        JSONObject active = device("Active", "01", 0), inactive = device("Inactive", "01", 0);
        HomeActivity home = home(R.id.nav_schedule);
        ScheduleActionFragment action = newSchedule(home);
        pickTime(action, 18, 5);
        tap(action, R.id.tv_sunday);
        choose(action, active.getString("device_name"), inactive.getString("device_name"));
        ok(action, "Evening");
        waitFor(() -> shown(home) instanceof ScheduleFragment);
        // The switch was never set, so OnOff is "0"; Sunday is day 1 and 18:05 is stored as 18 and
        // 5; the inactive device gets no row.
        assertEquals("[" + active.getString("device_id") + "|0|1|18|5]", rows("SELECT ide, OnOff, day, hour, min FROM tblalarm").toString());
        assertEquals(1, alarms().getScheduledAlarms().size());
    }

    // a token the platform no longer takes: OK logs in again, keeps the new token and saves the schedule
    @Test
    public void anExpiredTokenLogsInAgainBeforeSaving() throws Exception {
        UserSessionManager session = user();
        HomeActivity home = home(R.id.nav_schedule);
        ScheduleActionFragment action = newSchedule(home);
        int listed = action.alDevices.size();
        pickTime(action, 6, 45);
        tap(action, R.id.tv_tuesday);
        choose(action, device("Active", "01", 0).getString("device_name"));
        // The token expires after the device list has loaded, so only OK's request meets it.
        session.setAccessToken("expired");
        ok(action, "Early");
        waitFor(() -> shown(home) instanceof ScheduleFragment);
        assertNotEquals("expired", session.getAccessToken());
        assertEquals(1, rows("SELECT * FROM tblalarm").size());
        // An unchanged size shows that OK logged in again without reloading the device list.
        assertEquals("the device list is not fetched again", listed, action.alDevices.size());
    }

    @Test
    public void aDeviceListOtherThanSuccessIsAskedForAgainFiveTimesAtMost() throws Exception {
        user();
        // fab_add_schedule opens the schedule screen whose device list the helper counts.
        deviceListAskedSixTimes(home(R.id.nav_schedule), R.id.fab_add_schedule);
    }
}

/*
 * Robolectric tests of switch schedules, and static helpers shared with SwitchScheduleRulesTest.
 * fresh() clears the app's statics and the DatabaseHelper singleton, then logs in. openSchedules
 * reaches MainActivity through HomeActivity's side menu, and loadList runs the service that fills
 * its list. An alarm is created in AddEditAlarmActivity and saved with its switch rows in
 * tblschedule. AlarmReceiver then sets it on AlarmManager and, when it fires, sends the switches
 * to the platform and logs them in tblnotify. startService and startedActivity consume the
 * shadow's queues, so tests call them in the order the app started things.
 */
package com.app.grayhats.alarm;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TimePicker;

import com.app.grayhats.HomeActivity;
import com.app.grayhats.PlatformTest;
import com.app.grayhats.R;
import com.app.grayhats.UserSessionManager;
import com.app.grayhats.alarm_receiver_service.AlarmNotificationService;
import com.app.grayhats.alarm_receiver_service.AlarmSoundService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SwitchSchedulesTest extends PlatformTest {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Before
    public void freshSchedules() throws Exception {
        fresh();
    }

    /**
     * Runs before each test here and in SwitchScheduleRulesTest. loggedInUser must come before the
     * stored token is read and trimmed.
     */
    static void fresh() throws Exception {
        // the app's statics outlive Robolectric's application between tests
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "sInstance", null);
        // Resets the schedule state that the screens and AlarmReceiver share through statics, with
        // userGoesToSchedule back to -1.
        StaticVariable.alarm = null;
        StaticVariable.userGoesToSchedule = -1;
        StaticVariable.hasSavedShedule = false;
        AlarmReceiver.al = null;
        loggedInUser();
        // PlatformTest.loggedInUser keeps the answer's line end in the token, which no HTTP header takes
        UserSessionManager session = new UserSessionManager(app());
        session.setAccessToken(session.getAccessToken().trim());
    }

    // the HomeActivity the switch schedules were last opened from
    static HomeActivity home;

    // the switch schedules' screen, opened from HomeActivity's side menu, their list loaded
    static ActivityController<MainActivity> openSchedules() throws Exception {
        // Sets the static home so tests can check it later. The side-menu item starts
        // MainActivity, which is then built from the intent that was sent.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.nav_switch_schedules, 0);
        ActivityController<MainActivity> schedules = Robolectric.buildActivity(MainActivity.class,
                startedActivity(MainActivity.class)).setup();
        loadList(schedules.get());
        return schedules;
    }

    // runs the LoadAlarmsService MainFragment started and waits for the list to take its answer
    static void loadList(MainActivity schedules) throws Exception {
        // Must run after the list screen is built, because it takes the service intent that screen
        // queued. The wait compares against the database's count, so with no alarms it passes once
        // the list shows zero rows.
        startService(LoadAlarmsService.class);
        final RecyclerView list = schedules.findViewById(R.id.recycler);
        waitFor(() -> list.getAdapter().getItemCount() == DatabaseHelper.getInstance(app()).getAlarms().size());
    }

    // starts, as Android would, the first service of this class the app asked for
    static <T extends Service> T startService(Class<T> service) {
        Intent intent;
        do {
            // Intents for other services queued before the wanted one are consumed and dropped.
            // The assertion fails if the queue runs out first.
            intent = shadowOf(app()).getNextStartedService();
            assertNotNull(service.getSimpleName() + " was not started", intent);
        } while (!intent.getComponent().getClassName().equals(service.getName()));
        // startCommand(0, 1) passes no flags and start id 1, as for a first start.
        return Robolectric.buildService(service, intent).create().startCommand(0, 1).get();
    }

    static Intent startedActivity(Class<?> activity) {
        Intent intent;
        do {
            intent = shadowOf(app()).getNextStartedActivity();
            assertNotNull(activity.getSimpleName() + " was not started", intent);
        } while (intent.getComponent() == null || !intent.getComponent().getClassName().equals(activity.getName()));
        return intent;
    }

    // an alarm saved with the given name and days, its switches (device id, topic, command) in tblschedule
    static Alarm savedAlarm(String label, long time, int[] days, String... switches) {
        // addAlarm creates the stored alarm first; updateAlarm then writes the label, time and
        // days onto it.
        Alarm alarm = DatabaseHelper.getInstance(app()).addAlarm();
        alarm.setLabel(label);
        alarm.setTime(time);
        for (int day : days) {
            alarm.setDay(day, true);
        }
        DatabaseHelper.getInstance(app()).updateAlarm(alarm);
        // switches is read in triples, so its length must be a multiple of 3. For example, "gone",
        // "gone/switch", "1" becomes one tblschedule row with that topic, command 1, device gone
        // and this alarm's id.
        for (int i = 0; i < switches.length; i += 3) {
            printu().execSQL("INSERT INTO tblschedule (topic,command,deviceID,alarmide) VALUES(?,?,?,?);",
                    new Object[]{switches[i + 1], switches[i + 2], switches[i], String.valueOf(alarm.getId())});
        }
        return alarm;
    }

    static String topic(JSONObject device) throws Exception {
        // active_topics is an array of arrays; the first entry's first string is taken as the
        // topic.
        return device.getJSONArray("active_topics").getJSONArray(0).getString(0);
    }

    static ShadowAlarmManager alarmManager() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    // a new alarm gets its time, days, name and switches, is stored, set on AlarmManager and listed
    @Test
    public void makeAnAlarm() throws Exception {
        // The platform's device list sets how many switch rows the editor must show.
        final JSONArray devices = platformDevices();
        JSONObject second = devices.getJSONObject(1);
        ActivityController<MainActivity> schedules = openSchedules();
        // With no alarms stored, the empty view shows.
        assertEquals(View.VISIBLE, schedules.get().findViewById(R.id.empty_view).getVisibility());

        schedules.get().findViewById(R.id.fab).performClick();
        // The list is paused and stopped as if the editor covered it. It is restarted at the end
        // so it reloads.
        schedules.pause().stop();
        AddEditAlarmActivity add = Robolectric.buildActivity(AddEditAlarmActivity.class,
                startedActivity(AddEditAlarmActivity.class)).setup().get();
        final LinearLayout switches = add.findViewById(R.id.ll_switches);
        waitFor(() -> switches.getChildCount() == devices.length());

        TimePicker picker = add.findViewById(R.id.time_picker);
        picker.setHour(7);
        picker.setMinute(30);
        ((EditText) add.findViewById(R.id.edt_label)).setText("Morning");
        ((CheckBox) ((GridLayout) add.findViewById(R.id.gl_days)).getChildAt(Calendar.MONDAY - 1)).setChecked(true);
        // Day boxes are indexed by Calendar day minus 1, so Monday (2) is child 1. Switch rows
        // follow the platform's device order, so child 1 is the second device.
        View row = switches.getChildAt(1);
        assertEquals(second.getString("device_name"), text(row, R.id.cb_switch));
        ((CheckBox) row.findViewById(R.id.cb_switch)).setChecked(true);
        ((Switch) row.findViewById(R.id.switch_on)).setChecked(true);
        add.findViewById(R.id.tv_save).performClick();
        assertTrue(add.isFinishing());

        Alarm alarm = DatabaseHelper.getInstance(app()).getAlarms().get(0);
        assertEquals("Morning", alarm.getLabel());
        // A single schedule row is expected: the second device's topic, command 1 for ON, its
        // device id and the new alarm's id.
        assertEquals("[" + topic(second) + "|1|" + second.getString("device_id") + "|" + alarm.getId() + "]",
                rows("SELECT topic, command, deviceID, alarmide FROM tblschedule").toString());
        // The next trigger falls on a Monday at 07:30 local time.
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(alarmManager().getNextScheduledAlarm().triggerAtTime);
        assertEquals(Calendar.MONDAY, next.get(Calendar.DAY_OF_WEEK));
        assertEquals(7, next.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, next.get(Calendar.MINUTE));

        schedules.restart().resume();
        loadList(schedules.get());
        RecyclerView list = schedules.get().findViewById(R.id.recycler);
        assertEquals(View.GONE, schedules.get().findViewById(R.id.empty_view).getVisibility());
        assertEquals("Morning", text(row(list, 0), R.id.tv_alarm_label));
    }

    // an alarm opened from the list shows what it holds and takes the changes
    @Test
    public void changeAnAlarmFromTheList() throws Exception {
        final JSONArray devices = platformDevices();
        JSONObject first = devices.getJSONObject(0);
        // Today at 20:00, with seconds and milliseconds left as they are.
        Calendar eight = Calendar.getInstance();
        eight.set(Calendar.HOUR_OF_DAY, 20);
        eight.set(Calendar.MINUTE, 0);
        Robolectric.buildActivity(HomeActivity.class).create(); // makes printu's tables
        // the first device ON, and a switch the platform no longer lists
        Alarm alarm = savedAlarm("Evening", eight.getTimeInMillis(), new int[]{Calendar.FRIDAY},
                first.getString("device_id"), topic(first), "1", "gone", "gone/switch", "1");
        ActivityController<MainActivity> schedules = openSchedules();

        row((RecyclerView) schedules.get().findViewById(R.id.recycler), 0).performClick();
        AddEditAlarmActivity edit = Robolectric.buildActivity(AddEditAlarmActivity.class,
                startedActivity(AddEditAlarmActivity.class)).setup().get();
        final LinearLayout switches = edit.findViewById(R.id.ll_switches);
        waitFor(() -> switches.getChildCount() == devices.length());
        assertEquals("Evening", ((EditText) edit.findViewById(R.id.edt_label)).getText().toString());
        // The editor reads back the stored alarm: label, hour 20, the Friday box, and the first
        // device's row checked and ON.
        assertEquals(20, ((TimePicker) edit.findViewById(R.id.time_picker)).getHour());
        GridLayout days = edit.findViewById(R.id.gl_days);
        assertTrue(((CheckBox) days.getChildAt(Calendar.FRIDAY - 1)).isChecked());
        View row = switches.getChildAt(0);
        assertTrue(((CheckBox) row.findViewById(R.id.cb_switch)).isChecked());
        assertTrue(((Switch) row.findViewById(R.id.switch_on)).isChecked());

        ((EditText) edit.findViewById(R.id.edt_label)).setText("Late evening");
        ((Switch) row.findViewById(R.id.switch_on)).setChecked(false);
        ((CheckBox) days.getChildAt(Calendar.SATURDAY - 1)).setChecked(true);
        // Saves a new label, the first switch turned OFF and Saturday added to Friday.
        edit.findViewById(R.id.tv_save).performClick();

        Alarm changed = DatabaseHelper.getInstance(app()).getAlarm(alarm.getId());
        assertEquals("Late evening", changed.getLabel());
        assertTrue(changed.getDay(Calendar.FRIDAY) && changed.getDay(Calendar.SATURDAY));
        // The first device's command becomes 0. The switch the platform no longer lists keeps its
        // row as it was.
        assertEquals("[0]", rows("SELECT command FROM tblschedule WHERE deviceID='" + first.getString("device_id") + "'").toString());
        assertEquals("[gone/switch|1]", rows("SELECT topic, command FROM tblschedule WHERE deviceID='gone'").toString());
        // After the edit exactly one alarm is set, not one per save.
        assertEquals(1, alarmManager().getScheduledAlarms().size());
    }

    // the fired alarm's switches go to the platform, are logged, and the alarm is notified and set again
    @Test
    public void theFiredAlarmSendsItsSwitches() throws Exception {
        JSONArray devices = platformDevices();
        String[] switches = new String[6];
        // Builds two triples for savedAlarm from the first two platform devices: device id, topic
        // and command.
        for (int i = 0; i < 2; i++) {
            JSONObject d = devices.getJSONObject(i);
            switches[3 * i] = d.getString("device_id");
            switches[3 * i + 1] = topic(d);
            // the command each device has not had last
            switches[3 * i + 2] = d.getString("last_received_message").equals("1") ? "0" : "1";
        }
        Robolectric.buildActivity(HomeActivity.class).create(); // makes printu's tables
        // The alarm time is now, on Sunday and Wednesday.
        Alarm alarm = savedAlarm("Night", System.currentTimeMillis(), new int[]{Calendar.SUNDAY, Calendar.WEDNESDAY}, switches);
        ActivityController<MainActivity> schedules = openSchedules();
        final View notifications = schedules.get().findViewById(R.id.notifications);
        // The notifications button is hidden before anything has been sent.
        assertEquals(View.GONE, notifications.getVisibility());
        AlarmReceiver.setReminderAlarm(app(), alarm);

        ShadowAlarmManager.ScheduledAlarm set = alarmManager().peekNextScheduledAlarm();
        // fireAlarm delivers the alarm's intent, and idling the main looper lets the receiver
        // handle it.
        alarmManager().fireAlarm(set);
        shadowOf(getMainLooper()).idle();

        // The receiver's start of AlarmSoundService is run by hand. After that, each device gets
        // one tblnotify row with ON or OFF, and the platform reports the command as its last
        // message.
        startService(AlarmSoundService.class);
        waitFor(() -> notifications.getVisibility() == View.VISIBLE && rows("SELECT * FROM tblnotify").size() == 2);
        JSONArray after = platformDevices();
        for (int i = 0; i < 2; i++) {
            String onOff = switches[3 * i + 2].equals("1") ? "ON" : "OFF";
            assertEquals("[" + switches[3 * i + 1] + "|" + onOff + "]",
                    rows("SELECT topic, OnOff FROM tblnotify WHERE deviceID='" + switches[3 * i] + "'").toString());
            assertEquals(switches[3 * i + 2], after.getJSONObject(i).getString("last_received_message"));
        }

        // AlarmNotificationService is run the same way. Its notification text names the alarm's
        // label.
        startService(AlarmNotificationService.class);
        final NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(nm).getNotification(AlarmNotificationService.NOTIFICATION_ID) != null);
        assertEquals("Schedule Night is switching your devices",
                shadowOf(nm).getNotification(AlarmNotificationService.NOTIFICATION_ID).extras.getString("android.text"));

        // AlarmManager took the fired alarm off; the receiver has set its next time (from now, which is the same here)
        assertEquals(1, alarmManager().getScheduledAlarms().size());
        assertEquals(set.triggerAtTime, alarmManager().getNextScheduledAlarm().triggerAtTime);
    }

    // the notifications button opens the log of what the schedules sent, the newest first
    @Test
    public void theNotificationsLogListsWhatWasSent() throws Exception {
        Robolectric.buildActivity(HomeActivity.class).create(); // makes printu's tables
        // Two log rows are inserted directly. The later insert is expected first in the list.
        printu().execSQL("INSERT INTO tblnotify (topic,OnOff,deviceID,timeoftrigger) VALUES ('lamp/switch','ON','lamp','Mon 07:30')");
        printu().execSQL("INSERT INTO tblnotify (topic,OnOff,deviceID,timeoftrigger) VALUES ('fan/switch','OFF','fan','Tue 22:00')");
        ActivityController<MainActivity> schedules = openSchedules();
        View notifications = schedules.get().findViewById(R.id.notifications);
        // With log rows present, the notifications button shows.
        assertEquals(View.VISIBLE, notifications.getVisibility());

        notifications.performClick();
        FragmentNotify log = Robolectric.buildActivity(FragmentNotify.class, startedActivity(FragmentNotify.class)).setup().get();
        ListView list = log.findViewById(R.id.lv_notify);
        assertEquals(2, list.getAdapter().getCount());
        // getView with a null convertView inflates a fresh row for position 0.
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("fan/switch OFF fan Tue 22:00", text(newest, R.id.tv_notify_topic) + " " + text(newest, R.id.tv_notify_onoff)
                + " " + text(newest, R.id.tv_notify_device) + " " + text(newest, R.id.tv_notify_time));
    }
}

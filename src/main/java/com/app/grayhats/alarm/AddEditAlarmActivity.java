/*
 * Loads or creates an Alarm through DatabaseHelper and fills the time picker, the label and seven
 * day boxes from it. It also reads the alarm's stored switch commands from tblschedule into
 * commands. Next it asks the platform for the device list and adds a checkbox-and-switch row for
 * each device that has an active topic, ticking the rows found in commands. Saving writes the
 * alarm back, replaces the tblschedule rows of each listed switch, schedules the alarm through
 * AlarmReceiver and sets StaticVariable.hasSavedShedule before finishing. addSwitchRow appends to
 * alDevices and ll_switches together, and save pairs them by index.
 */
package com.app.grayhats.alarm;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.app.grayhats.DomainUrl;
import com.app.grayhats.R;
import com.app.grayhats.RegisterAPI;
import com.app.grayhats.UserSessionManager;
import com.app.grayhats.beanlist.BeanSwitches;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

// makes a switch schedule (ADD_ALARM) or changes one (EDIT_ALARM): its time, days, name and the switches it turns ON or OFF
public final class AddEditAlarmActivity extends AppCompatActivity {

    public static final int EDIT_ALARM = 1;
    public static final int ADD_ALARM = 2;
    public static final String ALARM_ID_EXTRA = "alarm_id";
    private static final String MODE_EXTRA = "mode_extra";

    private Alarm alarm;
    TimePicker time_picker;
    EditText edt_label;
    GridLayout gl_days;
    LinearLayout ll_switches;
    // the switches the platform lists, one row of ll_switches each
    ArrayList<BeanSwitches> alDevices = new ArrayList<>();
    // the command ("1" ON, "0" OFF) stored for this alarm by device id
    HashMap<String, String> commands = new HashMap<>();
    UserSessionManager session;

    /**
     * The mode tells onCreate whether to store a new alarm or look one up by ALARM_ID_EXTRA, and
     * an intent without a mode counts as EDIT_ALARM. This builder adds no id, so a caller that
     * edits must put ALARM_ID_EXTRA itself.
     */
    public static Intent buildAddEditAlarmActivityIntent(Context context, int mode) {
        Intent i = new Intent(context, AddEditAlarmActivity.class);
        i.putExtra(MODE_EXTRA, mode);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_edit_alarm);
        session = new UserSessionManager(this);
        time_picker = (TimePicker) findViewById(R.id.time_picker);
        edt_label = (EditText) findViewById(R.id.edt_label);
        gl_days = (GridLayout) findViewById(R.id.gl_days);
        ll_switches = (LinearLayout) findViewById(R.id.ll_switches);
        TextView tv_alarm_title = (TextView) findViewById(R.id.tv_alarm_title);

        if (getIntent().getIntExtra(MODE_EXTRA, EDIT_ALARM) == ADD_ALARM) {
            // stored now (once: the screen made again, as on rotation, keeps it); MainFragment removes it again if it is left unsaved
            alarm = savedInstanceState == null || StaticVariable.alarm == null
                    ? DatabaseHelper.getInstance(this).addAlarm() : StaticVariable.alarm;
            StaticVariable.alarm = alarm;
            tv_alarm_title.setText(R.string.alarm_title_add);
        } else {
            // When the intent has no ALARM_ID_EXTRA, -1 is the id looked up.
            alarm = DatabaseHelper.getInstance(this).getAlarm(getIntent().getLongExtra(ALARM_ID_EXTRA, -1));
            tv_alarm_title.setText(R.string.alarm_title_edit);
        }

        ViewUtils.setTimePickerTime(time_picker, alarm.getTime());
        edt_label.setText(alarm.getLabel());
        // getShortWeekdays is indexed by the Calendar day constants with index 0 unused, so SUNDAY
        // (1) through SATURDAY (7) pick the locale's short day names.
        String[] dayNames = new DateFormatSymbols().getShortWeekdays();
        // The boxes are added Sunday first, so child day - SUNDAY is that day's box, which save
        // reads back; for example, Wednesday (4) is child 3.
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
            CheckBox cb_day = new CheckBox(this);
            cb_day.setText(dayNames[day]);
            cb_day.setChecked(alarm.getDay(day));
            gl_days.addView(cb_day);
        }

        SQLiteDatabase mydatabase = openOrCreateDatabase("printu", MODE_PRIVATE, null);
        // The id is bound as a string to match the alarmide text that save writes.
        Cursor cursor = mydatabase.rawQuery("SELECT deviceID, command FROM tblschedule where alarmide=?",
                new String[]{String.valueOf(alarm.getId())});
        while (cursor.moveToNext()) {
            // One entry per device id; if a device has several rows, the last one read wins.
            commands.put(cursor.getString(0), cursor.getString(1));
        }
        cursor.close();
        mydatabase.close();

        findViewById(R.id.tv_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
        // The reply arrives after onCreate returns. Until then ll_switches is empty, so a save
        // made before it writes only the alarm and no switch rows.
        getDevices();
    }

    private void getDevices() {

        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(DomainUrl.strDomain).build();
        RegisterAPI api = restAdapter.create(RegisterAPI.class);

        api.getDivices("Bearer " + session.getAccessToken(), "-1", new Callback<Response>() {
            @Override
            public void success(Response result, Response response) {

                String output = "";
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(result.getBody().in()));
                    output = reader.readLine();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // An empty reply, a null first line or the text "null" leaves the list of switches
                // empty.
                if (output != null && !output.equals("") && !output.equals("null")) {
                    try {
                        JSONObject jsonObject = new JSONObject(output);
                        // Only a "bwapi-status" of "success" is read. A missing key or a malformed
                        // entry throws JSONException, which is caught below; it stops the loop but
                        // keeps the rows already added.
                        if (jsonObject.getString("bwapi-status").equals("success")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject device = jsonArray.getJSONObject(i);
                                JSONArray topics = device.getJSONArray("active_topics");
                                // a switch is commanded through its topic: the ones without one cannot be scheduled
                                if (topics.length() != 0) {
                                    BeanSwitches beanSwitches = new BeanSwitches();
                                    beanSwitches.setDeviceId(device.getString("device_id"));
                                    beanSwitches.setDeviceName(device.getString("device_name"));
                                    // active_topics is an array of arrays, and the first element
                                    // of its first inner array is the topic stored with the
                                    // command in tblschedule.
                                    beanSwitches.setTopicName(topics.getJSONArray(0).getString(0));
                                    addSwitchRow(beanSwitches);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // Nothing is retried, so saving from this state stores only the alarm's time, days
                // and label.
                Toast.makeText(AddEditAlarmActivity.this, R.string.alarm_no_connection, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void addSwitchRow(BeanSwitches beanSwitches) {
        View row = getLayoutInflater().inflate(R.layout.row_alarm_switch, ll_switches, false);
        CheckBox cb_switch = (CheckBox) row.findViewById(R.id.cb_switch);
        cb_switch.setText(beanSwitches.getDeviceName());
        // Ticked when commands holds this device, meaning a tblschedule row exists for it. The
        // switch shows ON only for command "1", so "0" or no entry shows OFF.
        cb_switch.setChecked(commands.containsKey(beanSwitches.getDeviceId()));
        ((Switch) row.findViewById(R.id.switch_on)).setChecked("1".equals(commands.get(beanSwitches.getDeviceId())));
        alDevices.add(beanSwitches);
        ll_switches.addView(row);
    }

    private void save() {
        Calendar time = Calendar.getInstance();
        // Only the hour and minute come from the picker, and the date part is today's.
        // getTimeForNextAlarm reads only the hour and minute back from this time.
        time.set(Calendar.HOUR_OF_DAY, ViewUtils.getTimePickerHour(time_picker));
        time.set(Calendar.MINUTE, ViewUtils.getTimePickerMinute(time_picker));
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        alarm.setTime(time.getTimeInMillis());
        // Trimming stores a label made only of spaces as an empty label.
        alarm.setLabel(edt_label.getText().toString().trim());
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
            alarm.setDay(day, ((CheckBox) gl_days.getChildAt(day - Calendar.SUNDAY)).isChecked());
        }
        DatabaseHelper.getInstance(this).updateAlarm(alarm);

        // the listed switches' rows are written again; a stored switch the platform did not list keeps its row
        SQLiteDatabase mydatabase = openOrCreateDatabase("printu", MODE_PRIVATE, null);
        String alarmide = String.valueOf(alarm.getId());
        for (int i = 0; i < alDevices.size(); i++) {
            BeanSwitches beanSwitches = alDevices.get(i);
            View row = ll_switches.getChildAt(i);
            // Deleted whether or not the row is ticked, so unticking a switch removes its command
            // and ticking it adds one fresh row. Each listed switch is left with at most one row.
            mydatabase.execSQL("DELETE FROM tblschedule WHERE alarmide=? AND deviceID=?",
                    new Object[]{alarmide, beanSwitches.getDeviceId()});
            if (((CheckBox) row.findViewById(R.id.cb_switch)).isChecked()) {
                // For example, a ticked row with its switch on stores "1", and a ticked row with
                // its switch off stores "0".
                String command = ((Switch) row.findViewById(R.id.switch_on)).isChecked() ? "1" : "0";
                mydatabase.execSQL("INSERT INTO tblschedule (topic,command,deviceID,alarmide) VALUES(?,?,?,?);",
                        new Object[]{beanSwitches.getTopicName(), command, beanSwitches.getDeviceId(), alarmide});
            }
        }
        mydatabase.close();

        // With no day ticked, this cancels any pending alarm instead of setting one; otherwise it
        // sets the next matching day at the chosen time.
        AlarmReceiver.setReminderAlarm(this, alarm);
        StaticVariable.hasSavedShedule = true;
        finish();
    }
}

/*
 * Builds the screen for creating a named, repeating schedule for chosen devices at a set time on
 * chosen weekdays, with the switch's state stored as 1 or 0. The device list is fetched from the
 * server when the view is made. The user picks devices in a dialog, a time in a picker and days by
 * tapping day labels, and all of it is held in fields of the fragment. Pressing OK fetches the
 * device list again, and for each chosen device that is active and reports a topic, setAlarm
 * stores rows in a local SQLite table and sets exact wakeup alarms. A failure whose text holds 401
 * or Unauthorized leads to a fresh login with the stored credentials, after which the interrupted
 * request is repeated; a finished save replaces this screen with ScheduleFragment.
 */
package com.app.grayhats.bottomnavigation;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.app.grayhats.DomainUrl;
import com.app.grayhats.R;
import com.app.grayhats.RegisterAPI;
import com.app.grayhats.UserSessionManager;
import com.app.grayhats.alarm_receiver_service.AlarmReceiver;
import com.app.grayhats.beanlist.BeanSwitches;
import com.app.grayhats.beanlist.TopicWithId;
import com.github.ybq.android.spinkit.style.Circle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Fragment for one new schedule. It keeps the whole form's state in instance fields, so a
 * selection lives only as long as this instance. It handles its own clicks through onClick, and
 * its two inner adapters edit the shared AlBeanSwitchesInner list directly.
 */
@SuppressLint("ValidFragment")
public class ScheduleActionFragment extends Fragment implements View.OnClickListener {

    TextView tv_cancel, tv_time, tv_Ok, tv_sunday, tv_monday, tv_tuesday, tv_wednesday, tv_thursday, tv_friday, tv_saturday;
    LinearLayout ll_sunday, ll_monday, ll_tuesday, ll_wednesday, ll_thursday, ll_friday, ll_saturday;
    /**
     * Each flag is true exactly when its day number is in alDays. onClick flips the flag and the
     * list together, so the flag tells which branch may remove the number.
     */
    boolean bSun = false, bMon = false, bTues = false, bWed = false, bThurs = false, bFri = false, bSat = false;
    Switch switch_btn;
    /**
     * The picked time, moved to tomorrow if it has already passed today. It stays null until
     * onTimeSet runs, and setAlarm clones it for each selected day.
     */
    Calendar calSet;
    TimePickerDialog timePickerDialog;
    private static final int ALARM_REQUEST_CODE = 133;
    /**
     * Reassigned for every day in setAlarm, so after a save it holds only the last alarm's intent.
     */
    private PendingIntent pendingIntent;
    ImageView iv_add_device;
    EditText edt_schedule;
    RecyclerView gvDevices;
    AllDevicesAdapter allDevicesAdapter;
    /**
     * Every device returned by the list request, in server order. Each successful fetch appends to
     * it.
     */
    ArrayList<BeanSwitches> alDevices = new ArrayList<>();
    ArrayList<TopicWithId> alTopicList = new ArrayList<>();
    /**
     * Receives the id of each device that setAlarm handles, once per device rather than once per
     * day.
     */
    ArrayList<String> alTopicListForAlarm = new ArrayList<>();
    /**
     * The devices picked for the schedule. It holds the same objects found in alDevices, and the
     * OK check, both adapters and getDevicesRefresh all read it.
     */
    ArrayList<BeanSwitches> AlBeanSwitchesInner = new ArrayList<>();
    /**
     * Selected weekdays as Calendar.DAY_OF_WEEK numbers, from 1 for Sunday to 7 for Saturday, kept
     * in the order they were tapped.
     */
    ArrayList<Integer> alDays = new ArrayList<>();

    /**
     * Seconds since the epoch, set once in onCreateView. Every row saved from this screen gets it
     * as its groupcode, which ties together the rows of one schedule.
     */
    String timeStamp = "";
    LinearLayoutManager linearLayoutManager;
    Boolean completionFlag = false;
    ProgressDialog progressDialog;
    UserSessionManager session;
    ImageView iv_cancel, iv_correct;
    ProgressBar progressBar;
    // the times the device list was asked for again after an answer other than success
    int nRetry = 0;
    /**
     * Replaced each time a grid is built, both for the dialog grid and for the chosen-device grid.
     */
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_schedule, container, false);

        tv_time = (TextView) view.findViewById(R.id.tv_time);
        tv_sunday = (TextView) view.findViewById(R.id.tv_sunday);
        tv_monday = (TextView) view.findViewById(R.id.tv_monday);
        tv_tuesday = (TextView) view.findViewById(R.id.tv_tuesday);
        tv_wednesday = (TextView) view.findViewById(R.id.tv_wednesday);
        tv_thursday = (TextView) view.findViewById(R.id.tv_thursday);
        tv_friday = (TextView) view.findViewById(R.id.tv_friday);
        tv_saturday = (TextView) view.findViewById(R.id.tv_saturday);
        tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        tv_Ok = (TextView) view.findViewById(R.id.tv_Ok);
        switch_btn =  (Switch) view.findViewById(R.id.switch_btn);
        iv_add_device =  (ImageView) view.findViewById(R.id.iv_add_device);
        gvDevices =  (RecyclerView) view.findViewById(R.id.gvDevices);
        edt_schedule =  (EditText) view.findViewById(R.id.edt_schedule);
        ll_sunday =  (LinearLayout) view.findViewById(R.id.ll_sunday);
        ll_monday =  (LinearLayout) view.findViewById(R.id.ll_monday);
        ll_tuesday =  (LinearLayout) view.findViewById(R.id.ll_tuesday);
        ll_wednesday =  (LinearLayout) view.findViewById(R.id.ll_wednesday);
        ll_thursday =  (LinearLayout) view.findViewById(R.id.ll_thursday);
        ll_friday =  (LinearLayout) view.findViewById(R.id.ll_friday);
        ll_saturday =  (LinearLayout) view.findViewById(R.id.ll_saturday);
        tv_time.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        tv_Ok.setOnClickListener(this);
        iv_add_device.setOnClickListener(this);


        tv_sunday.setOnClickListener(this);
        tv_monday.setOnClickListener(this);
        tv_tuesday.setOnClickListener(this);
        tv_wednesday.setOnClickListener(this);
        tv_thursday.setOnClickListener(this);
        tv_friday.setOnClickListener(this);
        tv_saturday.setOnClickListener(this);
        session = new UserSessionManager(getActivity());
        // Integer division drops the milliseconds: for example, 123456789 ms gives 123456.
        Long tsLong = System.currentTimeMillis()/1000;
        timeStamp = tsLong.toString();
        progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
        // A spinning circle drawable from the SpinKit library replaces the bar's default
        // indeterminate look.
        Circle circle = new Circle();
        progressBar.setIndeterminateDrawable(circle);
        // The list is fetched at once so the device dialog has content when it opens. Until the
        // list arrives, the add button starts another fetch instead.
        getDevices();


        return view;
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.iv_add_device:

                // An empty list means no fetch has filled it yet, whether it failed, is still
                // pending or returned no devices. So a new fetch starts instead of an empty dialog
                // opening.
                if(alDevices.size()==0) {
                    Toast.makeText(getActivity(),"Please Check Internet",Toast.LENGTH_SHORT).show();
                    getDevices();

                }else {
                    showDialogForAllDevices();

                }
                break;


            case R.id.tv_time:
                openTimePickerDialog(false);
                break;

            case R.id.tv_Ok:

                // The checks run in order and stop at the first gap: time, then name, then at
                // least one device, then at least one day. The text "select time", in any case,
                // counts as no time picked.
                if(tv_time.getText().toString().trim().equalsIgnoreCase("select time")) {
                    Toast.makeText(getActivity(),"Please select time for schedule",Toast.LENGTH_SHORT).show();
                }else  if(edt_schedule.getText().toString().trim().equals("")) {
                    Toast.makeText(getActivity(),"Give a name for this schedule",Toast.LENGTH_SHORT).show();
                }else  if(AlBeanSwitchesInner.size()==0) {
                    Toast.makeText(getActivity(),"Please select device",Toast.LENGTH_SHORT).show();

                }else  if (alDays.size()==0) {
                    Toast.makeText(getActivity(),"Please select Days",Toast.LENGTH_SHORT).show();
                }
                else{
                    progressBar.setVisibility(View.VISIBLE);
                    // The switch state becomes the command stored with every alarm of this save: 1
                    // when checked, 0 when not.
                    if(switch_btn.isChecked()) {
                        // Saving starts by fetching the devices again, so active state and topics
                        // come from fresh data rather than from alDevices.
                        getDevicesRefresh(AlBeanSwitchesInner,1);
                    }else {
                        getDevicesRefresh(AlBeanSwitchesInner,0);

                    }
                }


                break;
            case R.id.tv_sunday:
                if (!bSun) {
                    tv_sunday.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                    ll_sunday.setBackgroundResource(R.drawable.black_circle);
                    // Sunday is 1, matching Calendar.DAY_OF_WEEK, which setAlarm feeds directly
                    // into the calendar.
                    alDays.add(1);
                    bSun = true;
                } else {
                    tv_sunday.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                    ll_sunday.setBackgroundResource(R.drawable.white_circle);
                    // indexOf returns an int, so this calls remove by position, not by value. bSun
                    // being true guarantees that 1 is present, so the index is never -1.
                    alDays.remove(alDays.indexOf(1));
                    bSun = false;
                }
                break;
            case R.id.tv_monday:
                if (!bMon) {
                    tv_monday.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                    ll_monday.setBackgroundResource(R.drawable.black_circle);
                    // Monday is 2, and the other days follow in order up to Saturday as 7.
                    alDays.add(2);
                    bMon = true;
                } else {
                    tv_monday.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                    ll_monday.setBackgroundResource(R.drawable.white_circle);
                    alDays.remove(alDays.indexOf(2));
                    bMon = false;
                }
                break;
            case R.id.tv_tuesday:
                if (!bTues) {
                    tv_tuesday.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                    ll_tuesday.setBackgroundResource(R.drawable.black_circle);
                    alDays.add(3);
                    bTues = true;
                } else {
                    tv_tuesday.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                    ll_tuesday.setBackgroundResource(R.drawable.white_circle);
                    alDays.remove(alDays.indexOf(3));
                    bTues = false;
                }
                break;
            case R.id.tv_wednesday:

                if (!bWed) {
                    tv_wednesday.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                    ll_wednesday.setBackgroundResource(R.drawable.black_circle);
                    bWed = true;
                    alDays.add(4);
                } else {
                    tv_wednesday.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                    ll_wednesday.setBackgroundResource(R.drawable.white_circle);
                    alDays.remove(alDays.indexOf(4));
                    bWed = false;
                }

                break;
            case R.id.tv_thursday:
                if (!bThurs) {
                    tv_thursday.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                    ll_thursday.setBackgroundResource(R.drawable.black_circle);
                    alDays.add(5);
                    bThurs = true;
                } else {
                    tv_thursday.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                    ll_thursday.setBackgroundResource(R.drawable.white_circle);
                    alDays.remove(alDays.indexOf(5));
                    bThurs = false;
                }
                break;
            case R.id.tv_friday:
                if (!bFri) {
                    tv_friday.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                    ll_friday.setBackgroundResource(R.drawable.black_circle);
                    alDays.add(6);
                    bFri = true;
                } else {
                    tv_friday.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                    ll_friday.setBackgroundResource(R.drawable.white_circle);
                    alDays.remove(alDays.indexOf(6));
                    bFri = false;
                }
                break;
            case R.id.tv_saturday:
                if (!bSat) {
                    tv_saturday.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                    ll_saturday.setBackgroundResource(R.drawable.black_circle);
                    alDays.add(7);
                    bSat = true;
                } else {
                    tv_saturday.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                    ll_saturday.setBackgroundResource(R.drawable.white_circle);
                    alDays.remove(alDays.indexOf(7));
                    bSat = false;
                }
                break;
            case R.id.tv_cancel:
                // Leaves without saving. Nothing has been stored or scheduled before OK succeeds.
                getActivity().onBackPressed();
                break;


        }
    }

    /**
     * Opens a dialog with a three-column grid of every fetched device, where taps toggle the
     * chosen devices. The Go button only closes it, because each tap already updated the
     * selection.
     */
    private void showDialogForAllDevices() {

        // Inflated against a throwaway LinearLayout with attach set to false. This keeps the XML
        // layout params without adding the view anywhere.
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_all_devices, new LinearLayout(getActivity()),
                false);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(dialogView)
                .create();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        dialog.getWindow().setLayout(width,height);
        // The transparent window lets only the layout's own background show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        // The views are looked up on the dialog after show(), once its content view is in place.
        RecyclerView products = dialog.findViewById(R.id.recyclerviewProducts);
        TextView tv_select_title =  dialog.findViewById(R.id.tv_selecttttt);
        TextView btn_go = dialog.findViewById(R.id.btn_go);
        btn_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Callers open the dialog only when devices exist, but this check still closes it at once
        // if the list is empty.
        if(alDevices.size()==0){
            dialog.dismiss();
            Toast.makeText(getActivity(),"There are no devices",Toast.LENGTH_SHORT).show();
        }else {
            tv_select_title.setText("Please Select Devices");
            products.setHasFixedSize(true);
            mLayoutManager = new GridLayoutManager(getActivity(), 3);
            products.setLayoutManager(mLayoutManager);
            // The adapter gets the very alDevices list, so its rows reflect the fragment's list
            // without a copy.
            mAdapter = new AllDevicesAdapter(dialog,alDevices);
            products.setAdapter(mAdapter);
        }

    }

    /**
     * Fetches all devices and appends them to alDevices. A non-success status triggers up to five
     * more attempts. An authorization failure leads to getLogin(-1), which calls this method again
     * after a new token is stored.
     */
    private void getDevices() {

        // A new RestAdapter and API proxy are built on each call, with the endpoint taken from
        // DomainUrl.
        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(DomainUrl.strDomain).build();
        RegisterAPI api = restAdapter.create(RegisterAPI.class);


        api.getDivices(
                "Bearer " + session.getAccessToken(), "-1",
                new Callback<Response>() {
                    @Override
                    public void success(Response result, Response response) {
                        // the screen was left before the answer came: nothing to show it on
                        if (!isAdded()) {
                            return;
                        }

                        //Try to get response body
                        BufferedReader reader = null;

                        String output = "";

                        try {
                            //initializing buffered reader
                            reader = new BufferedReader(new InputStreamReader(result.getBody().in()));

                            //reading the server response
                            output = reader.readLine();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // A null first line, an empty string or the literal text null all count as
                        // no answer.
                        if (output != null && !output.equals("") && !output.equals("null")) {

                            try {
                                //Creating a json object from response string
                                JSONObject jsonObject = new JSONObject(output);
                                //Checking the success message in response object
                                if (jsonObject.getString("bwapi-status").equals("success")) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        BeanSwitches beanSwitches = new BeanSwitches();
                                        JSONObject device = jsonArray.getJSONObject(i);
                                        beanSwitches.setDeviceId(device.getString("device_id"));
                                        beanSwitches.setDeviceName(device.getString("device_name"));
                                        beanSwitches.setLastMessegeRecieved(device.getString("last_received_message"));
                                        beanSwitches.setLastActive(device.getString("last_active"));
                                        // Any value other than Inactive, in any case, counts as
                                        // active.
                                        beanSwitches.setActiveStatus((device.getString("last_active").equalsIgnoreCase("Inactive")) ? false : true);
                                        // The topic is taken only when last_active equals active,
                                        // in any case, which is a stricter test than the flag
                                        // above. It is the first element of the first inner array:
                                        // [["t1","x"]] gives t1.
                                        if (beanSwitches.getLastActive().equalsIgnoreCase("active")) {
                                            JSONArray jsonArray1 = device.getJSONArray("active_topics");
                                            if (jsonArray1.length() != 0) {
                                                beanSwitches.setTopicName(jsonArray1.getJSONArray(0).getString(0));
                                            }
                                        }
                                        // The device is appended, not replaced, so a second
                                        // successful fetch would add the same devices again.
                                        alDevices.add(beanSwitches);
                                    }
                                }else if (nRetry++ < 5) {
                                    getDevices();
                                }


                            } catch (JSONException e) {
                                // A parse error partway through the array leaves the devices read
                                // so far in alDevices.
                                Toast.makeText(getActivity(), "Server Error!!", Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }

                        } else {
                            Toast.makeText(getActivity(), "Server Error!!", Toast.LENGTH_LONG).show();
                        }

                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        if (!isAdded()) {
                            return;
                        }

                        //On an authorization error log in again, otherwise show the error as toast
                        String sError=retrofitError.toString();
                        // The error is matched by its text, so any error whose string holds 401 or
                        // Unauthorized starts a new login.
                        if(sError.contains("Unauthorized") || sError.contains("401")){
                            getLogin(-1);

                        }else{
                            Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_LONG).show();
                        }


                    }
                }
        );
    }

    // nOnOff: the command of the schedule being saved, which is saved once logged in; -1: the device list is loaded
    private void getLogin(final int nOnOff) {

        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(DomainUrl.strDomain).build();
        RegisterAPI api = restAdapter.create(RegisterAPI.class);

        // Shown for the login request. Every exit path below hides it again, though a resumed save
        // shows it once more.
        progressBar.setVisibility(View.VISIBLE);

        // Requests a token with the stored email and password, the customer client id and secret,
        // and the grant type password.
        api.login(
                session.getEmail(),
                session.getPassword(),
                DomainUrl.clientIDForCustomer,
                DomainUrl.clientSecretForCustomer,
                "password",
                new Callback<Response>() {
                    @Override
                    public void success(Response result, Response response) {
                        if (!isAdded()) {
                            return;
                        }

                        //Try to get response body
                        BufferedReader reader = null;

                        String output = "";

                        try {
                            //initializing buffered reader
                            reader = new BufferedReader(new InputStreamReader(result.getBody().in()));

                            //reading the server response
                            output = reader.readLine();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // Besides an empty answer, any body containing error, exception or
                        // Exception is rejected before it is parsed.
                        if (output != null && !output.equals("") && !output.equals("null") && !output.contains("error") && !output.contains("exception") && !output.contains("Exception") ) {
                            //Creating a json object from response string
                            try {
                                JSONObject jsonObject = new JSONObject(output);
                                if (jsonObject.getString("bwapi-status").equals("success")) {

                                    // The new token goes into the session, so the repeated request
                                    // builds its Bearer header from it.
                                    session.setAccessToken(jsonObject.getString("token"));
                                    session.setLoggedinOrLoggedout("1");
                                    session.setSignedIn("1");

                                    progressBar.setVisibility(View.GONE);

                                    // For -1 the device list is loaded again. Otherwise the
                                    // resumed save uses AlBeanSwitchesInner as it stands at this
                                    // moment.
                                    if (nOnOff == -1) {
                                        getDevices();
                                    } else {
                                        // Shown again at once, because the resumed refresh keeps
                                        // running until the save ends.
                                        progressBar.setVisibility(View.VISIBLE);
                                        getDevicesRefresh(AlBeanSwitchesInner, nOnOff);
                                    }
                                } else {
                                    progressBar.setVisibility(View.GONE);
                                    Toast.makeText(getActivity(), "Try Again", Toast.LENGTH_LONG).show();
                                }

                            } catch (JSONException e) {
                                progressBar.setVisibility(View.GONE);
                                e.printStackTrace();
                            }

                        } else {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(getActivity(), "Server Error!!", Toast.LENGTH_LONG).show();
                        }

                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        if (!isAdded()) {
                            return;
                        }
                        progressBar.setVisibility(View.GONE);
                        //If any error occured displaying the error as toast
                        Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_LONG).show();
                    }
                }
        );

    }

    /**
     * Second half of a save. It fetches the device list again, and for every chosen device found
     * in it by id, it sets alarms using the topic from the fresh data. The parameter shadows the
     * field of the same name, and every caller passes that field.
     */
    private void getDevicesRefresh(final ArrayList<BeanSwitches> AlBeanSwitchesInner, final int    nOnOff) {

        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(DomainUrl.strDomain).build();
        RegisterAPI api = restAdapter.create(RegisterAPI.class);


        api.getDivices(
                "Bearer " + session.getAccessToken(), "-1",
                new Callback<Response>() {
                    @Override
                    public void success(Response result, Response response) {
                        if (!isAdded()) {
                            return;
                        }

                        //Try to get response body
                        BufferedReader reader = null;

                        String output = "";

                        try {
                            //initializing buffered reader
                            reader = new BufferedReader(new InputStreamReader(result.getBody().in()));

                            //reading the server response
                            output = reader.readLine();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        if (output != null && !output.equals("") && !output.equals("null")) {

                            try {

                                //Creating a json object from response string
                                JSONObject jsonObject = new JSONObject(output);
                                //Checking the success message in response object
                                if (jsonObject.getString("bwapi-status").equals("success")) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject device = jsonArray.getJSONObject(i);
                                        String deviceId=device.getString("device_id");
                                        // These reads discard their values. Still, a device
                                        // missing any of these keys throws and sends the whole
                                        // save to the catch below, after the earlier devices'
                                        // alarms are already set.
                                        device.getString("device_name");
                                        device.getString("last_received_message");
                                        device.getString("last_active");
                                        for(int j=0;j<AlBeanSwitchesInner.size();j++){
                                        // Ids are compared ignoring case. A chosen device absent
                                        // from the answer gets no alarm and no message.
                                        if(AlBeanSwitchesInner.get(j).getDeviceId().equalsIgnoreCase(deviceId)) {
                                            Boolean isActive=(device.getString("last_active").equalsIgnoreCase("Inactive")) ? false : true;
                                            // Here any value but Inactive counts as active. Active
                                            // devices with an empty active_topics array are
                                            // skipped silently.
                                            if(isActive){
                                                JSONArray jsonArray1 = device.getJSONArray("active_topics");
                                                if (jsonArray1.length() != 0) {
                                                    String topicName=jsonArray1.getJSONArray(0).getString(0);
                                                    // calSet is shared by every device. setAlarm works
                                                    // on clones, so one device's alarms do not change
                                                    // the time used for the next.
                                                    setAlarm(calSet, AlBeanSwitchesInner.get(j), topicName,nOnOff);
                                                }
                                            }
                                        }

                                        }


                                    }
                                    // every chosen device is handled (inactive ones get no alarm): back to the list
                                    progressBar.setVisibility(View.GONE);
                                    // The screen is replaced even when no chosen device got an
                                    // alarm.
                                    ScheduleFragment fragment = new ScheduleFragment();
                                    android.support.v4.app.FragmentManager fragmentManager = getFragmentManager();
                                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                    fragmentTransaction.replace(R.id.container, fragment);
                                    fragmentTransaction.commit();
                                }else {
                                    progressBar.setVisibility(View.GONE);
                                    Toast.makeText(getActivity(),"Try Again",Toast.LENGTH_SHORT).show();
                                }


                            } catch (JSONException e) {
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(getActivity(), "Server Error!!", Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }


                        } else {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(getActivity(), "Server Error!!", Toast.LENGTH_LONG).show();
                        }

                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        if (!isAdded()) {
                            return;
                        }

                        //On an authorization error log in again, otherwise show the error as toast
                        String sError=retrofitError.toString();
                        // Hidden before deciding, since getLogin shows it again for its own
                        // request.
                        progressBar.setVisibility(View.GONE);
                        if(sError.contains("Unauthorized") || sError.contains("401")){
                            // Passing nOnOff lets getLogin resume this same save once the new
                            // token is stored.
                            getLogin(nOnOff);

                        }else{
                            Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_LONG).show();
                        }


                    }
                }
        );
    }

    /**
     * Opens a picker that starts at the current hour and minute. The only caller passes false,
     * giving 12-hour mode.
     */
    private void openTimePickerDialog(boolean is24HourView) {
        Calendar calendar = Calendar.getInstance();

        timePickerDialog = new TimePickerDialog(
                getActivity(),
                onTimeSetListener,
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                is24HourView);
        timePickerDialog.setTitle("Set Alarm Time");

        timePickerDialog.show();
    }

    /**
     * Turns the picked hour and minute into the next moment that time occurs, stored in calSet.
     */
    TimePickerDialog.OnTimeSetListener onTimeSetListener
            = new TimePickerDialog.OnTimeSetListener() {

        @Override
        public void onTimeSet(TimePicker timePicker, int hour, int minute) {

            Calendar calNow = Calendar.getInstance();
            // Cloning the current time keeps today's date and time zone. Seconds and milliseconds
            // are zeroed so the alarm falls exactly on the minute.
            calSet = (Calendar) calNow.clone();
            calSet.set(Calendar.HOUR_OF_DAY, hour);
            calSet.set(Calendar.MINUTE, minute);
            calSet.set(Calendar.SECOND, 0);
            calSet.set(Calendar.MILLISECOND, 0);

            // A time equal to now also counts as passed. For example, picking 08:00 at 09:30 moves
            // calSet to 08:00 tomorrow.
            if (calSet.compareTo(calNow) <= 0) {
                //Today Set time passed, count to tomorrow
                calSet.add(Calendar.DATE, 1);
            }

            // The hour is not padded but the minute is, so 9 and 5 show as 9:05. This replaces the
            // placeholder text that the OK check looks for.
            tv_time.setText(hour+":"+String.format("%02d", minute));
        }
    };

    /**
     * Schedules and stores the alarms of one device, all aimed at AlarmReceiver. It is called once
     * per matched device, so a save with 2 devices and 3 days makes 6 alarms and 6 rows sharing
     * one groupcode.
     */
    private void setAlarm(Calendar targetCal,BeanSwitches beanSwitches,String topicName,int nOnOff) {
        Toast.makeText(getActivity(),beanSwitches.getDeviceId(),Toast.LENGTH_SHORT).show();
        alTopicListForAlarm.add(beanSwitches.getDeviceId());
        // The same intent, with no extras, serves every day. The alarms differ only by request
        // code, and the details of each are kept in the table rows.
        Intent intent = new Intent(getActivity(), AlarmReceiver.class);
        // Opens the app-private database under this name. The rawQuery below needs tblalarm to
        // exist already, since this code only reads from it and inserts into it.
        SQLiteDatabase mydatabase = getActivity().openOrCreateDatabase("printu", Context.MODE_PRIVATE, null);
        // Only the row count is used, to offset the request codes past the number of rows already
        // stored.
        Cursor cursor = mydatabase.rawQuery("SELECT * FROM tblalarm", null);
        // one alarm and one stored row per selected day of the week
        for(int i=0; i<alDays.size(); i++) {

            // The request code is the row count plus the day index. With 4 rows stored and two
            // days selected, codes 4 and 5 are used. With flags 0, a code that matches an existing
            // PendingIntent for this intent returns that one.
            pendingIntent = PendingIntent.getBroadcast(getActivity(), cursor.getCount() + i, intent, 0);
            AlarmManager alarmManager = (AlarmManager)getActivity(). getSystemService(Context.ALARM_SERVICE);
            // the next such day at the chosen time, from a copy of it, a week on if that moment has passed
            Calendar dayCal = (Calendar) targetCal.clone();
            // DAY_OF_WEEK moves the date within the same week. With calSet on a Wednesday, day 2
            // gives that week's Monday, which has passed, so seven days are added below.
            dayCal.set(Calendar.DAY_OF_WEEK, alDays.get(i));
            if (dayCal.compareTo(Calendar.getInstance()) <= 0) {
                dayCal.add(Calendar.DATE, 7);
            }
            // The placeholders let the schedule name hold any text, quotes included, without
            // breaking the statement.
            String SqlInsert= "INSERT INTO tblalarm (ide,topic,OnOff,day,hour,min,groupcode,givenname) VALUES(?,?,?,?,?,?,?,?);";
            // Every value is stored as a string: the command, the day number from 1 to 7, the hour
            // from 0 to 23 and the minute, then the shared timeStamp and the trimmed name.
            mydatabase.execSQL(SqlInsert, new Object[]{beanSwitches.getDeviceId(), topicName, String.valueOf(nOnOff),
                    String.valueOf(dayCal.get(Calendar.DAY_OF_WEEK)), String.valueOf(dayCal.get(Calendar.HOUR_OF_DAY)),
                    String.valueOf(dayCal.get(Calendar.MINUTE)), timeStamp, edt_schedule.getText().toString().trim()});
            // setExact fires once at that moment, and nothing in this method repeats it each week.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, dayCal.getTimeInMillis(), pendingIntent);
        }
        // Closed only after the loop, so the count read on the first day serves every day.
        cursor.close();
        mydatabase.close();
    }

    /**
     * Fills the dialog's grid with all devices. A tap toggles a device in AlBeanSwitchesInner and
     * rebuilds the chosen-device grid on the form.
     */
    public class AllDevicesAdapter extends RecyclerView.Adapter<AllDevicesAdapter.ViewHolder> {
        AlertDialog dialog;
        ArrayList<BeanSwitches> alDevices;



        public AllDevicesAdapter(AlertDialog dialog, ArrayList<BeanSwitches> alDevices) {
            this.dialog = dialog;
            this.alDevices= alDevices;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = getActivity().getLayoutInflater().inflate(R.layout.row_divice_select, parent, false);

            return new AllDevicesAdapter.ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final AllDevicesAdapter.ViewHolder holder, final int position) {

            BeanSwitches beanSwitches = alDevices.get(position);

            holder.tv_device_name.setText(beanSwitches.getDeviceName());

            // A tick shows for devices already chosen, so reopening the dialog keeps earlier picks
            // marked. contains finds them because the selection holds the same objects.
            if (AlBeanSwitchesInner.contains(alDevices.get(position))) {
                holder.tv_ok.setVisibility(View.VISIBLE);


            } else {
                holder.tv_ok.setVisibility(View.GONE);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The tick's visibility, not the list, decides the branch, so it has to match
                    // AlBeanSwitchesInner. onBindViewHolder sets it from the list.
                    if (holder.tv_ok.getVisibility() != View.GONE) {
                        holder.tv_ok.setVisibility(View.GONE);

                        // Removed by id rather than by object, stopping at the first match.
                        for (int i = 0; i < AlBeanSwitchesInner.size(); i++) {
                            if (AlBeanSwitchesInner.get(i).getDeviceId().equals( alDevices.get(position).getDeviceId())  ) {
                                AlBeanSwitchesInner.remove(i);
                                break;
                            }
                        }

                        // A new SelectDeviceAdapter is set each time so the form shows the new
                        // selection. After a removal the grid uses 3 columns.
                        gvDevices.setHasFixedSize(true);
                        mLayoutManager = new GridLayoutManager(getActivity(), 3);
                        gvDevices.setLayoutManager(mLayoutManager);
                        mAdapter = new SelectDeviceAdapter();
                        gvDevices.setAdapter(mAdapter);

                    } else {
                        holder.tv_ok.setVisibility(View.VISIBLE);
                        AlBeanSwitchesInner.add(alDevices.get(position));

                        gvDevices.setHasFixedSize(true);
                        // After an addition the grid uses 2 columns.
                        mLayoutManager = new GridLayoutManager(getActivity(), 2);
                        gvDevices.setLayoutManager(mLayoutManager);
                        mAdapter = new SelectDeviceAdapter();
                        gvDevices.setAdapter(mAdapter);
                    }


                }
            });


        }

        @Override
        public int getItemCount() {

            // A null list counts as having no rows.
            if (alDevices == null) {
                return 0;
            }
            return alDevices.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            TextView tv_device_name, tv_ok;
            ImageView iv_tick;
            LinearLayout lay_main;

            public ViewHolder(View v) {
                super(v);
                tv_device_name=v.findViewById(R.id.tv_device_name);
                lay_main=v.findViewById(R.id.lay_main);
                tv_ok=v.findViewById(R.id.tv_ok);


            }
        }
    }

    /**
     * Lists the chosen devices on the form itself by reading AlBeanSwitchesInner directly. Each
     * row has a delete button.
     */
    public class SelectDeviceAdapter extends RecyclerView.Adapter<SelectDeviceAdapter.DataObjectHolder> {


        @Override
        public DataObjectHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.add_textview, parent, false);
            DataObjectHolder dataObjectHolder = new DataObjectHolder(view);
            return dataObjectHolder;
        }

        @Override
        public void onBindViewHolder(final DataObjectHolder holder, final int position) {


            // Rows map one to one to positions in the selection list.
            holder.tv_add_device.setText( AlBeanSwitchesInner.get(position).getDeviceName());

            holder.iv_delete_device.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // This is the position captured when the row was bound. notifyDataSetChanged
                    // then rebinds every row, so the remaining rows get fresh positions for their
                    // next delete.
                    AlBeanSwitchesInner.remove(position);

                    notifyDataSetChanged();


                }
            });



        }

        @Override
        public int getItemCount() {

            return AlBeanSwitchesInner.size();
        }

        public class DataObjectHolder extends RecyclerView.ViewHolder {
            TextView tv_add_device,tv_device_topic;
            ImageView iv_delete_device;

            /**
             * tv_device_topic is looked up here, but onBindViewHolder sets only the name.
             */
            public DataObjectHolder(View itemView) {
                super(itemView);

                tv_add_device =  (TextView) itemView.findViewById(R.id.tv_add_device);
                tv_device_topic =  (TextView) itemView.findViewById(R.id.tv_device_topic);
                iv_delete_device =  (ImageView) itemView.findViewById(R.id.iv_delete_device);


            }
        }
    }

}

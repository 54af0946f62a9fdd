/*
 * Runs when an alarm fires. It looks up the tblschedule rows for the alarm held in
 * AlarmReceiver.al, and for each row with a non-empty command it sends that command, peripheral
 * and device id to the server through Retrofit with the session's bearer token. onCreate first
 * moves the service to the foreground with a silent notification on Android O and later. When the
 * server answers with a JSON body, the command is logged to tblnotify with the time captured in
 * onStartCommand. The notifications button on MainFragment is then shown if that screen is
 * visible.
 */
package com.app.grayhats.alarm_receiver_service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.view.View;

import com.app.grayhats.DomainUrl;
import com.app.grayhats.RegisterAPI;
import com.app.grayhats.UserSessionManager;
import com.app.grayhats.alarm.Alarm;
import com.app.grayhats.alarm.MainFragment;
import com.app.grayhats.alarm.StaticVariable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AlarmSoundService extends Service {
    UserSessionManager session;
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Set on every start and read later by the asynchronous callbacks, which log whatever value is
     * current when they run.
     */
    String time;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        session=new UserSessionManager(AlarmSoundService.this);

        Calendar cal = Calendar.getInstance();
        Date currentLocalTime = cal.getTime();

        time = currentLocalTime.toString();


        // The alarm comes from a static field on AlarmReceiver, not from the start intent.
        Alarm al=com.app.grayhats.alarm.AlarmReceiver.al;
        SQLiteDatabase mydatabase = openOrCreateDatabase("printu", MODE_PRIVATE, null);


        // Columns are read by index: 1 is the peripheral, 2 the command and 3 the device id, in
        // the order sendCommand expects. Rows with an empty command send nothing.
        Cursor cursor = mydatabase.rawQuery("SELECT * FROM tblschedule where alarmide= '" + al.getId()+ "'", null);
        if (cursor.getCount() == 0) {
        } else {
            while (cursor.moveToNext()) {
                if(cursor.getString(2).equals(""))
                {


                }
                else {
                    sendCommand(cursor.getString(3),cursor.getString(1),cursor.getString(2));
                }

            }
        }
        cursor.close();
        mydatabase.close();

        // Returns the base Service restart mode; the work itself continues in the Retrofit
        // callbacks after this returns.
        return super.onStartCommand(intent, flags, startId);
    }

    private void startServiceOreoCondition()
     {
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
          {
                    String NOTIFICATION_CHANNEL_ID = "Schedule";
                    String channelName = "Background Service";

                    // IMPORTANCE_NONE keeps the foreground notification on this channel from being
                    // shown to the user.
                    NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName,
                            NotificationManager.IMPORTANCE_NONE);
                    NotificationManager manager = (NotificationManager) getSystemService(
                            Context.NOTIFICATION_SERVICE);
                    manager.createNotificationChannel(chan);

                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
                            this, NOTIFICATION_CHANNEL_ID);

                    Notification notification = notificationBuilder
                            .setCategory(Notification.CATEGORY_SERVICE)

                            .setPriority(NotificationCompat.PRIORITY_MIN).build();
                    // The channel is created first because on O and later a notification must name
                    // an existing channel; 101 is a fixed id for this foreground notification.
                    startForeground(101, notification);
                    return;
                }


    }


    /**
     * Changes the day-of-week, the 12-hour HOUR field and the minute on the current date, leaving
     * seconds and milliseconds as they are. For example, MONDAY, 7, 30 gives 7:30 on this week's
     * Monday in the current AM or PM half.
     */
    public Calendar getCalendar(int dow, int hour, int minute){
        Calendar calendar = Calendar.getInstance();
        //set the time and day of week:
        calendar.set(Calendar.DAY_OF_WEEK, dow);
        calendar.set(Calendar.HOUR, hour);
        calendar.set(Calendar.MINUTE, minute);
        return calendar;
    }


    private void sendCommand(final String id, final String peripheral, final String command) {


        RestAdapter restAdapter=new RestAdapter.Builder().setEndpoint(DomainUrl.strDomain).build();
        RegisterAPI api=restAdapter.create(RegisterAPI.class);

        // The access token goes in as a bearer header, and the result arrives asynchronously in
        // success or failure.
        api.sendCommand("Bearer "+session.getAccessToken(),peripheral,command, id,new Callback<Response>() {
            @SuppressLint("RestrictedApi")
            @Override
            public void success(Response result, Response response) {

                BufferedReader reader=null;
                String output="";
                try{
                    // Only the first line of the body is read; an empty, "null" or unreadable body
                    // skips logging entirely.
                    reader=new BufferedReader(new InputStreamReader(result.getBody().in()));
                    output=reader.readLine();
                    reader.close();
                }catch (IOException e){
                    e.printStackTrace();
                }

                if(output!=null&&!output.equals("")&&!output.equals("null")) {

                    try {
                        // only logs the command when the response is valid JSON
                        new JSONObject(output);
                        SQLiteDatabase mydatabase = openOrCreateDatabase("printu", MODE_PRIVATE, null);
                        String onOff;
                        // A command of "1" is logged as ON and any other value as OFF.
                        if(command.equals("1")) {
                            onOff="ON";
                        } else
                            onOff="OFF";

                        mydatabase.execSQL("INSERT INTO tblnotify (topic,OnOff,deviceID,timeoftrigger) VALUES" +
                                "(?,?,?,?);",
                                new Object[]{peripheral, onOff, id, time});
                        mydatabase.close();
                        // The null check avoids unboxing a null Boolean. The button is touched
                        // only while MainFragment is between onStart and onPause.
                        if(StaticVariable.ifSchedultFragmentIsVisible!=null&&StaticVariable.ifSchedultFragmentIsVisible==true)
                        {
                            MainFragment.notifications.setVisibility(View.VISIBLE);
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }

            @Override
            public void failure(RetrofitError retrofitError) {


            }
        });
    }


    @Override
    public void onCreate() {
        super.onCreate();

        startServiceOreoCondition();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

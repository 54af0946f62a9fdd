package com.app.grayhats.alarm_receiver_service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.app.grayhats.DomainUrl;
import com.app.grayhats.RegisterAPI;
import com.app.grayhats.UserSessionManager;

import java.util.Calendar;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

// fired by the alarms of ScheduleActionFragment: sends the commands stored in tblalarm for this day and time
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The moment of firing is matched against the stored day, hour and minute. Monday 07:05
        // queries day=2, hour=7, min=5, so a delivery that slips into the next minute finds no
        // rows.
        Calendar now = Calendar.getInstance();
        SQLiteDatabase mydatabase = context.openOrCreateDatabase("printu", Context.MODE_PRIVATE, null);
        // rows hold the day of the week, the hour of the day and the minute the schedule was set for
        Cursor cursor = mydatabase.rawQuery("SELECT ide, topic, OnOff FROM tblalarm where day=? and hour=? and min=?",
                new String[]{String.valueOf(now.get(Calendar.DAY_OF_WEEK)), String.valueOf(now.get(Calendar.HOUR_OF_DAY)),
                        String.valueOf(now.get(Calendar.MINUTE))});

        RegisterAPI api = new RestAdapter.Builder().setEndpoint(DomainUrl.strDomain).build().create(RegisterAPI.class);
        // One token for every command of this firing.
        String token = "Bearer " + new UserSessionManager(context).getAccessToken();
        while (cursor.moveToNext()) {
            // The arguments go as topic, OnOff, ide, in that order; the answers are not looked at.
            api.sendCommand(token, cursor.getString(1), cursor.getString(2), cursor.getString(0), new Callback<Response>() {
                @Override
                public void success(Response response, Response response2) {
                }

                @Override
                public void failure(RetrofitError error) {
                }
            });
        }
        // Each row's strings are read before sendCommand returns, so the cursor can be closed
        // while the calls are still under way.
        cursor.close();
        mydatabase.close();
    }
}

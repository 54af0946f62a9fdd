/*
 * Shows the alarm list in a recycler view that switches to an empty view when there are no alarms,
 * and opens the add-alarm screen or the notification log from its two buttons. The list is filled
 * by LoadAlarmsService, whose completion broadcast reaches mReceiver and then onAlarmsLoaded.
 * onResume hides the log button when tblnotify has no rows. It also reads the shared
 * StaticVariable flags to decide whether to delete StaticVariable.alarm and finish the host
 * activity. The static notifications field is written here and read by AlarmSoundService to reveal
 * the button.
 */
package com.app.grayhats.alarm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.grayhats.R;

import java.util.ArrayList;

public final class MainFragment extends Fragment implements LoadAlarmsReceiver.OnAlarmsLoadedListener {
    private AlarmsAdapter mAdapter;
    private LoadAlarmsReceiver mReceiver;
    /**
     * Static and reassigned on every onCreateView, so other classes that read it reach the button
     * of the most recently inflated view.
     */
    public static FloatingActionButton notifications;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance so the same receiver object is registered in onStart
        // and unregistered in onStop.
        mReceiver = new LoadAlarmsReceiver(this);


    }



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);


        EmptyRecyclerView recyclerView = (EmptyRecyclerView) view.findViewById(R.id.recycler);
        mAdapter = new AlarmsAdapter();
        View emptyView = view.findViewById(R.id.empty_view);
        recyclerView.setEmptyView(emptyView);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext()));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        notifications = (FloatingActionButton) view.findViewById(R.id.notifications);

        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting these to false and 0 before opening the add screen arms the check in
                // onResume: if the user comes back with userGoesToSchedule still 0 and nothing
                // saved, StaticVariable.alarm is deleted.
                StaticVariable.hasSavedShedule = false;
                StaticVariable.userGoesToSchedule = 0;

                AlarmUtils.checkAlarmPermissions(getActivity());
                Intent addEditAlarmActivityIntent = AddEditAlarmActivity
                        .buildAddEditAlarmActivityIntent(getContext(), AddEditAlarmActivity.ADD_ALARM);
                startActivity(addEditAlarmActivityIntent);
            }
        });
        notifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                Intent notidication_log = new Intent(getActivity(),FragmentNotify.class);
                startActivity(notidication_log);
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Cleared again in onPause; AlarmSoundService checks this flag before it touches the
        // notifications button.
        StaticVariable.ifSchedultFragmentIsVisible=true;
        // Register to receive alarms load completed broadcast notifications
        IntentFilter intentFilter = new IntentFilter(LoadAlarmsService.ACTION_COMPLETE);
        // The receiver is registered before the service is launched, so the completion broadcast
        // cannot arrive while no receiver is listening.
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(mReceiver, intentFilter);
        // Start the load alarms service
        LoadAlarmsService.launchLoadAlarmsService(getContext());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregister for alarm load notifications
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
    }
    @Override
    public void onPause() {
        super.onPause();
        StaticVariable.ifSchedultFragmentIsVisible=false;
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onResume() {
        super.onResume();

        // Opens the shared "printu" database only to count tblnotify rows. Zero rows hides the
        // button. This method never shows it when rows exist, so it stays as the layout or
        // AlarmSoundService left it.
        SQLiteDatabase mydatabase = getActivity().openOrCreateDatabase("printu", Context.MODE_PRIVATE, null);
        Cursor cursor = mydatabase.rawQuery("SELECT * FROM tblnotify", null);
        if (cursor.getCount() == 0) {

            notifications.setVisibility(View.GONE);
        }
        cursor.close();
        mydatabase.close();
        // Trace: the fab sets 0/false, and the user returns without saving. The flags reset to
        // -1/false and the alarm is deleted. If exactly one row went away, the list reloads and
        // the host activity finishes. In any other state userGoesToSchedule just becomes -1, so
        // later resumes skip the delete.
        if (StaticVariable.userGoesToSchedule == 0 && StaticVariable.hasSavedShedule == false) {
            StaticVariable.userGoesToSchedule = -1;
            StaticVariable.hasSavedShedule = false;
            int rowAffected = DatabaseHelper.getInstance(getContext()).deleteAlarm(StaticVariable.alarm);
            if (rowAffected == 1) {
                LoadAlarmsService.launchLoadAlarmsService(getContext());
                getActivity().finish();
            }

        } else {
            StaticVariable.userGoesToSchedule = -1;
        }


    }

    @Override
    public void onAlarmsLoaded(ArrayList<Alarm> alarms) {
        // Called back by LoadAlarmsReceiver with the freshly loaded list, which replaces the
        // adapter's contents.
        mAdapter.setAlarms(alarms);



    }
}

/*
 * Reads tblalarm from the printu database each time the view is made, folds its rows into one
 * BeanSchedule per groupcode, and shows them through the inner adapter, which reads the fragment's
 * list directly. The add button swaps this fragment for ScheduleActionFragment on the back stack.
 * Coming back recreates the view, which reloads the list.
 */
package com.app.grayhats.bottomnavigation;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.grayhats.HomeActivity;
import com.app.grayhats.R;
import com.app.grayhats.beanlist.BeanSchedule;

import java.util.ArrayList;

// the saved schedules of tblalarm, one line a schedule, and the way to make a new one
public class ScheduleFragment extends Fragment {

    /**
     * Shared by the fragment and its adapter, and filled in onCreateView before the adapter is
     * attached.
     */
    ArrayList<BeanSchedule> alSchedules = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_schedule_list, container, false);
        // Writes through HomeActivity's static toolbar field, so that field must already point at
        // a view when this runs.
        HomeActivity.tv_toolbar.setText("Schedule");

        // Cleared first because the fragment object, and with it this list, outlives its view when
        // the view is rebuilt from the back stack.
        alSchedules.clear();
        SQLiteDatabase GrayHats = getActivity().openOrCreateDatabase("printu", Context.MODE_PRIVATE, null);
        // GROUP BY groupcode keeps one line per schedule; for each group, SQLite takes givenname,
        // hour and min from one of its rows.
        Cursor cursor = GrayHats.rawQuery("SELECT groupcode, givenname, hour, min FROM tblalarm GROUP BY groupcode ORDER BY id", null);
        while (cursor.moveToNext()) {
            // The minute is zero-padded but the hour is not, so hour 7 and min 5 show as "7:05". A
            // min that isn't numeric throws NumberFormatException here.
            alSchedules.add(new BeanSchedule(cursor.getString(0), cursor.getString(1),
                    cursor.getString(2) + ":" + String.format("%02d", Integer.parseInt(cursor.getString(3)))));
        }
        cursor.close();
        GrayHats.close();

        // The empty message is set once here; the list is not reloaded while this view is shown.
        view.findViewById(R.id.tv_empty).setVisibility(alSchedules.isEmpty() ? View.VISIBLE : View.GONE);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_schedule);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new ScheduleAdapter());

        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab_add_schedule);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.container, new ScheduleActionFragment());
                // addToBackStack lets Back bring this list back.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });
        return view;
    }

    /**
     * Declared as an inner, non-static class so that it can read the enclosing fragment's
     * alSchedules.
     */
    public class ScheduleAdapter extends RecyclerView.Adapter<ScheduleAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_schedule, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.tv_name.setText(alSchedules.get(position).getGroupName());
            holder.tv_time.setText(alSchedules.get(position).getTime());
        }

        @Override
        public int getItemCount() {
            return alSchedules.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tv_name, tv_time;

            public ViewHolder(View itemView) {
                super(itemView);
                tv_name = (TextView) itemView.findViewById(R.id.tv_name);
                tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            }
        }
    }
}

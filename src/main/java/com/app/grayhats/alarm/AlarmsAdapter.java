/*
 * Binds a list of Alarm objects to list rows. Each time is formatted by the device's 12- or
 * 24-hour setting, and each set of days becomes short weekday names. setAlarms replaces the whole
 * list and rebinds every row.
 */
package com.app.grayhats.alarm;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.grayhats.R;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;

// the rows of MainFragment's list: each alarm's time, name and days; a tap opens it for editing
public final class AlarmsAdapter extends RecyclerView.Adapter<AlarmsAdapter.ViewHolder> {

    /**
     * Starts empty, so getItemCount is 0 before setAlarms is first called.
     */
    private ArrayList<Alarm> mAlarms = new ArrayList<>();

    public void setAlarms(ArrayList<Alarm> alarms) {
        // Keeps the caller's list itself rather than a copy; notifyDataSetChanged then rebinds
        // every row.
        mAlarms = alarms;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_alarm, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Alarm alarm = mAlarms.get(position);
        final Context c = holder.itemView.getContext();

        // getTimeFormat follows the device's 12- or 24-hour setting.
        holder.tv_alarm_time.setText(DateFormat.getTimeFormat(c).format(alarm.getTime()));
        holder.tv_alarm_label.setText(alarm.getLabel());
        holder.tv_alarm_days.setText(daysText(c, alarm));

        // The listener is set on every bind because recycled rows are reused for other positions;
        // it captures the alarm of this position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent launchEditAlarmIntent = AddEditAlarmActivity
                        .buildAddEditAlarmActivityIntent(c, AddEditAlarmActivity.EDIT_ALARM);
                // Only the alarm's id travels in the intent, not the alarm object.
                launchEditAlarmIntent.putExtra(AddEditAlarmActivity.ALARM_ID_EXTRA, alarm.getId());
                c.startActivity(launchEditAlarmIntent);
            }
        });
    }

    /**
     * Builds e.g. "Mon Wed" for an alarm on Monday and Wednesday in an English locale. It walks
     * Calendar.SUNDAY (1) to SATURDAY (7), which match the indexes of getShortWeekdays, whose slot
     * 0 is empty.
     */
    private static String daysText(Context c, Alarm alarm) {
        String[] names = new DateFormatSymbols().getShortWeekdays();
        StringBuilder days = new StringBuilder();
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
            if (alarm.getDay(day)) {
                // A space goes before each name except the first.
                days.append(days.length() == 0 ? "" : " ").append(names[day]);
            }
        }
        // An alarm set for no day shows the alarm_no_days string instead of an empty line.
        return days.length() == 0 ? c.getString(R.string.alarm_no_days) : days.toString();
    }

    @Override
    public int getItemCount() {
        return mAlarms.size();
    }

    static final class ViewHolder extends RecyclerView.ViewHolder {

        final TextView tv_alarm_time, tv_alarm_label, tv_alarm_days;

        ViewHolder(View itemView) {
            super(itemView);
            tv_alarm_time = (TextView) itemView.findViewById(R.id.tv_alarm_time);
            tv_alarm_label = (TextView) itemView.findViewById(R.id.tv_alarm_label);
            tv_alarm_days = (TextView) itemView.findViewById(R.id.tv_alarm_days);
        }
    }
}

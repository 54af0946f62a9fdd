package com.app.grayhats.alarm;

import java.io.Serializable;

// a switch schedule: the time of day it fires at, the days of the week it fires on, and its name
public final class Alarm implements Serializable {

    private final long id;
    /**
     * Milliseconds since the epoch. Only its hour and minute are used when the alarm is set.
     */
    private long time;
    // bit (day - 1) is set for each Calendar.SUNDAY..Calendar.SATURDAY the alarm fires on
    private int days;
    private String label;

    /**
     * days is the bit set described above, e.g. 34 (bits 1 and 5) is MONDAY and FRIDAY.
     */
    public Alarm(long id, long time, int days, String label) {
        this.id = id;
        this.time = time;
        this.days = days;
        this.label = label;
    }

    public long getId() {
        return id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getDays() {
        return days;
    }

    /**
     * dayOfWeek is a Calendar constant from 1 (SUNDAY) to 7 (SATURDAY), e.g. WEDNESDAY (4) tests
     * bit 3, value 8.
     */
    public boolean getDay(int dayOfWeek) {
        return (days & (1 << (dayOfWeek - 1))) != 0;
    }

    public void setDay(int dayOfWeek, boolean isSet) {
        if (isSet) {
            days |= 1 << (dayOfWeek - 1);
        } else {
            days &= ~(1 << (dayOfWeek - 1));
        }
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}

/*
 * Process-wide mutable state: the current alarm and flags shared by the alarm screens and the
 * sound service.
 */
package com.app.grayhats.alarm;

public class StaticVariable {
    public static Alarm alarm;
    public static  int userGoesToSchedule = -1;
    public static  boolean hasSavedShedule;
    public static Boolean ifSchedultFragmentIsVisible = false;
    public static boolean userReturnsFromSchedule;
}

/*
 * Static helpers that convert dp to pixels and that read and write a TimePicker's hour and minute.
 * By the running SDK level they use the API 23 getters and setters or the older current-hour and
 * current-minute ones.
 */
package com.app.grayhats.alarm;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.os.Build;
import android.widget.TimePicker;

import java.util.Calendar;

public final class ViewUtils {

	private ViewUtils() {
		// Throwing here keeps the class from being instantiated even through reflection.
		throw new AssertionError();
	}

	public static float dpToPx(float dp) {
		// Uses the system display density; for example 16dp at density 2.0 gives 32px.
		float density = Resources.getSystem().getDisplayMetrics().density;
		return dp * density;
	}

	public static void setTimePickerTime(TimePicker timePicker, long timeInMillis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeInMillis);
		int minutes = calendar.get(Calendar.MINUTE);
		// HOUR_OF_DAY yields 0 to 23, the range the picker's hour setters take in both 12- and
		// 24-hour display.
		int hours = calendar.get(Calendar.HOUR_OF_DAY);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			timePicker.setMinute(minutes);
			timePicker.setHour(hours);
		} else {
			timePicker.setCurrentMinute(minutes);
			timePicker.setCurrentHour(hours);
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	public static int getTimePickerMinute(TimePicker timePicker) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
				timePicker.getMinute() :
				timePicker.getCurrentMinute();
	}

	@TargetApi(Build.VERSION_CODES.M)
	public static int getTimePickerHour(TimePicker timePicker) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
				timePicker.getHour() :
				timePicker.getCurrentHour();
	}
}

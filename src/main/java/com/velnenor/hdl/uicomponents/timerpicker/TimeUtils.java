/*
 * Helpers for the time picker: whether the device uses a 24-hour clock, and formatting an hour and
 * minute in the user's locale time format.
 */
package com.velnenor.hdl.uicomponents.timerpicker;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;

public class TimeUtils {

    public static boolean is24HourClock(Context context) {
        return DateFormat.is24HourFormat(context);
    }

    public static String formatTime(Context context, int currentHour, int currentMinute) {
        final Calendar c = Calendar.getInstance();
        // HOUR_OF_DAY is 0 to 23, so hour 13 and minute 5 give 1:05 PM on a 12-hour device.
        c.set(Calendar.HOUR_OF_DAY, currentHour);
        c.set(Calendar.MINUTE, currentMinute);
        return android.text.format.DateFormat.getTimeFormat(context).format(c.getTime());
    }
}

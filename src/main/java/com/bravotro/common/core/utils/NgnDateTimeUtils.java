/*
 * Formats and parses date strings and millisecond timestamps. It also detects a burst of rapid
 * clicks by keeping a sliding window of click times. The default formatter is a shared static, so
 * its use is locked on the object.
 */
package com.bravotro.common.core.utils;

import android.os.SystemClock;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class NgnDateTimeUtils {

    public static final String sYYMMDDHHMMSSDateFormat = "yyyy-MM-dd HH:mm:ss";
    /**
     * SimpleDateFormat keeps internal state, so callers of this shared instance lock on it, as now
     * and parseDate do.
     */
    public static final DateFormat sDefaultDateFormat = new SimpleDateFormat(sYYMMDDHHMMSSDateFormat);

    public static final String sHHMMSSDateFormat = "HH:mm:ss";


    public static boolean isSameDay(java.util.Date date1, java.util.Date date2) {
        // Compares day of month, month and year in the default time zone, ignoring the time of
        // day.
        return date1.getDate() == date2.getDate() &&
                date1.getMonth() == date2.getMonth() &&
                date1.getYear() == date2.getYear();
    }


    public static String now() {
        synchronized (sDefaultDateFormat) {
            return sDefaultDateFormat.format(Calendar.getInstance().getTime());
        }
    }

    public static String now(String format) {
        DateFormat formatter = new SimpleDateFormat(format);
        return formatter.format(Calendar.getInstance().getTime());
    }


    public static Date parseDate(String date) {
        return parseDate(date, null);
    }

    /**
     * Tries the given format first, then the default one. If the string is null or empty, or
     * neither format parses it, the current date is returned.
     */
    public static Date parseDate(String date, DateFormat format) {
        if (!NgnStringUtils.isNullOrEmpty(date)) {
            if (format != null) {
                try {
                    return format.parse(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            synchronized (sDefaultDateFormat) {
                try {
                    return sDefaultDateFormat.parse(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        return new Date();
    }


    public static String getTimeFromLong(Long timeLong, String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        String timeStr = null;
        timeStr = formatter.format(timeLong);
        return timeStr;
    }

    public static long getLongFromTime(String timeString, String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        Date date = new Date();
        try {
            // On a parse failure, date keeps its initial value, so the current time is returned.
            date = formatter.parse(timeString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        long timeStamp = date.getTime();
        return timeStamp;
    }

    //判断持续点击事件
    static int clickCountThreshold = 11;
    static long intervalMillis = 3000;
    /**
     * Holds the last N click times, oldest first. Its length sets how many clicks make a burst.
     */
    static long[] clickTimestamps = new long[clickCountThreshold];
    private static onCountClickListener clickListener;

    public interface onCountClickListener {
        void onSuccess(int count);
    }

    public static void continuousClick(int count, long intervalMillis, onCountClickListener listener) {
        clickListener = listener;
        clickCountThreshold = count;
        NgnDateTimeUtils.intervalMillis = intervalMillis;

        // Shifts the window left by one, dropping the oldest time, so the newest goes in the last
        // slot.
        System.arraycopy(clickTimestamps, 1, clickTimestamps, 0, clickTimestamps.length - 1);
        clickTimestamps[clickTimestamps.length - 1] = SystemClock.uptimeMillis();
        // Fires when the oldest of the N recorded clicks falls within intervalMillis of now. For
        // example, with 11 slots and 3000 ms, the 11th click inside 3 s triggers.
        if (clickTimestamps[0] >= (SystemClock.uptimeMillis() - NgnDateTimeUtils.intervalMillis)) {
            // A new count only resizes the window here, after a trigger. The fresh zero-filled
            // array also makes the next burst start counting from scratch.
            clickTimestamps = new long[clickCountThreshold];
            if (clickListener != null) {
                clickListener.onSuccess(clickCountThreshold);
            }
        }
    }
}

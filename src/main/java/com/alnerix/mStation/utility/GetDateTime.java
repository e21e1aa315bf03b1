/*
 * Formats the device clock in its default time zone. Every method except getNumberDay goes through
 * format, which takes a fresh Calendar, shifts it by whole days and applies the pattern.
 */
package com.alnerix.mStation.utility;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The current date and time as the text formats the screens parse and store.
 */
public class GetDateTime {

    /** Date and time, "dd-MM-yyyyHH:mm:ss". */
    public static String getDate() {
        return format("dd-MM-yyyyHH:mm:ss", 0);
    }

    /** Today, "dd-MM-yyyy". */
    public static String getDateOnly() {
        return format("dd-MM-yyyy", 0);
    }

    /** Today, "dd/MM/yyyy". */
    public static String getDateOnlyFormat() {
        return format("dd/MM/yyyy", 0);
    }

    /** Yesterday, "dd/MM/yyyy". */
    public static String getDateOnlyYesterday() {
        return format("dd/MM/yyyy", -1);
    }

    /** 30 days ago, "dd/MM/yyyy". */
    public static String getDateOnly30Days() {
        return format("dd/MM/yyyy", -30);
    }

    /** The day of the year (1-366), kept to run a task once a day. */
    public static String getNumberDay() {
        return String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
    }

    /** Time of day, "HH:mm:ss". */
    public static String getTime() {
        return format("HH:mm:ss", 0);
    }

    private static String format(String pattern, int addDays) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.add rolls across month and year boundaries, so subtracting 30 days from the
        // last day of a 31-day month gives the first of that month; addDays 0 leaves the current
        // time unchanged.
        calendar.add(Calendar.DAY_OF_MONTH, addDays);
        return new SimpleDateFormat(pattern).format(calendar.getTime());
    }
}

/*
 * Converts between epoch milliseconds, calendar dates and an "int time" that packs a clock time as
 * hours*100+minutes, so 1430 means 14:30. Most methods are pure arithmetic on that packing. The
 * millisecond conversions go through SimpleDateFormat or Calendar and so depend on the device's
 * default time zone. Only the text output of getTime and format uses the locale held here, which
 * setDefaultLocale replaces.
 */
package com.melnoren.android.API.Utils;

import android.support.annotation.NonNull;
import android.util.Log;

import com.melnoren.android.API.CPAAPIConstants;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public abstract class DateTimeFormatter implements CPAAPIConstants {
    private static final String LOG_TAG = "DateTimeFormatter";
    public static final String DATE_FORMAT = "dd.MM.yyyy";
    public static final String INT_TIME_FORMAT = "HHmm";
    public static final String TIME_FORMAT = "%d:%02d";
    public static final String DATE_TEXT_FORMAT = "dd LLL, yyyy";

    /**
     * Captured once when the class loads, so a later change to the system locale is not seen
     * unless setDefaultLocale is called.
     */
    private static Locale defaultLocale = Locale.getDefault();

    public static void setDefaultLocale(Locale l) {
        // A null argument keeps the current locale rather than clearing it.
        if (l != null) {
            defaultLocale = l;
        }
    }

    public static String getTime(int intTime) {
        // Hours are not padded but minutes are, so 930 gives "9:30" and 1405 gives "14:05".
        return String.format(defaultLocale, TIME_FORMAT, intTime / 100, intTime % 100);
    }

    public static int getHours(int intTime) {
        return intTime / 100;
    }

    public static int getMinutes(int intTime) {
        return intTime % 100;
    }

    public static int intTimeInMinutes(int intTime) {
        // Example: 1430 gives 14*60+30 = 870 minutes since midnight.
        return intTime / 100 * 60 + intTime % 100;
    }

    /**
     * Returns the difference i2 minus i1 in fractional hours. Example: 900 to 1030 gives dm=30,
     * hs=1, result 1.5. Example: 930 to 1000 gives dm=-30, hs=1+0, result 1-0.5 = 0.5.
     */
    public static float compareIntTimes(int i1, int i2) {
        int h1 = i1 / 100;
        int h2 = i2 / 100;
        int m1 = i1 % 100;
        int m2 = i2 % 100;
        int dm = m2 - m1;
        int hs = ((h2 - h1) % 24) + (dm / 60);
        float result = hs + ((dm % 60) / 60f);
        Log.i(LOG_TAG, "Comparing " + i1 + " with " + i2 + " result " + result);
        return result;
    }

    public static int getIntTime(long timeMills) {
        // No locale is passed, so the device default format locale and time zone decide the
        // digits.
        SimpleDateFormat dateFormat = new SimpleDateFormat(INT_TIME_FORMAT);
        String date = dateFormat.format(timeMills);
        int intDate;
        try {
            // A leading zero is dropped by parsing, so "0930" becomes 930. Any parse failure
            // yields 0, which is also midnight.
            intDate = Integer.valueOf(date);
        } catch (Exception e) {
            intDate = 0;
        }
        Log.i(LOG_TAG, "Converting from " + date + " into " + intDate);
        return intDate;
    }

    public static int getIntTime(int timeMinutes) {
        // Inverse of intTimeInMinutes: 870 gives 14*100+30 = 1430.
        return (timeMinutes / 60) * 100 + timeMinutes % 60;
    }

    public static int getIntTime(String formattedString) {
        // Accepts "14:30" or "1430" with surrounding spaces. Any other non-digit throws
        // NumberFormatException.
        return Integer.parseInt(formattedString.trim().replace(":", ""));
    }

    public static int getIntDate(long timeMillis) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        String stringDate = dateFormat.format(timeMillis);
        // The result packs the date as year*10000+month*100+day, so date ints sort
        // chronologically.
        return Integer.valueOf(stringDate.trim());
    }

    public static long getMillis(int date) {
        int year = date / 10000;
        int month = (date % 10000) / 100;
        int day = date % 100;
        Calendar c = Calendar.getInstance();
        // Calendar months are zero-based, hence month-1. The hour, minute and seconds fields keep
        // the current time from getInstance, so the result is not midnight of that day.
        c.set(year, month - 1, day);
        return c.getTimeInMillis();
    }

    public static String format(@NonNull String format, long timeMillis) {
        // Unlike getIntTime and getIntDate, this uses the locale set through setDefaultLocale,
        // which affects month names such as those from DATE_TEXT_FORMAT.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, defaultLocale);
        return dateFormat.format(timeMillis);
    }
}

/*
 * Turns Date values into display strings, either with a fixed SimpleDateFormat pattern or as
 * labels relative to the current clock for comments, messages and publish times. The relative
 * methods compare local calendar days. Each epoch-millisecond value is shifted by that Date's own
 * time-zone offset before integer division by MS_PER_DAY, so a day boundary falls at local
 * midnight. A new formatter is built on every call, so no formatter state is shared between calls
 * or threads. Localized words such as yesterday come from the Context's string resources.
 */
package com.zalbera.isharent.util;

import android.content.Context;

import com.zalbera.isharent.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {
    /**
     * 86,400,000 still fits in an int; these constants divide long millisecond differences, so
     * results are whole days, hours or minutes truncated toward zero.
     */
    private final static int MS_PER_DAY = 1000 * 3600 * 24;
    private final static int MS_PER_HOUR = 1000 * 3600;
    private final static int MS_PER_MINUTE = 1000 * 60;

    /**
     * Full stamp to the second on a 24-hour clock, rendered in the default time zone.
     */
    public static String formatDateAsParam(Date inDate) {
        SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return ft.format(inDate);
    }

    public static String formatDate(Date inDate) {
        SimpleDateFormat ft = new SimpleDateFormat("yyyy.MM.dd");
        return ft.format(inDate);
    }

    public static String formatTime(Date inTime) {
        SimpleDateFormat ft = new SimpleDateFormat("HH:mm");
        return ft.format(inTime);
    }

    public static String formatDateAndTimeAsLabel(Date inTime) {
        SimpleDateFormat ft = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        return ft.format(inTime);
    }

    /**
     * Same label as above without the year; the caller chooses which one to use.
     */
    public static String formatDateAndTimeInSameYearAsLabel(Date inTime) {
        SimpleDateFormat ft = new SimpleDateFormat("MM月dd日 HH:mm");
        return ft.format(inTime);
    }

    public static String formatCommentTime(Context context, Date inTime) {
        Date nowTime = Calendar.getInstance().getTime();
        // getTimezoneOffset is minutes west of UTC, so at UTC+8 it is -480 and the subtraction
        // adds 8 hours; at 01:00 local, an inTime of 23:00 the evening before gives day numbers
        // one apart, so dateDiff is 1 although only two hours passed.
        int dateDiff = (int) (((nowTime.getTime() - nowTime.getTimezoneOffset() * 60 * 1000) / MS_PER_DAY) -
                ((inTime.getTime() - inTime.getTimezoneOffset() * 60 * 1000) / MS_PER_DAY));
        String parsedTime = "";
        // 0 shows only the time and 1 prefixes the yesterday string; any other value, including
        // negative ones for future times, shows month.day and time.
        if (dateDiff == 0) {
            parsedTime = new SimpleDateFormat("HH:mm").format(inTime);
        } else if (dateDiff == 1) {
            parsedTime = context.getString(R.string.yesterday) + " " + new SimpleDateFormat("HH:mm").format(inTime);
        } else {
            parsedTime = new SimpleDateFormat("MM.dd HH:mm").format(inTime);
        }
        return parsedTime;
    }

    /**
     * Applies the same day buckets and patterns as formatCommentTime, so both return the same text
     * for the same inputs.
     */
    public static String formatMessageTime(Context context, Date inTime) {
        Date nowTime = Calendar.getInstance().getTime();
        int dateDiff = (int) (((nowTime.getTime() - nowTime.getTimezoneOffset() * 60 * 1000) / MS_PER_DAY) -
                ((inTime.getTime() - inTime.getTimezoneOffset() * 60 * 1000) / MS_PER_DAY));
        String parsedTime = "";
        if (dateDiff == 0) {
            parsedTime = new SimpleDateFormat("HH:mm").format(inTime);
        } else if (dateDiff == 1) {
            parsedTime = context.getString(R.string.yesterday) + " " + new SimpleDateFormat("HH:mm").format(inTime);
        } else {
            parsedTime = new SimpleDateFormat("MM.dd HH:mm").format(inTime);
        }
        return parsedTime;
    }

    /**
     * Return the time display value by inTime, the format like below
     * 1. Current: less than two minutes ago, or not in the past
     * 2. xx minutes before: in an hour, same day
     * 3. xx hours before: earlier the same day
     * 4. Yesterday: the previous calendar day
     * 5. xx days before: up to 30 days
     * 6. xx months before: more than 30 days, counted in 30-day months
     * 7. xx years before: 12 or more such months
     */
    public static String formatPublishTime(Context context, Date inTime) {
        Date nowTime = Calendar.getInstance().getTime();
        String parsedTime = "";
        // Only a strictly positive elapsed time reaches the buckets; an inTime equal to or after
        // now goes to the else branch and reads as currently.
        if ((nowTime.getTime() - inTime.getTime()) > 0) {
            int dateDiff = (int) (((nowTime.getTime() - nowTime.getTimezoneOffset() * 60 * 1000) / MS_PER_DAY) -
                    ((inTime.getTime() - inTime.getTimezoneOffset() * 60 * 1000) / MS_PER_DAY));

            if (dateDiff == 0) {
                // Counts elapsed whole hours, not calendar hours, within the same local day; 1 h
                // 59 min gives 1.
                int hourDiff = (int) (((nowTime.getTime() - inTime.getTime()) / MS_PER_HOUR));
                if (hourDiff == 0) {
                    int minuteDiff = (int) (((nowTime.getTime() - inTime.getTime()) / MS_PER_MINUTE));
                    // Anything under two minutes counts: 90 s gives 1 and reads currently, while
                    // 150 s gives 2 and is shown as two minutes.
                    if (minuteDiff <= 1) {
                        parsedTime = context.getString(R.string.currently);
                    } else {
                        parsedTime = String.format(context.getString(R.string.several_minutes_before), minuteDiff);
                    }
                } else {
                    parsedTime = String.format(context.getString(R.string.several_hours_before), hourDiff);
                }
            } else if (dateDiff == 1) {
                parsedTime = context.getString(R.string.yesterday);
            } else if (dateDiff > 30) {
                // Months are fixed 30-day blocks and years are 12 of them, both truncated: 31 days
                // gives 1 month, 359 days gives 11 months, and 360 days gives monthDiff 12 and so
                // 1 year; exactly 30 days stays in the days branch.
                int monthDiff = dateDiff / 30;
                if (monthDiff >= 12) {
                    int yearDiff = monthDiff / 12;
                    parsedTime = String.format(context.getString(R.string.several_years_before), yearDiff);
                } else {
                    parsedTime = String.format(context.getString(R.string.several_months_before), monthDiff);
                }
            } else {
                // Reached for dateDiff 2 through 30.
                parsedTime = String.format(context.getString(R.string.several_days_before), dateDiff);
            }

        } else {
            parsedTime = context.getString(R.string.currently);
        }
        return parsedTime;
    }

    /**
     * Both ends use the yyyy.MM.dd pattern, joined by a spaced hyphen.
     */
    public static String buildDatePeriodValue(Date startDate, Date endDate ){
        return formatDate(startDate)+" - "+formatDate(endDate);
    }

}

package com.zalbera.isharent.util;

import android.content.Context;

import com.zalbera.isharent.R;

/**
 * Rent durations are stored and sent as whole days. This maps the choices of R.array.rent_days to
 * day counts and turns a day count back into a label in the largest whole unit.
 */
public class RentTimeHelper {
    private static final int DAYS_PER_WEEK = 7;
    private static final int DAYS_PER_MONTH = 30;

    /**
     * Day count of each entry of R.array.rent_days, in the same order: 1 day, 3 days, 1 week,
     * 2 weeks, 1 month, 2 months, 3 months. The array's labels must read the same as
     * formatRentTime gives for these counts.
     */
    private static final int[] RENT_DAYS = {1, 3, 7, 14, 30, 60, 90};

    private RentTimeHelper() {
    }

    /**
     * Day count of the R.array.rent_days entry at the given position. Positions outside the
     * array are clamped to the first or last entry.
     */
    public static int getMaxRentDays(int which) {
        if (which < 0) {
            which = 0;
        } else if (which >= RENT_DAYS.length) {
            which = RENT_DAYS.length - 1;
        }
        return RENT_DAYS[which];
    }

    /**
     * Label for a day count in the largest unit that divides it: 60 gives "2个月", 14 gives "2周",
     * 10 gives "10天". Months count as 30 days. Null or a count below 1 gives "".
     */
    public static String formatRentTime(Context context, Number days) {
        if (days == null || days.intValue() <= 0) {
            return "";
        }
        int value = days.intValue();
        if (value % DAYS_PER_MONTH == 0) {
            return context.getString(R.string.rent_time_months, value / DAYS_PER_MONTH);
        } else if (value % DAYS_PER_WEEK == 0) {
            return context.getString(R.string.rent_time_weeks, value / DAYS_PER_WEEK);
        }
        return context.getString(R.string.rent_time_days, value);
    }
}

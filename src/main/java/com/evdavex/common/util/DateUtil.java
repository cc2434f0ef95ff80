/*
 * Formats dates and times with fixed patterns in the US locale. It also compares "-" or ":"
 * separated strings part by part as integers, optionally counting only the leading year, month or
 * day parts. isBefore and isAfter share one compare and differ only in the sign they test.
 */
package com.evdavex.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates and times as the picker writes them: "yyyy-MM-dd" and "HH:mm".
 */
public final class DateUtil {

    private DateUtil() {
    }

    /** The date of the given time as "yyyy-MM-dd". */
    public static String formatDate(long millis) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe; the
        // result uses the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(millis));
    }

    /** The current time as "HH:mm". */
    public static String currentTime() {
        return new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
    }

    /**
     * True when the value comes strictly before the bound. Both are "-" or ":" separated numbers
     * ("2020-03-15", "2020-03", "08:30"); fields ("year", "month", "day") limits the comparison
     * to that many leading parts, any other fields value compares all parts.
     */
    public static boolean isBefore(String value, String bound, String fields) {
        return compare(value, bound, fields) < 0;
    }

    /** True when the value comes strictly after the bound, as in {@link #isBefore}. */
    public static boolean isAfter(String value, String bound, String fields) {
        return compare(value, bound, fields) > 0;
    }

    private static int compare(String value, String bound, String fields) {
        String[] a = value.split("[-:]");
        String[] b = bound.split("[-:]");
        // Only parts that both strings have are compared, so "2020-03" against "2020-03-15"
        // compares two parts and counts as equal.
        int count = Math.min(a.length, b.length);
        if ("year".equals(fields)) {
            count = Math.min(count, 1);
        } else if ("month".equals(fields)) {
            count = Math.min(count, 2);
        } else if ("day".equals(fields)) {
            count = Math.min(count, 3);
        }
        // With fields "month", "2020-03-15" against "2020-04-01" compares 2020 = 2020, then 3 < 4,
        // and returns -1 before the day is looked at.
        for (int i = 0; i < count; i++) {
            // trim allows spaces around a part; a part that is not an integer throws
            // NumberFormatException to the caller.
            int c = Integer.compare(Integer.parseInt(a[i].trim()), Integer.parseInt(b[i].trim()));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }
}

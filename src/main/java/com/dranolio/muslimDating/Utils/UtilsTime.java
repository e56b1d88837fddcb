package com.dranolio.muslimDating.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UtilsTime {

    /**
     * Time of day of a message, e.g. "14:05".
     */
    public static String getTime(long timestamp) {
        // 24-hour clock in the device's time zone.
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(timestamp));
    }

    /**
     * One id per calendar day in the local time zone, e.g. 20240131, so that every message of
     * that day goes under the same sticky header.
     */
    public static long getDateAsHeaderId(long timestamp) {
        // Locale.US keeps the digits ASCII, so parseLong cannot fail on locales that use other
        // digits.
        return Long.parseLong(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(timestamp)));
    }
}

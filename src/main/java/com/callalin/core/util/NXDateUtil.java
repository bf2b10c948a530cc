package com.callalin.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date and time zone texts.
 */
public class NXDateUtil {

    /**
     * The UTC offset of the device's time zone now, e.g. "+09:00".
     */
    public static String getCurrentTimeZoneOffset() {
        // The offset at this instant, so daylight saving is counted. 32,400,000 ms is 540 minutes.
        int offsetMinutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        char sign = offsetMinutes < 0 ? '-' : '+';
        // The sign is taken first so the division below works on a positive count. -210 minutes
        // gives "-03:30".
        offsetMinutes = Math.abs(offsetMinutes);
        return String.format(Locale.ENGLISH, "%c%02d:%02d", sign, offsetMinutes / 60, offsetMinutes % 60);
    }

    public static String getCurrentTimeFormat(String pattern) {
        // A new format on every call, since SimpleDateFormat is not thread-safe. The English
        // locale keeps the digits ASCII.
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date());
    }
}

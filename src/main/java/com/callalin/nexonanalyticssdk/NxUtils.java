/*
 * Static helpers used across the package: JSON conversion through one shared Gson, formatting and
 * parsing of UTC times, filling placeholders in serialized log JSON, quiet closing, and reading
 * device identifiers and a local IPv4 address. Both date formatters and the Gson instance are
 * shared statics.
 */
package com.callalin.nexonanalyticssdk;

import android.content.Context;
import android.provider.Settings;

import com.google.gson.Gson;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/*package*/ class NxUtils {

    private static final String NX_LOG_TIME_RFC3339_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private static final String NX_LOG_TIME_DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";

    /**
     * SimpleDateFormat is not thread-safe and both instances are shared statics. Both are in UTC:
     * the RFC3339 pattern's literal Z says so, and the server's sync time is UTC wall-clock text.
     */
    private static SimpleDateFormat dateRFC3339Format = new SimpleDateFormat(NX_LOG_TIME_RFC3339_PATTERN, Locale.getDefault());
    private static SimpleDateFormat dateDefaultFormat = new SimpleDateFormat(NX_LOG_TIME_DEFAULT_PATTERN);

    static {
        dateRFC3339Format.setTimeZone(TimeZone.getTimeZone("UTC"));
        dateDefaultFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Public and shared; `convertMapToString` is synchronized on the class, while `fromJson` uses
     * the same instance without locking.
     */
    public static Gson gson = new Gson();

    public static synchronized String convertMapToString(final Map<String, Object> log) {
        return gson.toJson(log);
    }

    /**
     * Expects both placeholders to sit at or after `offset`; the 24-character date placeholder is
     * replaced by formatted UTC text of equal length for four-digit years, and "XXXXX" by "true"
     * (one shorter) or "false" (same length), so text after it may shift by one character.
     */
    public static StringBuilder completeLog(StringBuilder json, int offset, long currentTime, int timeSync) {
        int startPosOfDate = json.indexOf("YYYY-MM-DDTHH:MM:SS.SSSZ", offset);
        int endPosOfDate = startPosOfDate + "YYYY-MM-DDTHH:MM:SS.SSSZ".length();
        String strDate = convertToStringTime(currentTime);
        json.replace(startPosOfDate, endPosOfDate, strDate);

        int startPosOfTimeSync = json.indexOf("XXXXX", offset);
        int endPosOfTimeSync = startPosOfTimeSync + "XXXXX".length();
        // Only exactly 1 counts as synced; 0, -1 or any other value writes "false".
        json.replace(startPosOfTimeSync, endPosOfTimeSync,(timeSync == 1) ? "true":"false");

        return json;
    }

    public static String convertToStringTime(long currentTime) {
        // The long is formatted as epoch milliseconds in UTC with a literal trailing Z.
        return dateRFC3339Format.format(currentTime);
    }

    public static Map<String, Object> fromJson(final String json) {
        // Parsed into an untyped Map, so Gson returns JSON numbers as Double and nested objects as
        // maps.
        return gson.fromJson(json, Map.class);
    }

    /**
     * Reads "yyyy-MM-dd HH:mm:ss.SSS" text as UTC wall-clock time and returns epoch milliseconds.
     */
    public static long convertToLongSyncTime(String time) {
        Date parsedTime = null;
        try {
            parsedTime = dateDefaultFormat.parse(time);
        } catch (ParseException e) {
            NxLogcat.e("convertToLongSyncTime : " + e.getMessage());
        }
        return parsedTime.getTime();
    }

    /**
     * A null argument is ignored, and an IOException is logged instead of rethrown.
     */
    public static void close(final Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                NxLogcat.e("close : " + e.getMessage());
            }
        }
    }

    public static String generateUUID() {
        // Random version-4 UUID in upper-case hex with hyphens, 36 characters.
        return UUID.randomUUID().toString().toUpperCase();
    }

    public static String loadMachineId(Context context) {
        // A device without ANDROID_ID gives null, and its logs go without uuid2.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? null : androidId.toUpperCase();
    }

    /**
     * Returns the first non-loopback address in interface enumeration order whose text has no
     * colon (IPv6 text always contains one), or null when none is found or the interfaces cannot
     * be listed.
     */
    public static String loadLocalIpV4Address() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        boolean isIPv4 = sAddr.indexOf(':') < 0;

                        if (isIPv4)
                            return sAddr;
                    }
                }
            }
        } catch (SocketException se) {
            NxLogcat.e("loadLocalIpV4Address : " + se.getMessage());
        }

        return null;
    }
}

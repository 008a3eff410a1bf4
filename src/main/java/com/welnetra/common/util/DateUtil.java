/*
 * Formats and parses dates and durations. formatTime and parseTime reuse a per-thread
 * SimpleDateFormat from getDateFormat, which is rebuilt only when the requested pattern differs
 * from the cached one, since a SimpleDateFormat carries mutable state. parseWith reports a parse
 * error as -1 instead of throwing.
 */
package com.welnetra.common.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Utilities for dealing with dates
 * Date, Time, and Duration utilities
 */
public class DateUtil {

    // Caches formatters in ThreadLocal storage
    private static final ThreadLocal< SimpleDateFormat > formatCache =
            new ThreadLocal< SimpleDateFormat >();


    public static String formatDuration(int duration) {
        StringBuilder durFormat = new StringBuilder();

        // Splits a count of seconds into hours, minutes and seconds; 3725 gives 1, 2 and 5 and
        // formats as "01:02:05", and hours above 99 print all their digits.
        final int hour = duration / 3600;
        duration %= 3600;
        final int minute = duration / 60;
        duration %= 60;
        final int second = duration;

        if (hour < 10) durFormat.append('0');
        durFormat.append(hour);
        durFormat.append(':');

        if (minute < 10)  durFormat.append('0');
        durFormat.append(minute);
        durFormat.append(':');

        if (second < 10)  durFormat.append('0');
        durFormat.append(second);

        return durFormat.toString();
    }


    public static SimpleDateFormat getDateFormat(String format) {
        // Get cached DateFormat for this thread
        SimpleDateFormat fmt = formatCache.get();
        // A null format reuses whatever pattern is cached; with nothing cached, it reaches new
        // SimpleDateFormat(null), which throws.
        if (fmt == null || (format != null && !format.equals(fmt.toPattern()))) {
            // Create new cached DateFormat
            fmt = new SimpleDateFormat(format, Locale.getDefault());
            formatCache.set(fmt);
        }
        return fmt;
    }


    public static long toTimestampInZone(long timestamp, String fromZone) {

        // Renders the instant as wall-clock text in fromZone, then reads that same text as
        // GMT+08:00, so the result shifts by the offset difference; for fromZone "GMT" it comes
        // out eight hours earlier, and milliseconds are lost to the seconds-only pattern.
        SimpleDateFormat ssf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
        ssf.setTimeZone(TimeZone.getTimeZone(fromZone));
        String date = ssf.format(new Date(timestamp));

        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));

        long toTime = parseWith(date, sf);

        return toTime;
    }

    public static String formatTime(long time, String format) {
        return formatWith(time, getDateFormat(format));
    }

    public static String formatWith(long time, DateFormat fmt) {
        return fmt.format(new Date(time));
    }

    public static long parseTime(String date, String fmt) {
        return parseWith(date, getDateFormat(fmt));
    }

    public static long parseWith(String s, DateFormat fmt) {
        try {
            return fmt.parse(s).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // -1 means the parse failed; it is also the timestamp of one millisecond before the epoch.
        return -1;
    }

    public static String formatSeconds(String seconds) {
        if (seconds == null || seconds.isEmpty()|| seconds.equals("null")) {
            return "";
        }
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // seconds is a Unix time in seconds, and appending "000" turns it into milliseconds ("1"
        // becomes 1000); non-numeric text makes Long.valueOf throw, and the output uses the
        // default time zone.
        String format = sf.format(new Date(Long.valueOf(seconds + "000")));
        return format;
    }
}

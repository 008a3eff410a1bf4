package com.norbenia.projectframe.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates and times in the default time zone.
 * <ul>
 * <li>Server times ("create_time", record start/end) are epoch seconds; a time given as a
 * number is read as seconds below 10^11 and as milliseconds from there on.</li>
 * <li>Date text is "yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss" (also "yyyy-MM-dd HH:mm", "yyyy/MM/dd",
 * "yyyyMMdd"); times past the end of a field roll over ("24:00:00" is the next midnight).</li>
 * <li>"timestamp" methods answer epoch seconds; parse/parseTime/toTimeMillis answer
 * milliseconds.</li>
 * </ul>
 */
public class DateUtils {

    public static final String DATE = "yyyy-MM-dd";
    public static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    private static final String[] TEXT_PATTERNS = {
            DATE_TIME, "yyyy-MM-dd HH:mm", DATE, "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd", "yyyyMMddHHmmss", "yyyyMMdd"
    };

    // region reading times
    /** Milliseconds of a time given as epoch seconds or milliseconds (see class note). */
    public static long toMillis(long time) {
        return Math.abs(time) < 100000000000L ? time * 1000 : time;
    }

    /**
     * Milliseconds of a time given as a number (seconds or ms) or as date text; -1 when it
     * cannot be read.
     */
    public static long toMillis(String time) {
        if (time == null) return -1;
        String text = time.trim();
        if (text.isEmpty()) return -1;
        if (text.matches("-?\\d{1,13}(\\.\\d+)?") && !text.matches("\\d{8}|\\d{14}")) {
            return toMillis((long) Double.parseDouble(text));
        }
        for (String pattern : TEXT_PATTERNS) {
            long millis = parse(text, pattern);
            if (millis != -1) return millis;
        }
        return -1;
    }

    /** Milliseconds of text read with pattern (lenient), -1 when it does not match. */
    public static long parse(String text, String pattern) {
        if (text == null) return -1;
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
            format.setLenient(true);
            return format.parse(text.trim()).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    public static long parseTime(String text, String pattern) {
        return parse(text, pattern);
    }

    public static long toTimeMillis(String text, String pattern) {
        return parse(text, pattern);
    }

    /** Epoch seconds of date text (see class note); -1 when it cannot be read. */
    public static long parseDateTime(String text) {
        long millis = toMillis(text);
        return millis == -1 ? -1 : millis / 1000;
    }

    public static long parseDate(String text) {
        return parseDateTime(text);
    }

    public static long parseToTimestamp(String text) {
        return parseDateTime(text);
    }

    public static long toTimestamp(String text) {
        return parseDateTime(text);
    }

    public static long dateToTimestamp(String text) {
        return parseDateTime(text);
    }
    // endregion

    // region formatting
    /** The time (epoch seconds or ms) written with pattern. */
    public static String format(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(toMillis(time)));
    }

    /** The time (a number or date text, see class note) written with pattern; "" if unreadable. */
    public static String format(String time, String pattern) {
        long millis = toMillis(time);
        return millis == -1 ? "" : new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static String formatDate(long time, String pattern) {
        return format(time, pattern);
    }

    public static String formatDate(String time, String pattern) {
        return format(time, pattern);
    }

    public static String formatTime(String time, String pattern) {
        return format(time, pattern);
    }

    public static String reformat(String time, String pattern) {
        return format(time, pattern);
    }

    /** "HH:mm:ss" of the time of day of an epoch time (seconds or ms). */
    public static String formatClockTime(long time) {
        return format(time, "HH:mm:ss");
    }

    /** A count of seconds as "HH:mm:ss". */
    public static String formatSeconds(int seconds) {
        int s = Math.max(seconds, 0);
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    /** A length in milliseconds as "mm:ss", or "HH:mm:ss" from one hour on. */
    public static String formatDuration(long millis) {
        long s = Math.max(millis, 0) / 1000;
        if (s >= 3600) {
            return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
        }
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    public static String formatDuration(String millis) {
        try {
            return formatDuration((long) Double.parseDouble(millis.trim()));
        } catch (NumberFormatException | NullPointerException e) {
            return formatDuration(0L);
        }
    }

    /** Seconds since local midnight of the time (ms, or seconds; see class note). */
    public static int getSecondOfDay(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(toMillis(time));
        return c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
    }

    public static int formatTimestamp(long time) {
        return getSecondOfDay(time);
    }
    // endregion

    // region today and calendar
    /** Today as "yyyy-MM-dd". */
    public static String getToday() {
        return format(System.currentTimeMillis(), DATE);
    }

    public static String today() {
        return getToday();
    }

    public static String getCurrentDate() {
        return getToday();
    }

    /** This year, "yyyy". */
    public static String getYear() {
        return format(System.currentTimeMillis(), "yyyy");
    }

    /** This month, "MM" (01-12). */
    public static String getMonth() {
        return format(System.currentTimeMillis(), "MM");
    }

    /** Today's day of month, "dd". */
    public static String getDay() {
        return format(System.currentTimeMillis(), "dd");
    }

    public static String currentYear() {
        return getYear();
    }

    public static String currentMonth() {
        return getMonth();
    }

    public static String currentDay() {
        return getDay();
    }

    /**
     * "yyyy-MM-dd " (with a trailing space, ready for a time to be appended) of year, month
     * (1-12) and day given as numbers in text; month and day are zero-padded.
     */
    public static String joinDate(String year, String month, String day) {
        return String.format(Locale.US, "%04d-%02d-%02d ", toInt(year), toInt(month), toInt(day));
    }

    public static String buildDate(String year, String month, String day) {
        return joinDate(year, month, day);
    }

    /** Epoch seconds of 23:59:59 on the day (month 1-12). */
    public static long getDayEndTime(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, 23, 59, 59);
        return c.getTimeInMillis() / 1000;
    }

    /** Number of days in the month; month is 0-based (0 = January). */
    public static int getDaysOfMonth(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** Weekday of the month's first day, 1 = Sunday ... 7 = Saturday; month is 0-based. */
    public static int getWeekdayOfFirstDay(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, 1);
        return c.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Whole calendar days from the time's day to today: 0 today, 1 yesterday, negative for a
     * future day; Integer.MAX_VALUE when the time cannot be read.
     */
    public static int getDayDiff(String time) {
        long millis = toMillis(time);
        if (millis == -1) return Integer.MAX_VALUE;
        Calendar day = startOfDay(millis);
        Calendar today = startOfDay(System.currentTimeMillis());
        // whole days; rounding absorbs daylight-saving hours
        return (int) Math.round((today.getTimeInMillis() - day.getTimeInMillis()) / 86400000d);
    }

    /** True when the day (year, month 1-12, day as text) is after today. */
    public static boolean isAfterToday(String year, String month, String day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(toInt(year), toInt(month) - 1, toInt(day));
        return c.after(startOfDay(System.currentTimeMillis()));
    }

    public static boolean isDateAfter(String year, String month, String day) {
        return isAfterToday(year, month, day);
    }
    // endregion

    private static Calendar startOfDay(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private static int toInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }
}

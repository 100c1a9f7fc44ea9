/*
 * Static helpers that convert between epoch milliseconds, unix seconds and date strings, mostly
 * the compact "yyyyMMddHHmmss" form, using the device's default time zone unless a zone is given.
 * Parsing helpers build a new SimpleDateFormat on each call and do not throw on bad input: they
 * return 0, null or "" instead. isInTimeRange chains reformatDateInZone into parseCompactTime,
 * with gmtOffsetString as the zone, to compare "yyyy-MM-dd HH:mm:ss" strings. monthName fills a
 * shared per-country map from an app string array on first use. formatUnixSeconds and
 * formatUnixSecondsShort share two static formatters.
 */
package com.smart.framework.util;

import android.text.TextUtils;

import com.log.core.util.LogUtil;
import com.smart.ezlife.MyApp;
import com.smart.ezlife.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class DateUtils {
    public static final long MILLIS_PER_SECOND = 1000;
    public static final long MILLIS_PER_MINUTE = MILLIS_PER_SECOND * 60;
    public static final long MILLIS_PER_HOUR = MILLIS_PER_MINUTE * 60;
    public static final long MILLIS_PER_DAY = MILLIS_PER_HOUR * 24;

    // milliseconds
    public static long toHours(long millis) {
        // Integer division truncates and is not wrapped at 24, so 5,400,000 ms gives 1 and
        // 90,000,000 ms gives 25.
        return millis / MILLIS_PER_HOUR;
    }

    public static long toMinutesPart(long millis) {
        // Takes the remainder within the hour, then whole minutes: 5,430,000 % 3,600,000 =
        // 1,830,000, and 1,830,000 / 60,000 = 30. For negative input the parts come out negative
        // because Java's % keeps the dividend's sign.
        return (millis % MILLIS_PER_HOUR) / MILLIS_PER_MINUTE;
    }

    public static long toSecondsPart(long millis) {
        // With the same input, 5,430,000 % 60,000 = 30,000, which is 30 seconds, so the three
        // helpers together give 1:30:30.
        return (millis % MILLIS_PER_MINUTE) / MILLIS_PER_SECOND;
    }

    public static String padZero(long value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    public static String currentMillisText() {
        Date curDate = new Date(System.currentTimeMillis());
        return String.valueOf(curDate.getTime());
    }

    public static int currentUnixSeconds() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    public static int currentGmtSeconds() {
        // Setting GMT only changes how the Calendar's fields are read. getTime() counts from the
        // epoch, so the result equals currentUnixSeconds.
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("GMT"));
        return (int) (c.getTime().getTime() / 1000);
    }

    public static String currentCompactTime() {
        // Formats in the default time zone, like the other compact-time formatters.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        return simpleDateFormat.format(new Date(System.currentTimeMillis()));
    }

    public static String compactTimeDaysFromNow(int days) {
        // days is widened to long by the long constant, so the product does not wrap as int. If
        // the sum is not positive, the Date keeps the current time. With days = -1 the result is
        // the same clock time one day earlier.
        long millis = System.currentTimeMillis() + (days * MILLIS_PER_DAY);
        Date date = new Date();
        if (millis > 0) {
            date.setTime(millis);
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        return simpleDateFormat.format(date);
    }

    public static long daysBetween(String start, String end) {
        long days = 0;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        try {
            Date startDate = simpleDateFormat.parse(start);
            Date endDate = simpleDateFormat.parse(end);
            // Division truncates toward zero, so two times 36 hours apart give 1. On a parse
            // failure the method returns 0.
            days = (endDate.getTime() - startDate.getTime()) / MILLIS_PER_DAY;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return days;
    }

    public static long millisBetween(String start, String end) {
        long millis = 0;
        // Null or empty input returns 0 before any parsing, the same value a parse failure yields.
        if (TextUtils.isEmpty(start) || TextUtils.isEmpty(end)) {
            return millis;
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        try {
            Date startDate = simpleDateFormat.parse(start);
            Date endDate = simpleDateFormat.parse(end);
            millis = endDate.getTime() - startDate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return millis;
    }

    public static String formatMillis(long millis, String pattern) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        Date curDate = new Date(millis);
        return simpleDateFormat.format(curDate);
    }

    public static String formatDate(long millis, String pattern) {
        Date curDate = new Date(millis);
        return new SimpleDateFormat(pattern).format(curDate);
    }

    public static String reformatDate(String dateString, String srcFormat, String desFormat) {
        SimpleDateFormat srcSimpleDateFormat = new SimpleDateFormat(srcFormat);
        SimpleDateFormat desSimpleDateFormat = new SimpleDateFormat(desFormat);
        String date;
        try {
            // Only the parse and format are inside the try. Any failure there returns null rather
            // than a partial string.
            date = desSimpleDateFormat.format(srcSimpleDateFormat.parse(dateString));
        } catch (Exception e) {
            date = null;
            e.printStackTrace();
        }
        return date;
    }

    public static Date parseCompactTime(String dateString) {
        Date date;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

        try {
            // Returns null on failure after logging the message. isInTimeRange treats null as
            // outside the range.
            date = sdf.parse(dateString);
        } catch (ParseException e) {
            date = null;
            LogUtil.d(e.getMessage());
            e.printStackTrace();
        }

        return date;
    }

    public static String reformatDateInZone(String dateString, String srcFormat, String desFormat, String zoneId) {
        // Empty input and parse failure both return "", so callers cannot tell them apart. Only
        // the source is read in zoneId; the output is formatted in the default zone.
        if (TextUtils.isEmpty(dateString)) {
            return "";
        }
        SimpleDateFormat srcSimpleDateFormat = new SimpleDateFormat(srcFormat);
        SimpleDateFormat desSimpleDateFormat = new SimpleDateFormat(desFormat);
        srcSimpleDateFormat.setTimeZone(TimeZone.getTimeZone(zoneId));
        Date date = null;
        try {
            date = srcSimpleDateFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date == null ? "" : desSimpleDateFormat.format(date);
    }

    public static boolean isInTimeRange(String dateString, String startString, String endString) {
        Date date;
        // With no date given, the current moment is tested.
        if (TextUtils.isEmpty(dateString)) {
            date = new Date();
        } else {
            date = parseCompactTime(reformatDateInZone(dateString, "yyyy-MM-dd HH:mm:ss", "yyyyMMddHHmmss", gmtOffsetString()));
        }
        // Both bounds are required; if either is empty the result is false.
        if (!(TextUtils.isEmpty(startString) || TextUtils.isEmpty(endString))) {
            Date startDate = parseCompactTime(reformatDateInZone(startString, "yyyy-MM-dd HH:mm:ss", "yyyyMMddHHmmss", gmtOffsetString()));
            Date endDate = parseCompactTime(reformatDateInZone(endString, "yyyy-MM-dd HH:mm:ss", "yyyyMMddHHmmss", gmtOffsetString()));
            // The test is strict, so a date equal to start or end is outside. Any value that fails
            // to parse becomes null through the "" path and gives false.
            if (date != null && startDate != null && endDate != null
                    && date.getTime() - startDate.getTime() > 0 && endDate.getTime() - date.getTime() > 0) {
                return true;
            }
        }
        return false;
    }

    public static String formatClockTime(long timeInSeconds) {
        String time;
        long secondsPerDay = 24 * 3600;
        // Takes the second within a day with no time-zone offset. For 45,900 the hour is 12 and
        // the minutes 45, giving "12:45 PM"; 0 gives "12:00 AM".
        long secondOfDay = timeInSeconds - ((timeInSeconds / secondsPerDay) * secondsPerDay);
        long hours = secondOfDay / 3600;
        long minutes = (secondOfDay - (3600 * hours)) / 60;
        long realHour;
        String suffix;
        if (hours < 12) {
            realHour = hours == 0 ? 12 : hours;
            suffix = " AM";
        } else {
            // Hour 12 stays 12; hour 13 becomes 1, so 13:05 prints "01:05 PM".
            realHour = hours == 12 ? hours : hours - 12;
            suffix = " PM";
        }

        time = (realHour < 10 ? "0" + realHour : String.valueOf(realHour))
            + ":" + ((minutes < 10) ? "0" + minutes : String.valueOf(minutes)) + suffix;

        return time;
    }

    public static long dateToMillis(Date date) {
        return date == null ? 0 : date.getTime();
    }

    public static long parseMillis(String mDateString, String mFormat) {
        SimpleDateFormat formatter = new SimpleDateFormat(mFormat);
        Date date = null;
        try {
            date = formatter.parse(mDateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A parse failure returns 0, which cannot be told apart from the epoch itself.
        return date != null ? dateToMillis(date) : 0;
    }

    // Localized month names keyed "1", "2", ..., cached per country code
    public static Map<String, Map<String, String>> monthNameCache = new HashMap<>();

    /**
     * On a cache miss it reads R.array.month from the app's current resources and numbers the
     * entries "1", "2", … in array order. That map is stored under countryCode. The array read is
     * the same for every code, since countryCode only selects the cache slot. A month key that is
     * not present returns null.
     */
    public static String monthName(String countryCode, String month) {
        String monthName;
        if (!monthNameCache.containsKey(countryCode)) {
            Map<String, String> monthMap = new HashMap<>();
            /* 将月的格式放入缓存中 */

            String[] monthLocaleName = MyApp.getInstance().getResources().getStringArray(R.array.month);
            int i = 1;
            for (String localeName : monthLocaleName) {
                monthMap.put(String.valueOf(i), localeName);
                i++;
            }

            monthNameCache.put(countryCode, monthMap);
            monthName = monthMap.get(month);
        } else {
            monthName = monthNameCache.get(countryCode).get(month);
        }

        return monthName;
    }

    /**
     * Shared by formatUnixSeconds; it formats in the default time zone.
     */
    private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("MM-dd HH:mm:ss");

    private static SimpleDateFormat slashDateTimeFormat = new SimpleDateFormat("MM/dd HH:mm");

    // unix seconds
    public static boolean isExpired(long time, long duration) {
        long current = System.currentTimeMillis() / 1000;

        // Both values are in seconds. The check is strict, so elapsed time equal to duration is
        // not yet expired.
        return (current - time) > duration;
    }

    /**
     * e.g. return "GMT+08:00"
     */
    public static String gmtOffsetString() {
        TimeZone tz = TimeZone.getDefault();
        // The raw offset leaves out daylight saving. An offset of 19,800,000 ms is 330 minutes and
        // gives "GMT+05:30"; -330 gives "GMT-05:30" once the sign is split off.
        int minutes = tz.getRawOffset() / 60000;
        char sign = '+';
        if (minutes < 0) {
            sign = '-';
            minutes = -minutes;
        }
        StringBuilder builder = new StringBuilder(9);
        builder.append("GMT");
        builder.append(sign);
        appendNumber(builder, 2, minutes / 60);
        builder.append(':');
        appendNumber(builder, 2, minutes % 60);
        return builder.toString();
    }

    private static void appendNumber(StringBuilder builder, int count, int value) {
        String string = Integer.toString(value);
        // Left-pads to count digits, so 5 becomes "05"; longer values are appended unchanged.
        for (int i = 0; i < count - string.length(); i++) {
            builder.append('0');
        }
        builder.append(string);
    }

    public static String formatUnixSeconds(int sec) {
        // Multiplying by 1000L widens to long before the multiply, so large second counts do not
        // wrap as int.
        return dateTimeFormat.format(new Date(sec * 1000L));
    }

    public static String formatUnixSecondsShort(int sec) {
        return slashDateTimeFormat.format(new Date(sec * 1000L));
    }

    public static int hoursMinutesToMillis(int hours, int minutes) {
        // The arithmetic is int, so it fits only up to about 596 hours. One hour thirty minutes
        // gives 5,400,000.
        return (hours * 3600 + minutes * 60) * 1000;
    }
}

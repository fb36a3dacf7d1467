/*
 * Static helpers that convert between epoch milliseconds and pattern-formatted date strings, check
 * hour and minute strings, and turn second counts into text. formatMillis and parseTime build a
 * new SimpleDateFormat on each call. parseTime hands off to parseMillis, which turns a parse
 * failure into 0. isOlderThanDays and isSameDay first pass every time through pattern1, so only
 * the fields that pattern keeps take part in the comparison. The class holds no mutable state.
 */
package app.art.android.eplus.date;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    /**
     * pattern1 is the pattern that isOlderThanDays and isSameDay round-trip through, so changing
     * it changes what counts as the same day or as a day older.
     */
    public static final String pattern1 = "";
    public static final String pattern2 = "";
    public static final String pattern3 = "";
    public static final String pattern4 = "";
    public static final String pattern5 = "";
    public static final String pattern6 = "";
    public static final String pattern7 = "";
    public static final String pattern8 = "";
    public static final String pattern9 = "";
    public static final String pattern10 = "";
    public static final String pattern11 = "";
    public static final String pattern12 = "";
    public static final String pattern13 = "";

    /**
     * MILLIS_PER_DAY works out to 86,400,000, which still fits in an int.
     */
    public static final int MILLIS_PER_SECOND = 1000; // 1秒
    public static final int MILLIS_PER_MINUTE = 60 * 1000; // 一分钟
    public static final int MILLIS_PER_HOUR = 60 * 60 * 1000; // 一小时
    public static final int MILLIS_PER_DAY = 24 * 60 * 60 * 1000; // 一天

    /**
     * Returns epoch millis for time under the given formatter, or 0 when it cannot be parsed, so 0
     * serves both as the failure value and as the epoch.
     */
    public static long parseMillis(SimpleDateFormat formator, String time) {
        try {
            return formator.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Parses oldTime with oldPattern and renders the result with newPattern. Unlike the other
     * helpers, it lets ParseException reach the caller instead of returning a fallback.
     */
    public static String reformatDate(String oldPattern, String newPattern, String oldTime) throws ParseException {
        SimpleDateFormat oldFormatter = new SimpleDateFormat(oldPattern);
        SimpleDateFormat newFormatter = new SimpleDateFormat(newPattern);
        Object date = oldFormatter.parseObject(oldTime);
        String newTime = newFormatter.format(date);
        return newTime;
    }

    public static boolean isOlderThanDays(long timeStamp, int day) {
        String dateOfTimeStamp = formatMillis(pattern1, timeStamp);
        // An empty formatted date is treated as older.
        if (TextUtils.isEmpty(dateOfTimeStamp)) {
            return true;
        }
        long t =
                parseTime(pattern1, dateOfTimeStamp);
        // Now is also truncated through pattern1, so both sides lose the same fields before the
        // subtraction.
        long currentDate =
                parseTime(pattern1,
                        formatMillis(pattern1, System.currentTimeMillis()));
        long seconds = 24 * 3600 * 1000;
        // True only when the gap exceeds day - 1 whole days. For day 3 the limit is 2 × 86,400,000
        // = 172,800,000 ms: a gap of exactly that returns false, and one millisecond more returns
        // true. For day 1 the limit is 0, so any positive gap counts as older.
        return currentDate - t <= seconds * (day - 1) ? false : true;
    }

    public static boolean isOlderThanOneDay(long timeStamp) {
        return isOlderThanDays(timeStamp, 1);
    }

    /**
     * Accepts only the integers 0 to 59. Null, empty or non-numeric input fails in parseInt and
     * returns false.
     */
    public static boolean isValidMinute(String minuteStr) {
        try {
            int min = Integer.parseInt(minuteStr);
            if (min < 0 || min > 59) {
                return false;
            }
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Accepts only the integers 0 to 23, with the same false result on input that cannot be
     * parsed.
     */
    public static boolean isValidHour(String hourStr) {
        try {
            int hour = Integer.parseInt(hourStr);
            if (hour < 0 || hour > 23) {
                return false;
            }
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    public static int minutesToSeconds(int minute) {
        return minute * 60;
    }

    /**
     * Integer division truncates toward zero, so 119 gives 1 and -119 gives -1.
     */
    public static int secondsToMinutes(int second) {
        return second / 60;
    }

    public static long secondsToMillis(long second) {
        return second * 1000;
    }

    /**
     * Compares the pattern1 renderings of now and timeStamp as strings, so the answer depends
     * entirely on which fields pattern1 prints.
     */
    public static boolean isSameDay(long timeStamp) {
        String currentData =
                formatMillis(pattern1, System.currentTimeMillis());
        String dateOfTimeStamp =
                formatMillis(pattern1, timeStamp);
        return dateOfTimeStamp.equals(currentData);
    }

    /**
     * Splits a seconds count into hours, minutes and seconds and appends only the parts that are
     * non-zero: 3725 gives 1, 2 and 5. Hours are not wrapped, so 90000 yields 25 hours. An input
     * of zero still appends 0. A negative input leaves every part at or below zero and returns an
     * empty string.
     */
    public static String formatDuration(int duration) {
        int second = duration % 60;
        int minute = duration / 60 % 60;
        int hour = duration / 60 / 60;
        StringBuilder duractionStr = new StringBuilder();
        if (hour > 0) {
            duractionStr.append(hour);
            duractionStr.append("");
        }
        if (minute > 0) {
            duractionStr.append(minute);
            duractionStr.append("");
        }
        if (second > 0) {
            duractionStr.append(second);
            duractionStr.append("");
        }
        if (hour == 0 && minute == 0 && second == 0) {
            duractionStr.append(second);
            duractionStr.append("");
        }
        return duractionStr.toString();
    }

    /**
     * Treats duration as seconds and drops the leftover seconds: 90061 gives 1 day, 1 hour and 1
     * minute. Days are taken modulo 24 and zero parts are skipped, so any input under 60 returns
     * an empty string.
     */
    public static String formatMinutes(int duration) {
        int minute = duration / 60 % 60;
        int hour = duration / 60 / 60 % 24;
        int days = duration / 60 / 60 / 24 % 24;
        StringBuilder duractionStr = new StringBuilder();
        if (days > 0) {
            duractionStr.append(days);
            duractionStr.append("");
        }
        if (hour > 0) {
            duractionStr.append(hour);
            duractionStr.append("");
        }
        if (minute > 0) {
            duractionStr.append(minute);
            duractionStr.append("");
        }
        return duractionStr.toString();
    }

    /**
     * Builds a fresh formatter on each call, and the date is rendered in the default time zone.
     */
    public static String formatMillis(String pattern, long time) {
        SimpleDateFormat formator = new SimpleDateFormat(pattern);
        return formator.format(new Date(time));
    }

    /**
     * Empty or null time returns 0 before any parsing, and a failure inside parseMillis also comes
     * back as 0.
     */
    public static long parseTime(String pattern, String time) {
        if (TextUtils.isEmpty(time)) {
            return 0;
        }
        SimpleDateFormat formator = new SimpleDateFormat(pattern);
        return parseMillis(formator, time);
    }

}

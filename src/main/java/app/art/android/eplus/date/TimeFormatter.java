/*
 * Time helpers built around a set of shared, preconfigured SimpleDateFormat fields. They parse
 * strings to epoch millis, format millis, measure gaps between date-time strings, and check
 * whether a moment falls in a daily clock window or a date range. Most string inputs go through
 * the private parseInt and parseLong helpers or through parseMillis, which turn empty or malformed
 * values into 0 instead of throwing, so the arithmetic that follows runs on 0. The static
 * formatters are shared by every caller, while formatUtc, formatDate and formatDefault build a new
 * formatter on each call.
 */
package app.art.android.eplus.date;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeFormatter {

    /**
     * These formatters are shared by all the static methods. dateTimeFormat (yyyy-MM-dd HH:mm:ss)
     * is the one the range and difference helpers parse with.
     */
    public static final SimpleDateFormat dotDateTimeMinuteFormat =
            new SimpleDateFormat("yyyy.MM.dd HH:mm");
    public static final SimpleDateFormat slashDateTimeMinuteFormat =
            new SimpleDateFormat("yyyy/MM/dd HH:mm");
    public static final SimpleDateFormat dateTimeFormat =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static final SimpleDateFormat dateTimeMinuteFormat =
            new SimpleDateFormat("yyyy-MM-dd HH:mm");
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public static final SimpleDateFormat extraFormat1 = new SimpleDateFormat("");
    public static final SimpleDateFormat extraFormat2 = new SimpleDateFormat("");
    public static final SimpleDateFormat extraFormat3 = new SimpleDateFormat("");

    /**
     * Returns 0 for empty input before parsing, and also returns 0 when parsing fails.
     */
    public static long parseMillis(SimpleDateFormat formator, String time) {
        if (TextUtils.isEmpty(time)) {
            return 0;
        }
        try {
            return formator.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static String formatMillis(SimpleDateFormat formatter, long millis) {
        return formatter.format(new Date(millis));
    }

    /**
     * Checks the current local clock time against a daily window given as H:mm strings.
     */
    public static boolean isNowInTimeRange(String startTime, String endTime) {
        return isInTimeRange(new Date(), startTime, endTime);
    }

    /**
     * Works in minutes of the day and ignores seconds and the date. When the end is after the
     * start, the window excludes the start minute and includes the end minute: for 09:00 to 17:00,
     * 09:00 gives false and 17:00 gives true.
     */
    public static boolean isInTimeRange(
            Date dt, String startTime, String endTime) {
        // getHours and getMinutes read dt in the default time zone.
        int hour = dt.getHours();
        int minute = dt.getMinutes();
        int currentMinuteOfDay = hour * 60 + minute;
        int startTimeMinuteOfDay = timeToMinutes(startTime);
        int stopTimeMinuteOfDay = timeToMinutes(endTime);
        if (stopTimeMinuteOfDay > startTimeMinuteOfDay) {
            if (currentMinuteOfDay > startTimeMinuteOfDay
                    && currentMinuteOfDay <= stopTimeMinuteOfDay) {
                return true;
            }
            return false;
        }
        // Otherwise the window wraps past midnight, and timeToMinutes gives 1440 here. For 22:00
        // to 06:00 (1320 and 360), 23:30 (1410) and 05:59 (359) are inside, while 06:00 is not.
        // Equal start and end also land here, so every minute except the start minute matches.
        int lastTimeOfDay = timeToMinutes("24:00");
        if ((currentMinuteOfDay > startTimeMinuteOfDay
                && currentMinuteOfDay <= lastTimeOfDay)
                || (currentMinuteOfDay >= 0 && currentMinuteOfDay < stopTimeMinuteOfDay)) {
            return true;
        }
        return false;
    }

    /**
     * Both bounds are inclusive. A bound that cannot be parsed becomes 0, so a bad end makes the
     * check false for any current time after the epoch.
     */
    public static boolean isNowInDateRange(String startDateTime, String endDateTime) {
        long startTime = parseMillis(dateTimeFormat, startDateTime);
        long endTime = parseMillis(dateTimeFormat, endDateTime);
        // Now is formatted and then reparsed so that it carries only whole seconds, the same
        // precision as the parsed bounds.
        long curTime = parseMillis(dateTimeFormat, formatMillis(dateTimeFormat, System.currentTimeMillis()));
        if (curTime < startTime || curTime > endTime) {
            return false;
        }
        return true;
    }

    /**
     * Parses H:mm into minutes of the day, so 7:30 gives 450. Non-numeric parts count as 0 through
     * parseInt. A null time, or one with no colon, throws inside the try, prints the trace and
     * returns 0. Fields after the minutes are ignored.
     */
    public static int timeToMinutes(String time) {
        int minuteOfDay = 0;
        try {
            String[] t = time.split(":");
            minuteOfDay = parseInt(t[0]) * 60 + parseInt(t[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return minuteOfDay;
    }

    /**
     * Whole days between two millis values, truncated, so 36 hours gives 1. A start after the end
     * returns 0 instead of a negative count.
     */
    public static long daysBetween(long startDate, long endDate) {
        if (startDate > endDate) {
            return 0;
        } else {
            return (endDate - startDate) / (24 * 3600 * 1000);
        }
    }

    /**
     * Signed gap in millis between two yyyy-MM-dd HH:mm:ss strings. It is negative when endDate is
     * earlier, and 0 when either string fails to parse.
     */
    public static long millisBetween(String beginDate, String endDate) {
        try {
            long begin = TimeFormatter.dateTimeFormat.parse(beginDate).getTime();
            long end = TimeFormatter.dateTimeFormat.parse(endDate).getTime();
            return end - begin;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Whole minutes between the two strings, truncated and formatted with the default locale.
     * Returns null instead of 0 when parsing fails.
     */
    public static String minutesBetween(String beginDate, String endDate) {
        try {
            long begin = TimeFormatter.dateTimeFormat.parse(beginDate).getTime();
            long end = TimeFormatter.dateTimeFormat.parse(endDate).getTime();
            long betweenMillis = (end - begin);
            long minutes = betweenMillis / (1000 * 60);
            return String.format(Locale.getDefault(), "", minutes);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Splits the gap into whole minutes and leftover seconds: 125,000 ms gives 2 and 5. newFormat
     * picks one of two format strings for the same two numbers, and parse failure returns null.
     */
    public static String formatMinutesSeconds(String beginDate, String endDate, boolean newFormat) {
        try {
            long begin = TimeFormatter.dateTimeFormat.parse(beginDate).getTime();
            long end = TimeFormatter.dateTimeFormat.parse(endDate).getTime();
            long betweenMillis = (end - begin);
            long minutes = betweenMillis / (1000 * 60);
            long seconds = (betweenMillis % (1000 * 60)) / 1000;
            if (newFormat) {
                return String.format(Locale.getDefault(), "", minutes, seconds);
            } else {
                return String.format(Locale.getDefault(), "", minutes, seconds);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Renders timeMs in GMT+0 whatever the device time zone is.
     */
    public static String formatUtc(long timeMs) {
        SimpleDateFormat formatter =
                new SimpleDateFormat(
                        "", Locale.getDefault());
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        return formatter.format(new Date(timeMs));
    }

    public static String formatExtra(long timeMs) {
        return formatMillis(extraFormat2, timeMs);
    }

    public static String currentDateTime() {
        return formatMillis(dateTimeFormat, System.currentTimeMillis());
    }

    /**
     * Current epoch time in whole seconds, as a string.
     */
    public static String getTimestamp() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * Treats both inputs as second counts and returns the whole minutes between them, so 0 and 150
     * give 2. Values that cannot be parsed count as 0.
     */
    public static String formatDuration(String startSeconds, String endSeconds) {
        return String.valueOf((parseLong(endSeconds) - parseLong(startSeconds)) / 60);
    }

    /**
     * Epoch seconds for a yyyy-MM-dd HH:mm:ss string, or an empty string when parsing or anything
     * else fails.
     */
    public static String toUnixSeconds(String dateTime) {
        try {
            return String.valueOf(dateTimeFormat.parse(dateTime).getTime() / 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Renders a seconds count as HH:MM:SS, or as MM:SS when under an hour: 3725 gives 01:02:05, 45
     * gives 00:45 and 3600 gives 01:00:00. Hours above 99 simply get more digits.
     */
    public static String formatHms(long seconds) {
        StringBuilder stringBuilder = new StringBuilder();
        if (seconds >= 3600) {
            long hour = seconds / 3600;
            seconds = seconds - hour * 3600;
            stringBuilder.append((hour < 10 ? "0" : "") + hour + ":");
        }
        // The minutes field is always written, and it is written as 00 when less than a minute is
        // left.
        if (seconds >= 60) {
            long minute = seconds / 60;
            seconds = seconds - minute * 60;
            stringBuilder.append((minute < 10 ? "0" : "") + minute + ":");
        } else {
            stringBuilder.append("00:");
        }
        stringBuilder.append((seconds < 10 ? "0" : "") + seconds);
        return stringBuilder.toString();
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatDate(Date date, String pattern){
        SimpleDateFormat dateFmt = new SimpleDateFormat(pattern);
        return dateFmt.format(date);
    }

    /**
     * This helper and the other to... helpers below parse a millis string. Input that cannot be
     * parsed becomes 0 and so renders as the epoch.
     */
    public static String toExtraFormat1(String timeMs) {
        return formatMillis(extraFormat1, parseLong(timeMs));
    }

    public static String toExtraFormat3(String timeMs) {
        return formatMillis(extraFormat3, parseLong(timeMs));
    }

    public static String toDotMinuteFormat(String timeMs) {
        return formatMillis(dotDateTimeMinuteFormat, parseLong(timeMs));
    }

    public static String toDateFormat(String timeMs) {
        return formatMillis(dateFormat, parseLong(timeMs));
    }

    public static String toSlashMinuteFormat(String timeMs) {
        return formatMillis(slashDateTimeMinuteFormat, parseLong(timeMs));
    }

    public static String toMinuteFormat(String timeMs) {
        return formatMillis(dateTimeMinuteFormat, parseLong(timeMs));
    }

    public static String formatDefault(long timeMs) {
        SimpleDateFormat formatter = new SimpleDateFormat("");
        return formatter.format(new Date(timeMs));
    }

    /**
     * Both inputs are minute counts, and the difference is truncated to whole hours, so 0 and 119
     * give 0.
     */
    public static String hoursBetween(String sMinutes, String eMinutes) {
        int duration = parseInt(eMinutes) - parseInt(sMinutes);
        int hours = duration / 60;
        return hours + "";
    }

    private static int parseInt(String value) {
        return parseIntOrDefault(value, 0);
    }

    /**
     * Returns defaultValue for null, empty or non-numeric input instead of throwing.
     */
    private static int parseIntOrDefault(String value, int defaultValue) {
        int defaultAge = defaultValue;
        try {
            if (!TextUtils.isEmpty(value)) {
                defaultAge = Integer.parseInt(value);
            }
        } catch (Exception e) {
        }
        return defaultAge;
    }

    private static long parseLong(String value) {
        return parseLongOrDefault(value, 0);
    }

    /**
     * Long version of parseIntOrDefault, with the same fallback rule.
     */
    private static long parseLongOrDefault(String value, long defaultValue) {
        long defaultAge = defaultValue;
        try {
            if (!TextUtils.isEmpty(value)) {
                defaultAge = Long.parseLong(value);
            }
        } catch (Exception e) {
        }
        return defaultAge;
    }
}

/*
 * Builds display text for the order map: distances, ETA minutes, prices and waiting times, each
 * returned as a SpannableString. Distance and ETA methods first format the number, put it into a
 * fixed Chinese template, then color only that number with a span whose start is the length of the
 * template's prefix. Template text and span offsets must therefore change together. The single
 * enum constant acts as a shared instance, and no method keeps state between calls.
 */
package cn.obbetor.android.client.map.order;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import java.util.Locale;

public enum DistanceTextFormatter {

    INSTANCE;

    /**
     * 格式化 距离
     * <p/>
     * 小于100 米的时候显示 m，大于等于100 米的时候显示 公里后保留一位小数
     * <p/>
     * "%s"显示的距离字符串
     * <p/>
     * 距离您%s米
     * 距离您%s公里
     *
     * @param distance 距离
     */
    public SpannableString formatDistanceToUser(float distance) {
        // The threshold is inclusive: 100 m already switches to kilometres and prints "0.1", while
        // 99.9 m stays in metres.
        boolean isGreaterThanHundredMeter = distance >= 100;
        // Metres are truncated, not rounded, so 99.9 becomes "99"; kilometres keep one rounded
        // decimal, so 1234 m gives "1.2". The default locale may change the decimal mark, and the
        // span still covers it because its end uses sDistance.length().
        String sDistance = isGreaterThanHundredMeter ? String.format(Locale.getDefault(), "%.1f", distance / 1000) : String.format(Locale.getDefault(), "%d", (int) distance);

        String sDefaultDistance = isGreaterThanHundredMeter ? String.format("距离您%s公里", sDistance) : String.format("距离您%s米", sDistance);

        SpannableString spannableString = new SpannableString(sDefaultDistance);

        // Offset 3 is the length of the prefix 距离您. For "距离您1.2公里" the color covers indices 3 up
        // to 6 exclusive, and INCLUSIVE_INCLUSIVE lets text inserted at either edge take the color
        // too.
        spannableString.setSpan(
                new ForegroundColorSpan(Color.parseColor("#44A7EF")),
                3,
                3 + sDistance.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        return spannableString;
    }

    /**
     * 格式化 距离
     * <p/>
     * 小于100 米的时候显示 m，大于等于100 米的时候显示 公里后保留一位小数
     * <p/>
     * "%s"显示的距离字符串
     * <p/>
     * 距离终点%s米
     * 距离终点%s公里
     *
     * @param distance 距离
     */
    public SpannableString formatDistanceToDestination(float distance) {
        boolean isGreaterThanHundredMeter = distance >= 100;
        String sDistance = isGreaterThanHundredMeter ? String.format(Locale.getDefault(), "%.1f", distance / 1000) : String.format(Locale.getDefault(), "%d", (int) distance);

        String sDefaultDistance = isGreaterThanHundredMeter ? String.format("距离终点%s公里", sDistance) : String.format("距离终点%s米", sDistance);

        SpannableString spannableString = new SpannableString(sDefaultDistance);

        // Offset 4 matches the four-character prefix 距离终点, so only the number is colored.
        spannableString.setSpan(
                new ForegroundColorSpan(Color.parseColor("#44A7EF")),
                4,
                4 + sDistance.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        return spannableString;
    }

    /**
     * 格式化 时间
     * <p/>
     * 向下取整
     *
     * @param seconds 秒
     */
    public SpannableString formatMinutes(long seconds) {
        // Float division followed by an int cast rounds down: 119 s gives "1" and 59 s gives "0".
        return new SpannableString("" + (int) (seconds / 60.0F));
    }

    /**
     * 格式化 距离
     * <p/>
     * 小于100 米的时候显示 m，大于等于100 米的时候显示 公里后保留一位小数
     * <p/>
     * "%s"显示的距离字符串
     * <p/>
     * 距您%s米
     * 距您%s公里
     *
     * @param distance 距离
     */
    public SpannableString getWaitingDistance(float distance) {
        boolean isGreaterThanHundredMeter = distance >= 100;
        String sDistance = isGreaterThanHundredMeter ? String.format(Locale.getDefault(), "%.1f", distance / 1000) : String.format(Locale.getDefault(), "%d", (int) distance);

        String text = isGreaterThanHundredMeter ? String.format("距您%s公里", sDistance) : String.format("距您%s米", sDistance);

        SpannableString spannableString = new SpannableString(text);

        // Offset 2 matches the two-character prefix 距您.
        spannableString.setSpan(
                new ForegroundColorSpan(Color.parseColor("#44A7EF")),
                2,
                2 + sDistance.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    /**
     * 格式化 价格
     * <p/>
     * 保留两位小数
     *
     * @param price 价格
     */
    public SpannableString formatPrice(float price) {
        // Two decimals in the default locale; unlike the distance methods, no span is set.
        String sPrice = String.format(Locale.getDefault(), "%.2f", price);
        String sDefaultPrice = String.format("%s元", sPrice);

        SpannableString spannableString = new SpannableString(sDefaultPrice);
        return spannableString;
    }

    /**
     * 格式化 预计分钟数
     * <p/>
     * 显示到达时分
     * <p/>
     * 预计%s分钟到达
     *
     * @param seconds 秒
     */
    public SpannableString formatEtaArrival(long seconds) {
        int duration = (int) (seconds / 60);
        long ss = seconds % 60;
        // Any leftover second rounds up to a whole minute: 61 s gives "2", 120 s stays "2", and 0
        // s gives "0".
        String sEta = String.valueOf(ss != 0 ? (duration + 1) : duration);

        String sDefaultEta = String.format("预计%s分钟到达", sEta);
        SpannableString spannableString = new SpannableString(sDefaultEta);

        // Offset 2 skips the prefix 预计, so only the minute count is colored.
        spannableString.setSpan(
                new ForegroundColorSpan(Color.parseColor("#44A7EF")),
                2,
                2 + sEta.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        return spannableString;
    }

    /**
     * 格式化 预计分钟数
     * <p/>
     * 还需要显示分钟
     * <p/>
     * 预计还需%s分钟
     *
     * @param seconds 秒
     */
    public SpannableString formatEtaRemaining(long seconds) {
        int duration = (int) (seconds / 60);
        long ss = seconds % 60;
        // Same round-up rule as formatEtaArrival; the span then starts after the four-character
        // prefix 预计还需.
        String ssEta = String.valueOf(ss != 0 ? (duration + 1) : duration);

        String sDefaultEta = String.format("预计还需%s分钟", ssEta);
        SpannableString spannableString = new SpannableString(sDefaultEta);

        spannableString.setSpan(
                new ForegroundColorSpan(Color.parseColor("#44A7EF")),
                4,
                4 + ssEta.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        return spannableString;
    }

    /**
     * 格式化 到达时间
     */
    public SpannableString getWaitingTitle() {
        String sDefaultEta = String.format("司机已到达");
        SpannableString spannableString = new SpannableString(sDefaultEta);
        return spannableString;
    }

    /**
     * 格式化 等待时间
     */
    public SpannableString getWaitingTip(boolean ignored) {
        // The boolean argument is not read, so the text is always the same.
        String sDefaultEta = String.format("司机已等待");
        SpannableString spannableString = new SpannableString(sDefaultEta);
        return spannableString;
    }

    /**
     * 格式化 等待时间
     */
    public SpannableString getWaitingTime(boolean isSimple, long seconds) {
        long minutes = seconds / 60;
        String defaultEta = "";

        if (isSimple) {
            // 99:59
            if (minutes <= 99) {
                // Both fields are padded to two digits, so 125 s gives "02:05". At 100 minutes or
                // more (6000 s) no branch assigns, and the text stays empty.
                defaultEta = String.format(Locale.CHINA, "%02d:%02d", minutes, seconds % 60);
            }
        } else {
            // 9999:59
            if (minutes <= 9999) {
                // Minutes are not padded here, so 125 s gives "2:05". 600000 s is 10000 minutes,
                // above 9999, so the result is empty. Locale.CHINA fixes the digit style whatever
                // the device locale is.
                defaultEta = String.format(Locale.CHINA, "%d:%02d", minutes, seconds % 60);
            }
        }

        SpannableString spannableString = new SpannableString(defaultEta);
        return spannableString;
    }

}

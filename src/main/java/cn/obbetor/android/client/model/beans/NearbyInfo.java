/*
 * Summarizes nearby-driver estimates given to the constructor and formats them for display.
 * subsidy and nearest_distance are comma-separated strings: getCalculateSubsidy reduces subsidy to
 * its smallest number, getDisplaySubsidy builds a range from its first two values, and
 * getNearestDistance keeps the first distance. getArriveTimeTxt uses the long-distance flag, which
 * isValid also checks, to choose between distance and minutes.
 */
package cn.obbetor.android.client.model.beans;

import android.text.TextUtils;

import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.util.ScreenUtil;

import com.google.common.base.Splitter;

import org.json.JSONObject;

public class NearbyInfo {

    private int minutes_to_arrive; // 到达时间
    private int no_busy_num; // 空闲司机数量
    private String subsidy; // 补贴
    private String common_warm_prompt = "";

    private int is_long_distance;
    private String nearest_distance;
    private JSONObject incService;


    public NearbyInfo(int is_long_distance, int minutes_to_arrive, String subsidy,
            String nearest_distance, String common_warm_prompt, JSONObject incService) {
        super();
        this.is_long_distance = is_long_distance;
        this.minutes_to_arrive = minutes_to_arrive;
        this.subsidy = subsidy;
        this.nearest_distance = nearest_distance;
        // The busy-driver count is not a constructor argument; it stays 0 until setNo_busy_num is
        // called.
        this.no_busy_num = 0;
        this.common_warm_prompt = common_warm_prompt;
        this.incService = incService;

    }

    public int getMinutesToArrive() {
        return minutes_to_arrive;
    }

    public double getCalculateSubsidy() {
        try {
            // A value without commas is parsed directly, and a null subsidy throws here so the
            // catch returns 0.
            if (!subsidy.contains(",")) {
                return ScreenUtil.parseDouble(subsidy);
            }
            String[] split = subsidy.split(",");
            double compute = 0;
            if (split.length > 0 && !split[0].contains(",")) {
                compute = ScreenUtil.parseDouble(split[0]);
            }
            // Keeps the smallest parsed piece, so "5,3,8" starts at 5 and ends at 3; any exception
            // inside returns 0 instead.
            for (String string : split) {
                if (!string.contains(",")) {
                    double f = ScreenUtil.parseDouble(string);
                    if (f < compute) {
                        compute = f;
                    }
                }
            }
            return compute;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public String getDisplaySubsidy() {
        // 只取前两个补贴值，按大小组成区间
        String s = null;
        Iterable<String> split = Splitter.on(',').trimResults().omitEmptyStrings().split(subsidy);
        for (String c : split) {
            if (s == null) {
                s = c;
                continue;
            }
            // Orders the pair by string comparison, not by number, so "20,10" gives "10-20";
            // values after the second are ignored.
            if (c.compareTo(s) > 0) {
                return s + "-" + c;
            } else {
                return c + "-" + s;
            }
        }

        // A single value is returned alone, and no values give an empty string.
        return s == null ? "" : s;
    }

    public String getCommon_warm_prompt() {
        return common_warm_prompt;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(common_warm_prompt) || isLongDistance();
    }

    public boolean isLongDistance() {
        EdjLogger.debug("estimate_param", "is_long_distance:" + is_long_distance);
        // Logs the raw flag on every call; only the value 1 counts as long distance.
        return is_long_distance == 1;
    }

    public String getArriveTimeTxt() {

        // Flag 1 with nearest_distance "3.5,4.2" gives "3.5公里"; otherwise minutes 7 gives "7分钟",
        // and 0 or less gives an empty string.
        if (isLongDistance()) {
            return String.format("%s公里", getNearestDistance());
        } else if (minutes_to_arrive > 0) {
            return String.format("%d分钟", minutes_to_arrive);
        } else {
            return "";
        }
    }

    public String getNearestDistance() {
        Iterable<String> split = Splitter.on(',').trimResults().omitEmptyStrings().split(nearest_distance);
        // Each iterator() call on the Splitter result starts over, so next() returns the first
        // trimmed, non-empty piece.
        return split.iterator().hasNext() ? split.iterator().next() : "";
    }

    public JSONObject getIncService() {
        return incService;
    }

    public int getNo_busy_num() {
        return no_busy_num;
    }

    public void setNo_busy_num(int no_busy_num) {
        this.no_busy_num = no_busy_num;
    }
}

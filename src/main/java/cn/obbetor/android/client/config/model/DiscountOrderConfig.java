/*
 * Holds the home-page discount order config: on/off flags, customer grade and equity counts,
 * refresh settings, and two LoopContent lists, tips and titles. Each lookup scans one list for the
 * first entry whose channel equals an OrderType code, and the OneKey lookups also require source
 * "0" or "170". Predicates turn the raw ints into booleans, and getRefreshIntervalMillis turns
 * seconds into milliseconds with a ten-minute fallback. Every lookup returns null when its list is
 * absent or nothing matches.
 */
package cn.obbetor.android.client.config.model;

import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.config2.AppConfigManager;
import cn.obbetor.android.client.model.beans.LoopContent;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@AppConfigManager.ConfigClass("app_home_discount_order_config")
public class DiscountOrderConfig {

    public static final String SP_SOURCE = "sp_source";
    public static final String SP_CHANNEL = "sp_channel";
    public static final String SP_DISCOUNT_ORDER = "sp_discount_order";
    public static final String SP_SPECIAL_LAYER = "sp_special_layer";
    public static final String SHOW_ARRIVAL_PAGE = "showArrivalPage";

    /*
     * 0:关, 1:开
     */
    @SerializedName("enable")
    public int enable;

    @SerializedName("source")
    public String source;
    @SerializedName("channel")
    public String channel;


    /*
     * 0:关, 1:开
     */
    @SerializedName("discount_order_enable")
    public int discountOrderEnable;

    /*
     * 用户等级
     */
    @SerializedName("customer_grade_value")
    public int customerGradeValue;

    /*
     * 用户权益次数 >0为有权益 ; <0 未开通; =0无权益
     */
    @SerializedName("customer_equity_num")
    public int customerEquityNum;

    /*
     * 无司机
     */
    @SerializedName("without_driver")
    public WithoutDriverInfo withoutDriver;

    /*
     * 刷新按钮显示控制  0关  1开
     */
    @SerializedName("refresh_enable")
    public int refreshEnable;

    /*
     *  刷新按钮刷新间隔   單位秒
     */
    @SerializedName("refresh_interval")
    public int refreshInterval;

    /*
     * 多个气泡
     */
    @SerializedName("tips")
    public List<LoopContent> tips;

    /*
     * 去各个频道提示
     */
    @SerializedName("title")
    public List<LoopContent> title;

    /**
     * Converts seconds to milliseconds when refreshInterval is positive, so 30 gives 30000; 0
     * (also a missing key) or a negative value gives 10 * 60 * 1000 = 600000, ten minutes.
     */
    public long getRefreshIntervalMillis() {
        return refreshInterval > 0 ? refreshInterval * 1000 : 10 * 60 * 1000;
    }

    public WithoutDriverInfo getWithoutDriver() {
        return withoutDriver;
    }

    public void setWithoutDriver(WithoutDriverInfo withoutDriver) {
        this.withoutDriver = withoutDriver;
    }

    /**
     * Holds the title and description read from the without_driver object.
     */
    public class WithoutDriverInfo {
        @SerializedName("title")
        public String title;
        @SerializedName("desc")
        public String desc;
    }

    /**
     * Only refreshEnable == 1 enables refresh; 0, a missing key or any other value such as 2
     * reports disabled.
     */
    public boolean isRefreshDisabled() {
        return refreshEnable != 1;
    }

    /**
     * Only strictly positive counts pass; 0 means no equity and negatives are caught by
     * isCustomerEquityNegative, so a count satisfies at most one of the two.
     */
    public boolean hasCustomerEquity() {
        return customerEquityNum > 0;
    }

    /**
     * Exact match on grade 7; any other grade, including 0 from a missing key, returns false.
     */
    public boolean isCustomerGradeSeven() {
        return customerGradeValue == 7;
    }

    public boolean isCustomerEquityNegative() {
        return customerEquityNum < 0;
    }

    /**
     * Returns the first tip with the OneKey channel and source "0". The constants sit on the left
     * of equals, so an entry with a null channel or source is simply skipped, and a OneKey tip
     * with source "170" is left for getOneKey170Tip.
     */
    public LoopContent getOneKeyTip() {
        if (tips != null) {
            for (LoopContent loopContent : tips) {
                if (OrderType.OneKey.getCode().equals(loopContent.channel) && "0".equals(loopContent.source)) {
                    return loopContent;
                }
            }
        }

        return null;
    }

    /**
     * Runs the same test as getOneKeyTip over the title list instead of the tips.
     */
    public LoopContent getOneKeyTitle() {
        if (title != null) {
            for (LoopContent loopContent : title) {
                if (OrderType.OneKey.getCode().equals(loopContent.channel) && "0".equals(loopContent.source)) {
                    return loopContent;
                }
            }
        }

        return null;
    }

    /**
     * Works like getOneKeyTip but demands source "170"; if tips hold a OneKey entry with source
     * "0" and then one with "170", this returns the second.
     */
    public LoopContent getOneKey170Tip() {
        if (tips != null) {
            for (LoopContent loopContent : tips) {
                if (OrderType.OneKey.getCode().equals(loopContent.channel) && "170".equals(loopContent.source)) {
                    return loopContent;
                }
            }
        }

        return null;
    }

    /**
     * Title-list twin of getOneKey170Tip.
     */
    public LoopContent getOneKey170Title() {
        if (title != null) {
            for (LoopContent loopContent : title) {
                if (OrderType.OneKey.getCode().equals(loopContent.channel) && "170".equals(loopContent.source)) {
                    return loopContent;
                }
            }
        }

        return null;
    }


    /**
     * Matches on channel alone, so the first Remote tip wins whatever its source.
     */
    public LoopContent getRemoteTip() {
        if (tips != null) {
            for (LoopContent loopContent : tips) {
                if (OrderType.Remote.getCode().equals(loopContent.channel)) {
                    return loopContent;
                }
            }
        }

        return null;
    }

    /**
     * Title-list twin of getRemoteTip, also ignoring source.
     */
    public LoopContent getRemoteTitle() {
        if (title != null) {
            for (LoopContent loopContent : title) {
                if (OrderType.Remote.getCode().equals(loopContent.channel)) {
                    return loopContent;
                }
            }
        }

        return null;
    }

    /**
     * Returns the first tip whose channel equals the SpecialPrice code, from any source; null if
     * tips is null or holds none.
     */
    public LoopContent getSpecialPriceTip() {
        if (tips != null) {
            for (LoopContent loopContent : tips) {
                if (OrderType.SpecialPrice.getCode().equals(loopContent.channel)) {
                    return loopContent;
                }
            }
        }

        return null;
    }

    /**
     * Title-list version of getSpecialPriceTip.
     */
    public LoopContent getSpecialPriceTitle() {
        if (title != null) {
            for (LoopContent loopContent : title) {
                if (OrderType.SpecialPrice.getCode().equals(loopContent.channel)) {
                    return loopContent;
                }
            }
        }

        return null;
    }

    /**
     * Matches on channel alone against the Single code; list order decides which of several Single
     * tips is returned.
     */
    public LoopContent getSingleTip() {
        if (tips != null) {
            for (LoopContent loopContent : tips) {
                if (OrderType.Single.getCode().equals(loopContent.channel)) {
                    return loopContent;
                }
            }
        }

        return null;
    }

    /**
     * Title-list version of getSingleTip.
     */
    public LoopContent getSingleTitle() {
        if (title != null) {
            for (LoopContent loopContent : title) {
                if (OrderType.Single.getCode().equals(loopContent.channel)) {
                    return loopContent;
                }
            }
        }

        return null;
    }


    /**
     * Matches on channel alone against the Multi code, returning the earliest such tip.
     */
    public LoopContent getMultiTip() {
        if (tips != null) {
            for (LoopContent loopContent : tips) {
                if (OrderType.Multi.getCode().equals(loopContent.channel)) {
                    return loopContent;
                }
            }
        }

        return null;
    }


    /**
     * Title-list version of getMultiTip; null when title is absent or holds no Multi entry.
     */
    public LoopContent getMultiTitle() {
        if (title != null) {
            for (LoopContent loopContent : title) {
                if (OrderType.Multi.getCode().equals(loopContent.channel)) {
                    return loopContent;
                }
            }
        }

        return null;
    }
}

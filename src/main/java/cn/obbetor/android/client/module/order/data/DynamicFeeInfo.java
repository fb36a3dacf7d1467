/*
 * Dynamic surcharge that is either a multiplier (rate above 1) or a fixed amount in yuan, with
 * helpers that turn it into the sign, number, unit and cap shown to users.
 */
package cn.obbetor.android.client.module.order.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.DecimalFormat;

public class DynamicFeeInfo implements Serializable{

    @SerializedName("dynamic_fee")
    public double fee;

    /** 费率 */
    @SerializedName("dynamic_rate")
    public double rate;

    /** 费率封顶费用，大于零时才显示 */
    @SerializedName("fee_max")
    public double rateMaxFee;

    public DynamicFeeInfo(double fee, double rate, double rateMaxFee) {
        update(fee, rate, rateMaxFee);
    }

    public void update(double fee, double rate, double rateMaxFee) {
        this.fee = fee;
        this.rate = rate;
        this.rateMaxFee = rateMaxFee;
    }

    public boolean isRate() {
        // A rate of exactly 1 or below counts as a fixed fee, so rate 1.0 with fee -5 gives flag
        // "-", amount "-5.00" and unit "元".
        return rate > 1;
    }

    public String getFeeFlag() {
        return isRate() ? "x" : fee > 0 ? "+" : "-";
    }

    public String getFeeAmount() {
        // Rate 1.5 formats as "1.5"; fixed amounts keep two decimals in the default locale.
        return isRate() ? new DecimalFormat(".#").format(rate) : String.format("%.2f", fee);
    }

    public String getFeeValue() {
        // Drops the sign, so fee -5 gives "5.0".
        return String.valueOf(Math.abs(fee));
    }

    public String getFeeUnit() {
        return isRate() ? "倍" : "元";
    }


    public boolean isIncreased() {
        return isRate() || fee > 0;
    }

    public boolean isValid() {
        // A fixed fee of zero with no multiplier is not valid.
        return isRate() || fee != 0;
    }

    public String getRateMaxFee() {
        if (isRate()) {
            // The cap is shown only for multipliers and only when positive; every other case
            // yields the empty string.
            if (rateMaxFee > 0) {
                return String.format("%.2f", rateMaxFee);
            }
        }
        return "";
    }
}

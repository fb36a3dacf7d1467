/*
 * Server reply extending BaseResponse, with a data object holding the amount to pay and the
 * deducted amount, plus an untyped list.
 */
package cn.obbetor.android.client.model.beans;

import cn.obbetor.android.client.api.net.BaseResponse;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EDJFemaleCancelFeeResponse extends BaseResponse{


    @SerializedName("data")
    private DataBean data;
    /**
     * Declared as List<?>, so Gson fills it with generic values such as maps, strings or numbers
     * rather than a specific bean.
     */
    @SerializedName("list")
    private List<?> list;

    public DataBean getData() {
        return data;
    }

    public List<?> getList() {
        return list;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setList(List<?> list) {
        this.list = list;
    }

    public static class DataBean {
        @SerializedName("needPayMoney")
        private double needPayMoney;
        @SerializedName("deductMoney")
        private double deductMoney;

        public double getDeductMoney() {
            return deductMoney;
        }

        public double getNeedPayMoney() {
            return needPayMoney;
        }

        /**
         * Takes an int, which widens into the double field, so these setters store only whole
         * amounts; Gson sets the fields directly.
         */
        public void setDeductMoney(int deductMoney) {
            this.deductMoney = deductMoney;
        }

        public void setNeedPayMoney(int needPayMoney) {
            this.needPayMoney = needPayMoney;
        }
    }
}

/*
 * Rule values for long-distance fees, held as six integer fields that the full constructor sets
 * all at once, with a toString for logging.
 */
package cn.obbetor.android.client.model.beans;

/**
 * 描述：远程费用计算规则
 */
public class DefineLongInstance {

    /**
     * Starts at 0 when the no-argument constructor is used; the full constructor overwrites it.
     */
    public int flag = 0;
    public int max_fee;
    public int per_kilometer_price;
    public int per_kilometer_time;
    public int reach_time;
    public int start_kilometer;


    public DefineLongInstance() {
    }

    public DefineLongInstance(int flag, int max_fee, int per_kilometer_price, int per_kilometer_time, int reach_time, int start_kilometer) {
        this.flag = flag;
        this.max_fee = max_fee;
        this.per_kilometer_price = per_kilometer_price;
        this.per_kilometer_time = per_kilometer_time;
        this.reach_time = reach_time;
        this.start_kilometer = start_kilometer;
    }

    @Override
    public String toString() {
        // Prints each field as name:value, so a default instance prints flag:0, max_fee:0 and so
        // on.
        return "flag:" + flag +
                ", max_fee:" + max_fee +
                ", per_kilometer_price:" + per_kilometer_price +
                ", per_kilometer_time:" + per_kilometer_time +
                ", reach_time:" + reach_time +
                ", start_kilometer:" + start_kilometer;
    }
}

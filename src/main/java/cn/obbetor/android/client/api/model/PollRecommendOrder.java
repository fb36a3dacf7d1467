/*
 * Gson model of a recommended-order prompt: title, description, button title, channel, source,
 * amount, assignment texts and a has-dispatched flag. Every string field starts as "", so getters
 * and equals see empty text rather than null when a key is absent from the JSON. equals compares
 * all nine fields.
 */
package cn.obbetor.android.client.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PollRecommendOrder implements Serializable
{
    @SerializedName("title")
    public String title = "";      //标题
    @SerializedName("desc")
    public String desc = "";       //描述
    @SerializedName("btn_title")
    public String btnTitle = "";    //按钮标题
    @SerializedName("channel")
    public String channel = "";    //平台标识
    @SerializedName("source")
    public String source = "";     //订单来源标识
    /**
     * money is a float and equals compares it with ==, so two amounts count as equal only on an
     * exact bit-level match of the parsed values.
     */
    @SerializedName("money")
    public float money;           //金额
    @SerializedName("order_dispatch_title")
    public String orderDispatchTitle = "";    //指派成功标题
    @SerializedName("order_dispatch_desc")
    public String orderDispatchDesc ="";      //指派成功描述
    /**
     * An absent has_dispatched key leaves this false.
     */
    @SerializedName("has_dispatched")
    public boolean hasDispatched;      //是否有指派


    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public String getBtnTitle() {
        return btnTitle;
    }

    public float getMoney() {
        return money;
    }

    public String getOrderDispatchTitle() {
        return orderDispatchTitle;
    }

    public String getSource() {
        return source;
    }

    public String getTitle() {
        return title;
    }

    public boolean isHasDispatched() {
        return hasDispatched;
    }

    @Override
    public String toString() {
        return "PollRecommendOrder: title:" + title
                + " desc:" + desc
                + " btnContent:" + btnTitle
                + " channel:" + channel
                + " source:" + source
                + " money:" + money
                + " dispatchTitle:" + orderDispatchTitle
                + " dispatchDesc:" + orderDispatchDesc
                + " hasDispatched:" + hasDispatched;
    }

    /**
     * Returns false for a null argument or any other type;
     * the cast comes after a type check.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof PollRecommendOrder)) return false;
        PollRecommendOrder order = (PollRecommendOrder)obj;
        // equals is called on each string field of the argument, so none of them may be null. The
        // "" defaults hold this for absent keys, but an explicit JSON null or a null passed to a
        // setter would throw NullPointerException here.
        return (order.title.equals(this.title)
                && order.desc.equals(this.desc)
                && order.btnTitle.equals(this.btnTitle)
                && order.channel.equals(this.channel)
                && order.source.equals(this.source)
                && order.orderDispatchTitle.equals(this.orderDispatchTitle)
                && order.orderDispatchDesc.equals(this.orderDispatchDesc)
                && order.money == this.money
                && order.hasDispatched == this.hasDispatched);
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getChannel() {
        return channel;
    }

    public String getOrderDispatchDesc() {
        return orderDispatchDesc;
    }


}

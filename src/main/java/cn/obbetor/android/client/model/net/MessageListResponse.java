/*
 * BaseResponse subclass whose data array Gson reads into MessageItem objects, next to an unread
 * count that stays 0 when its key is absent.
 */
package cn.obbetor.android.client.model.net;

import cn.obbetor.android.client.api.net.BaseResponse;
import cn.obbetor.android.client.order.message.model.MessageItem;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MessageListResponse extends BaseResponse implements Serializable {
    private static final long serialVersionUID = -6443586410721366660L;

    @SerializedName("data")
    public List<MessageItem> messageList;

    @SerializedName("unread")
    public int unRead; 
}

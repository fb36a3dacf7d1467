package cn.obbetor.android.client.order.message.model;

import java.io.Serializable;

/**
 * One message of the user's message list, or one built from a push.
 */
public class MessageItem implements Serializable {

    public String actId;

    public String title;

    public String content;
}

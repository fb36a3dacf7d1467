package cn.obbetor.android.client.message.unread;

import cn.obbetor.android.client.api.MessageApi;

/**
 * The logged-in user's unread messages (EDJApp's home module): a message the user has opened is
 * reported to the server as read.
 */
public class UnreadCounter {

    public void markMessageRead(String messageId) {
        MessageApi.markMessageRead(messageId, null, null);
    }
}

/*
 * Unread flags and a tip text for comment screens, read by Gson; two helpers turn the integer
 * flags into booleans.
 */
package cn.obbetor.android.client.model.beans;

import com.google.gson.annotations.SerializedName;

public class CommentState {
    /**
     * 服务评价
     */
    @SerializedName("comments")
    public int comments;
    /**
     * 意见建议, 1:评论未读
     */
    @SerializedName("feedback_unread")
    public int feedback_unread;
    /**
     * 我的评价, 1：评价未读
     */
    @SerializedName("mark_unread")
    public int mark_unread;
    /**
     * 评论标签
     */
    @SerializedName("tip_content")
    public String tip_content;

    public CommentState() {

    }

    /**
     * True only when the flag is exactly 1; 0, 2 or any other value gives false.
     */
    public boolean isFeedbackUnread() {
        if (feedback_unread == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same rule as isFeedbackUnread: only a mark_unread of 1 counts as unread.
     */
    public boolean isMarkUnread() {
        if (mark_unread == 1) {
            return true;
        } else {
            return false;
        }
    }

}

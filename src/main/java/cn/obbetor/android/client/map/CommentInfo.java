/*
 * Gson-mapped comment prompt: a flag for whether the order was commented on, and one question with
 * its list of answer choices. The outer getters reach into the nested CommentContent and fall back
 * to null, an empty string or 0 when it is absent, so callers can read question fields without
 * their own null check.
 */
package cn.obbetor.android.client.map;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CommentInfo implements Serializable {
    @SerializedName("is_comment")
    public boolean commented;
    @SerializedName("comment_content")
    public CommentContent commentContent;

    public static class CommentContent implements Serializable {

        /**
         * One selectable answer, identified by itemId, with display text and an icon.
         */
        public static class CommentAnswer implements Serializable {
            @SerializedName("itemId")
            public int itemId;
            @SerializedName("item")
            public String item;
            @SerializedName("icon")
            public String icon;

            public String getIcon() {
                return icon;
            }

            public String getItem() {
                return item;
            }

            public int getItemId() {
                return itemId;
            }
        }

        @SerializedName("question")
        public String question;
        @SerializedName("questionId")
        public int questionId;
        @SerializedName("answer")
        public List<CommentAnswer> answers;
    }

    /**
     * Returns null rather than an empty list when there is no content, and the list itself may be
     * null, so callers must check before iterating.
     */
    public List<CommentContent.CommentAnswer> getAnswerItems() {
        if (commentContent != null) {
            return commentContent.answers;
        }

        return null;
    }

    public CommentContent getCommentContent() {
        return commentContent;
    }

    public String getQuestion() {
        if (commentContent != null) {
            return commentContent.question;
        }

        return "";
    }

    public int getQuestionId() {
        if (commentContent != null) {
            return commentContent.questionId;
        }

        return 0;
    }

    public boolean isComment() {
        return commented;
    }
}

/*
 * Groups an order's normal comment state, a flag enabling comments, and an extra CommentInfo
 * question, each read from its own JSON key.
 */
package cn.obbetor.android.client.map;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OrderCommentBundle implements Serializable {
    private static final long SERIAL_VERSION_UID = -20200722111305L;

    @SerializedName("normal_comment")
    public OrderCommentStatus normalComment;

    @SerializedName("enable_comment")
    public boolean enableComment;

    @SerializedName("ask_comment")
    public CommentInfo askComment;
}

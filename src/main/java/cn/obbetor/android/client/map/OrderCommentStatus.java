/*
 * Gson-mapped comment state of an order: whether it has been commented on, its level, the labels
 * already chosen, and the selectable labels grouped under levels 1 to 5. The labels are ApiError
 * objects, and CommentLabelGroup.getLabelsByLevel picks the list that matches a given level.
 */
package cn.obbetor.android.client.map;

import cn.obbetor.android.client.config.model.ApiError;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 订单评价信息类
 *
 */
public class OrderCommentStatus implements Serializable {

    /**
     * Maps the JSON object keys "1" to "5" onto separate fields, because those keys are digit
     * strings rather than array positions.
     */
    public static class CommentLabelGroup {
        @SerializedName("1")
        public List<ApiError> labelsLevel1;

        @SerializedName("2")
        public List<ApiError> labelsLevel2;

        @SerializedName("3")
        public List<ApiError> labelsLevel3;

        @SerializedName("4")
        public List<ApiError> labelsLevel4;

        @SerializedName("5")
        public List<ApiError> labelsLevel5;

        /**
         * Returns null for any level outside 1 to 5 and for a level whose key was absent; for
         * example, getLabelsByLevel(3) gives labelsLevel3 and getLabelsByLevel(0) gives null.
         */
        public List<ApiError> getLabelsByLevel(int level) {
            List<ApiError> list = null;
            switch (level) {
                case 1:
                    list = labelsLevel1;
                    break;
                case 2:
                    list = labelsLevel2;
                    break;
                case 3:
                    list = labelsLevel3;
                    break;
                case 4:
                    list = labelsLevel4;
                    break;
                case 5:
                    list = labelsLevel5;
                    break;
            }

            return list;
        }
    }

    @SerializedName("is_comment")
    public boolean commented;

    @SerializedName("level")
    public int level;

    @SerializedName("comment_label")
    public CommentLabelGroup commentLabel;

    @SerializedName("commented_label")
    public List<String> commentedLabels;

    public List<String> getCommentedLabels() {
        return commentedLabels;
    }

    public CommentLabelGroup getCommentLabel() {
        return commentLabel;
    }
}

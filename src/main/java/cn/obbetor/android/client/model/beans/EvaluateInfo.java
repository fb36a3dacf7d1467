package cn.obbetor.android.client.model.beans;

import java.io.Serializable;

/**
 * One customer review of a driver: the star level, the comment and when it was written.
 */
public class EvaluateInfo implements Serializable {

    private String level;

    private String comments;

    private String insert_time;

    public String getLevel() {
        return level;
    }

    public String getComments() {
        return comments;
    }

    public String getInsert_time() {
        return insert_time;
    }
}

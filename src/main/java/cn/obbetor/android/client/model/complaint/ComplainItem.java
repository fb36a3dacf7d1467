/*
 * Serializable label and content pair with an integer level, read and written only through plain
 * getters and setters.
 */
package cn.obbetor.android.client.model.complaint;

import java.io.Serializable;

/**
 * @Title:ComplainItem
 * @Description:投诉页item类
 */
public class ComplainItem implements Serializable {

    /**
     * Type values 0 and 1; the item itself has no type field, only label, content and level, and
     * setLevel accepts any int.
     */
    public static final int TYPE_PLAIN = 0;
    public static final int TYPE_LINK = 1;

    private static final long serialVersionUID = 5170904409977167587L;

    private String label;//标签
    private String content;//内容
    private int level;

    public int getLevel() {
        return level;
    }

    public String getContent() {
        return content;
    }

    public String getLabel() {
        return label;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}

/*
 * Mutable holder of a title, link text, link URL and a list of ContentInfo entries. The fields are
 * public and are also exposed through plain getters and setters, which store and return the given
 * references without copying them.
 */
package cn.obbetor.android.client.module.safecenter.model;

import java.util.List;

public class VoiceInfo {

    public String linkURL;
    public String linkText;
    public String title;
    public List<ContentInfo> content;

    public String getLinkURL() {
        return linkURL;
    }

    public void setLinkURL(String linkURL) {
        this.linkURL = linkURL;
    }

    public String getLinkText() {
        return linkText;
    }

    public void setLinkText(String linkText) {
        this.linkText = linkText;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<ContentInfo> getContent() {
        return content;
    }

    public void setContent(List<ContentInfo> content) {
        this.content = content;
    }
}

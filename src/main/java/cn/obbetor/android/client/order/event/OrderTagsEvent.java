/*
 * Event typed on Void whose payload is content, url, title and a tag list, held in public fields
 * with getters and setters.
 */
package cn.obbetor.android.client.order.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

import java.util.ArrayList;
import java.util.List;

public class OrderTagsEvent extends BaseEvent<Void> {

    public String content;

    public String url;

    public String title;

    public List<String> tags;

    public OrderTagsEvent(Void results) {
        super(results);
    }

    /**
     * Stores a copy of the given tags, so later changes to the caller's list do not show here, and
     * null clears the field. An existing list is reused, and the input is copied before clear, so
     * setTags(getTags()) keeps the tags instead of emptying them.
     */
    public void setTags(List<String> tags) {
        if (tags == null) {
            this.tags = null;
            return;
        }
        if (this.tags != null) {
            List<String> copy = new ArrayList<String>(tags);
            this.tags.clear();
            this.tags.addAll(copy);
        } else {
            this.tags = new ArrayList<String>();
            this.tags.addAll(tags);
        }
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}

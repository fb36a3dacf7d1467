package cn.obbetor.android.client.module.order.data;

import com.flyco.tablayout.listener.CustomTabEntity;

/**
 * One tab of the home tab bar: its title and the event type (page link) it opens.
 */
public class FTabEntity implements CustomTabEntity {

    public String title;

    public String eventType;

    public FTabEntity(String title, String eventType) {
        this.title = title;
        this.eventType = eventType;
    }

    @Override
    public String getTabTitle() {
        return title;
    }
}

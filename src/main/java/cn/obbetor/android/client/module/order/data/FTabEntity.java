package cn.obbetor.android.client.module.order.data;

/**
 * One tab of the home tab bar: its title and the event type (page link) it opens.
 */
public class FTabEntity {

    public String title;

    public String eventType;

    public FTabEntity(String title, String eventType) {
        this.title = title;
        this.eventType = eventType;
    }
}

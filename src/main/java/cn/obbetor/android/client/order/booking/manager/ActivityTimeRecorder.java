package cn.obbetor.android.client.order.booking.manager;

/**
 * Remembers when a screen was last active (milliseconds since the epoch).
 */
public class ActivityTimeRecorder {

    private static final ActivityTimeRecorder INSTANCE = new ActivityTimeRecorder();

    private long lastActiveTime;

    public static ActivityTimeRecorder getInstance() {
        return INSTANCE;
    }

    public void setLastActiveTime(long lastActiveTime) {
        this.lastActiveTime = lastActiveTime;
    }
}

package cn.obbetor.android.base.eventbus;

/**
 * The thread an @Event method is called on.
 */
public enum ThreadType {
    /**
     * The main thread: directly when the event is posted there, otherwise through the main looper.
     */
    MAIN
}

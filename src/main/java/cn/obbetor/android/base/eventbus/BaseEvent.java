package cn.obbetor.android.base.eventbus;

/**
 * An event posted on EventBusNew, carrying one value.
 */
public class BaseEvent<T> {
    private final T mData;

    public BaseEvent(T data) {
        mData = data;
    }

    public T getData() {
        return mData;
    }
}

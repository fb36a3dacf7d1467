package cn.obbetor.android.client.module.maps.newmap;

/**
 * A task held by TaskDispatcher; EOrderActivity's worker thread ticks it on every pass.
 */
public interface DialogCallbacks {
    void tick();
}

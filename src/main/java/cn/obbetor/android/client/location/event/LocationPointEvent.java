/*
 * Carries a Baidu LatLng through BaseEvent, plus an int mode field that stays 0 until setMode is
 * called.
 */
package cn.obbetor.android.client.location.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

import com.baidu.mapapi.model.LatLng;

public class LocationPointEvent extends BaseEvent<LatLng> {

    private int mode;

    public LocationPointEvent(LatLng value) {
        super(value);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }
}

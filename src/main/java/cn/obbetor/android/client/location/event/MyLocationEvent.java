/*
 * Carries a Baidu map MyLocationData value through the BaseEvent superclass constructor, adding
 * nothing else.
 */
package cn.obbetor.android.client.location.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

import com.baidu.mapapi.map.MyLocationData;

public class MyLocationEvent extends BaseEvent<MyLocationData> {
    public MyLocationEvent(MyLocationData value) {
        super(value);
    }
}

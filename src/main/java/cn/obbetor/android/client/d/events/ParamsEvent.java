/*
 * Event carrying a HashMap of string keys to string values as its payload.
 */
package cn.obbetor.android.client.d.events;

import cn.obbetor.android.base.eventbus.BaseEvent;

import java.util.HashMap;

public class ParamsEvent extends BaseEvent<HashMap<String, String>> {

    public ParamsEvent(HashMap<String, String> data) {
        super(data);

    }
}

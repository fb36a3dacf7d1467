/*
 * Event carrying a list of Enclosure objects as its payload; the list reference goes straight to
 * the BaseEvent constructor.
 */
package cn.obbetor.android.client.d.events;

import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.model.beans.fenceModel.Enclosure;

import java.util.List;

public class EnclosureListEvent extends BaseEvent<List<Enclosure>> {

    public EnclosureListEvent(List<Enclosure> value) {
        super(value);
    }
}

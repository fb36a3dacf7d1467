/*
 * Event whose payload is an SQSubmitAddressModel, passed to the BaseEvent constructor as given.
 */
package cn.obbetor.android.client.d.events;

import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.module.order.data.SQSubmitAddressModel;

public class SubmitAddressEvent extends BaseEvent<SQSubmitAddressModel> {

    public SubmitAddressEvent(SQSubmitAddressModel data) {
        super(data);

    }
}

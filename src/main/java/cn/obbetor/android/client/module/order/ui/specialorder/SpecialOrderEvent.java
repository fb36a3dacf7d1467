/*
 * Wraps SpecialOrderData as a BaseEvent payload. The package-private constructor limits creation
 * to this package.
 */
package cn.obbetor.android.client.module.order.ui.specialorder;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class SpecialOrderEvent extends BaseEvent<SpecialOrderData>{
    SpecialOrderEvent(SpecialOrderData data){
        super(data);
    }
}

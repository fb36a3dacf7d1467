/*
 * Event carrying a BaseResp from the WeChat open SDK, passed straight to the BaseEvent
 * constructor.
 */
package cn.obbetor.android.client.d.events;

import cn.obbetor.android.base.eventbus.BaseEvent;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public class WeChatResponseEvent extends BaseEvent<BaseResp> {

    public WeChatResponseEvent(BaseResp value) {
        super(value);
    }
}

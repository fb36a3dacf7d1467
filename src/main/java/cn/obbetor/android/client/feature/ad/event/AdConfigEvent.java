package cn.obbetor.android.client.feature.ad.event;

import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.route.home.homeview.AdConfig;

/**
 * Posted when the ad configuration has been loaded.
 */
public class AdConfigEvent extends BaseEvent<AdConfig> {
    public AdConfigEvent(AdConfig value) {
        super(value);
    }
}

/*
 * Bottom menu entry with BannerItem's data, adding only a serialization version id.
 */
package cn.obbetor.android.client.module.order.data;

import cn.obbetor.android.client.config.model.BannerItem;

public class MenuBottomItem extends BannerItem {

    private static final long serialVersionUID = 6174157281422967666L;
}

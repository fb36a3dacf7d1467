/*
 * Holder pairing a list of order IDs with an all-update flag.
 */
package cn.obbetor.android.client.module.safecenter.model;

import java.util.List;

public class UpdateSafeInfo {

    public List<String> orderIds;
    public boolean isAllUpdate;

}

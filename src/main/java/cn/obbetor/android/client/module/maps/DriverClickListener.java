/*
 * Callback that receives the DriverInfo of a tapped driver marker.
 */
package cn.obbetor.android.client.module.maps;

import cn.obbetor.android.client.model.beans.DriverInfo;

public interface DriverClickListener {
    void onDriverClick(DriverInfo driver);
}

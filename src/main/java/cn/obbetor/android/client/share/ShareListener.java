/*
 * Interface with no members of its own that inherits whatever AppConstants declares.
 */
package cn.obbetor.android.client.share;

import cn.obbetor.android.client.config.AppConstants;

public interface ShareListener extends AppConstants {
}

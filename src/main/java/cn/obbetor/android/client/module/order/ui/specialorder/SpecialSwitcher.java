/*
 * TextSwitcher built on BaseApplication's global context instead of the caller's; the one-argument
 * constructor passes no attributes, the two-argument one passes attrs through.
 */
package cn.obbetor.android.client.module.order.ui.specialorder;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextSwitcher;

import cn.obbetor.android.base.BaseApplication;

public class SpecialSwitcher extends TextSwitcher {

    public SpecialSwitcher(Context context) {
        this(null, null);
    }

    public SpecialSwitcher(Context context, AttributeSet attrs) {
        super(BaseApplication.getGlobalContext(), attrs);
    }


}

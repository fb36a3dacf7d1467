package cn.obbetor.android.base.app;

import android.view.View;
import android.view.ViewGroup;

/**
 * Reports the lifecycle to the Application and adds nothing to setting the content view.
 */
class DefaultActivityDelegate extends AbstractActivityDelegate {

    public DefaultActivityDelegate(Activity activity) {
        super(activity);
    }

    @Override
    public void setContentView(int layoutResID) {
    }

    @Override
    public void setContentView(View view) {
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
    }
}

package cn.obbetor.android.client.ui.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The guide layer of the home screen.
 */
public class HomeGuideView extends FrameLayout {

    public HomeGuideView(Context context) {
        super(context);
    }
}

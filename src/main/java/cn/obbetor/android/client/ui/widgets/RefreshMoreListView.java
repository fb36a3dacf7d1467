package cn.obbetor.android.client.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * A list that loads more items at its end; its footer shows the loading state.
 */
public class RefreshMoreListView extends ListView {

    public RefreshMoreListView(Context context) {
        super(context);
    }

    public RefreshMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Footer of the list. States: 1 loading, 2 network error (retry), 3 nothing more to load.
     */
    public abstract static class MoreListViewFooter extends LinearLayout {

        public MoreListViewFooter(Context context) {
            super(context);
        }

        public MoreListViewFooter(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        protected abstract void onStateChanged(int state);
    }
}

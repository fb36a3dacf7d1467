/*
 * Footer for RefreshMoreListView that shows the load-more state with a progress bar and a text
 * line. onStateChanged maps three state codes to three looks; any other code leaves the footer
 * unchanged.
 */
package cn.obbetor.android.client.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ui.widgets.RefreshMoreListView;

public class MoreListFooterView extends RefreshMoreListView.MoreListViewFooter {

    private ProgressBar progressBar;
    private TextView loadingText;

    public MoreListFooterView(Context context) {
        super(context);
        initView();
    }

    public MoreListFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_more_list_footer, this);

        // These views are looked up once after inflating. onStateChanged relies on them being set.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        loadingText = (TextView) findViewById(R.id.tv_loading);
    }


    @Override
    protected void onStateChanged(int state) {
        // State 1 shows the spinner with the waiting text. State 3 hides it and shows the no-more
        // text. State 2 hides it and shows the network-error retry text. Any other value falls
        // through with no change.
        switch (state) {
            case 1:
                progressBar.setVisibility(View.VISIBLE);
                loadingText.setText(R.string.default_waiting);
                break;
            case 3:
                progressBar.setVisibility(View.GONE);
                loadingText.setText(R.string.no_more);
                break;
            case 2:
                progressBar.setVisibility(View.GONE);
                loadingText.setText(R.string.net_error_retry);
                break;
        }
    }


}

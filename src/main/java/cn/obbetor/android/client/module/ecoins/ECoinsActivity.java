/*
 * Shows the e-coin list on a titled screen. The empty root layout gets a new ECoinsListView at
 * full size, and the list starts loading as soon as it has been added.
 */
package cn.obbetor.android.client.module.ecoins;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ui.BaseActivity;

/**
 * The screen of route 16 (RouteType.ECoins): the e-coin transactions of ECoinsListView, hosted
 * the way RechargeActivity hosts its view.
 */
public class ECoinsActivity extends BaseActivity {

    private ECoinsListView ecoinsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_empty_root);
        setTitleText("e币明细");
        setLeftButtonIcon(R.drawable.btn_title_back);
        setTitleBar("", "");
        ecoinsView = new ECoinsListView(this, null);
        ecoinsView.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // Weight 1 lets the list take all the space left in the root LinearLayout under the title
        // bar.
        param.weight = 1;
        ((LinearLayout) findViewById(R.id.layout_root)).addView(ecoinsView, param);
        ecoinsView.loadData();
    }
}

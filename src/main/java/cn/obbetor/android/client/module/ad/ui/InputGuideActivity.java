/*
 * Shows a tap-through sequence of full-screen guide images. The intent extra "type" selects the
 * sequence: 0 selects two images, any other value selects three. Each tap on the layout moves to
 * the next image. A tap past the last image finishes the activity and posts ShowNextEvent(true).
 */
package cn.obbetor.android.client.module.ad.ui;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.obbetor.android.base.app.Activity;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.ui.dialog.ShowNextEvent;

@ViewMapping(R.layout.activity_input_guide)
public class InputGuideActivity extends Activity implements View.OnClickListener {

    /**
     * 0 selects mGuides01, and any other value selects mGuides02.
     */
    private int guideType = 0;

    private int[] mGuides01 = new int[]{R.drawable.guide01, R.drawable.guide02};

    private int[] mGuides02 = new int[]{R.drawable.guide03, R.drawable.guide04, R.drawable.guide05};

    /**
     * Index of the image currently shown in the chosen array. It starts at 0 and is advanced
     * before each bounds check.
     */
    private int guideIndex = 0;

    @ViewMapping(R.id.rl_layout)
    private RelativeLayout guideLayout;

    @ViewMapping(R.id.iv_guide)
    private ImageView guideImage;


    private View rootView;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_layout:
                // Example for type 0: the start shows index 0; the first tap sets 1 and shows
                // guide02; the second tap sets 2, which is not below the length of 2, so the
                // activity finishes.
                guideIndex++;
                if (guideType == 0) {
                    if (guideIndex < mGuides01.length) {
                        guideImage.setBackgroundResource(mGuides01[guideIndex]);
                    } else {
                        finish();
                        AppConstants.GLOBAL_EVENT_BUS.post(new ShowNextEvent(true));
                    }
                } else {
                    if (guideIndex < mGuides02.length) {
                        guideImage.setBackgroundResource(mGuides02[guideIndex]);
                    } else {
                        finish();
                        AppConstants.GLOBAL_EVENT_BUS.post(new ShowNextEvent(true));
                    }
                }

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);


        rootView = ViewMapUtil.map(this);
        setContentView(rootView);


        guideIndex = 0;
        if (getIntent() != null) {
            // A missing extra defaults to 0, which selects the two-image sequence.
            guideType = getIntent().getIntExtra("type", 0);
        }

        if (guideType == 0) {
            // The first image is shown before any tap.
            guideImage.setBackgroundResource(mGuides01[guideIndex]);
        } else {
            guideImage.setBackgroundResource(mGuides02[guideIndex]);
        }

        // Taps only advance the sequence once this listener is set.
        guideLayout.setOnClickListener(this);


    }
}

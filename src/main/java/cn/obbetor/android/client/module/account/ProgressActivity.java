/*
 * Demo screen that fills a RatingProgressBar with four labelled levels, highlights one of them and
 * animates the bar's progress each time the screen resumes; tapping the bar closes the screen.
 */
package cn.obbetor.android.client.module.account;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.nineoldandroids.animation.ObjectAnimator;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ui.view.RatingProgressBar;

import java.util.ArrayList;
import java.util.List;

public class ProgressActivity extends Activity {

    private RatingProgressBar progressBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_aaa);

        progressBar = (RatingProgressBar) findViewById(R.id.progressbar_test);

        // Progress runs on a scale of 0 to 80, so the animation target of 70 below sits near the
        // top of the bar.
        progressBar.setMaxProgress(80);

        List<RatingProgressBar.BarItem> mData = new ArrayList<>();

        RatingProgressBar.BarItem barItem = new RatingProgressBar.BarItem();
        barItem.ratio = 0;
        barItem.label = "普通";
        barItem.selected = false;
        mData.add(barItem);

        barItem = new RatingProgressBar.BarItem();
        barItem.ratio = 1;
        barItem.label = "白银";
        barItem.selected = false;
        mData.add(barItem);

        barItem = new RatingProgressBar.BarItem();
        barItem.ratio = 2;
        barItem.label = "黄金";
        // Only this level is highlighted; the order of items follows ratio 0 to 3.
        barItem.selected = true;
        mData.add(barItem);

        barItem = new RatingProgressBar.BarItem();
        barItem.ratio = 3;
        barItem.label = "白金";
        barItem.selected = false;
        mData.add(barItem);

        progressBar.setBarItems(mData);

        progressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // ObjectAnimator resolves the property name CurrentProgress to setCurrentProgress on the
        // bar; with a single value given, it animates from the bar's current progress to 70.
        ObjectAnimator animator = ObjectAnimator.ofInt(progressBar, "CurrentProgress", 70);
        animator.setDuration(1000L);
        // Decelerate interpolation makes the fill slow down as it nears the target over the
        // one-second run.
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }
}

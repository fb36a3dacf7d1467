/*
 * Custom view that shows a one-line HTML advertisement on the home screen in a TextSwitcher and
 * forwards taps on it to a listener. It inflates its layout into itself and hides the ad layout at
 * start. updateAd shows or hides that layout depending on the content. It passes non-empty content
 * to setAdHtml, which parses the markup and animates the new text in.
 */
package cn.obbetor.android.client.module.order.ui.driver;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import cn.obbetor.android.client.R;

public class HomeTopAdView extends LinearLayout implements View.OnClickListener {

    /**
     * 首页头部显示广告的布局
     **/
    protected View adLayout;
    protected TextSwitcher adSwitcher;

    private HomeTopAdClickListener clickListener;
    private Context context;

    public HomeTopAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void hideAdLayout() {
        adLayout.setVisibility(View.GONE);
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.view_home_top_ad, this);
        adLayout = findViewById(R.id.layout_ad);
        adSwitcher = (TextSwitcher) findViewById(R.id.tv_ad_tip);

        // New text slides in from the bottom while the old text slides out of the top.
        adSwitcher.setInAnimation(context, R.anim.slide_in_bottom);
        adSwitcher.setOutAnimation(context, R.anim.slide_out_top);
        adSwitcher.setFactory(new ViewSwitcher.ViewFactory() {

            @Override
            public View makeView() {
                // The switcher asks the factory for its two alternating views; each is one line,
                // cut with an ellipsis at the end, 12 sp, grey, and aligned to the start and
                // centered vertically.
                TextView tv = new TextView(context);
                tv.setSingleLine();
                tv.setEllipsize(TextUtils.TruncateAt.END);
                tv.setTextSize(12);
                tv.setTextColor(getResources().getColor(R.color.c666));
                tv.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                return tv;
            }
        });
        adLayout.setOnClickListener(this);
        hideAdLayout();
    }

    /**
     * Checks only the inner ad layout, while isAdViewVisible checks this outer view.
     */
    private boolean isAdShown() {
        return adLayout.getVisibility() == View.VISIBLE;
    }

    public void hideAd() {
        adLayout.setVisibility(View.GONE);
    }

    public void showAd() {
        adLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_ad:
                if (clickListener != null) {
                    clickListener.onAdClick();
                }
            default:
                break;
        }
    }

    public void setClickListener(HomeTopAdClickListener listener) {
        this.clickListener = listener;
    }

    public boolean isAdViewVisible() {
        return this.getVisibility() == View.VISIBLE;
    }


    /**
     * Empty or null content hides the ad and leaves the switcher text as it was; otherwise the
     * layout is made visible if needed and the text is replaced with an animation.
     */
    public void updateAd(String title, String content) {
        if (TextUtils.isEmpty(content)) {
            hideAd();
            return;
        }
        if (isAdShown()) {
            setTitleText(title);
        } else {
            showAd();
        }

        setAdHtml(content);
    }

    /**
     * Html.fromHtml turns the markup into styled text; the empty branch clears the switcher and
     * hides the ad.
     */
    private void setAdHtml(CharSequence text) {
        if (text == null || text.length() == 0) {
            adSwitcher.setText("");
            hideAd();
        } else {
            Spanned htmlStr = Html.fromHtml(text.toString());
            adSwitcher.setText(htmlStr);
        }
    }

    private void setTitleText(String text) {

    }

    public interface HomeTopAdClickListener {
        public void onAdClick();
    }
}

/*
 * Custom view that shows a clickable discovery icon on the home screen and forwards taps to a
 * listener. It inflates its layout into itself and starts with the icon layout hidden. show makes
 * both this view and the icon layout visible and loads the icon; hide sets both to gone.
 */
package cn.obbetor.android.client.module.order.ui.driver;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.art.android.eplus.ui.util.DensityUtils;

import cn.obbetor.android.client.R;

import com.bumptech.glide.Glide;

public class HomeDiscoveryAdView extends LinearLayout implements View.OnClickListener {

    private HomeDiscoveryAdClickListener clickListener;
    
    protected View adLayout;
    protected ImageView iconView;
    private Context context;

    public HomeDiscoveryAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void hideIcon() {
        adLayout.setVisibility(View.GONE);
    }

    private void initView() {
        // Inflating with this view as root attaches the layout's children directly, so the
        // findViewById calls below search this view.
        LayoutInflater.from(context).inflate(R.layout.view_home_discorvery_ad, this);
        adLayout = findViewById(R.id.layout_discovery_icon);
        iconView = (ImageView) findViewById(R.id.iv_discovery_icon);

        adLayout.setOnClickListener(this);
        hideIcon();
    }

    /**
     * Requires both this view and the inner layout to be visible, while isVisibleAd checks only
     * this view.
     */
    private boolean isShowing(){
        return getVisibility() == View.VISIBLE && adLayout.getVisibility() == View.VISIBLE;
    }

    public void setAdClickListener(HomeDiscoveryAdClickListener listener){
        this.clickListener = listener;
    }

    public boolean isVisibleAd(){
        return this.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onClick(View view) {
        // Only the icon layout uses this view as its click listener, so any other id is ignored.
        switch (view.getId()) {
            case R.id.layout_discovery_icon:
                if(clickListener != null){
                    clickListener.onAdClick();
                }
                break;
            default:
                break;
        }
    }

    public interface HomeDiscoveryAdClickListener{
        public void onAdClick();
    }

    /**
     * An empty or null URL shows the bundled default icon; otherwise Glide loads the image at 42
     * dp square and shows the default while loading and on error.
     */
    private void loadIcon(String iconUrl) {
        if (TextUtils.isEmpty(iconUrl)) {
            iconView.setImageResource(R.drawable.found);
            return;
        }

        int size = DensityUtils.dpToPx(context, 42.0F);
        Glide.with(context)
                .load(iconUrl)
                .placeholder(R.drawable.found)
                .error(R.drawable.found)
                .override(size,size)
                .into(iconView);
    }

    /**
     * Visibility changes only when needed, but the icon reloads on every call.
     */
    public void show(String url){
        if(!isShowing()){
            adLayout.setVisibility(View.VISIBLE);
            setVisibility(View.VISIBLE);
        }
        loadIcon(url);
    }

    /**
     * Both levels are hidden, so a later show must make both visible again.
     */
    public void hide(){
        setVisibility(View.GONE);
        adLayout.setVisibility(View.GONE);
    }
}

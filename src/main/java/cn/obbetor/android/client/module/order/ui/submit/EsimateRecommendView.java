/*
 * Renders a recommendation banner from a HomeBlock: an image with a circular crop, an HTML title
 * and, for types other than "2", an action button. Tapping the banner first checks for an active
 * user whose phone matches the submit contact phone; if so it posts a LocationResultEvent and
 * turns off the payment tips preference. Then type "2" posts its subBusiness as text input and
 * starts a search, while the other types open blockUrl through the driver service.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.art.android.eplus.ui.util.StyledTagHandler;

import cn.obbetor.android.base.BaseApplication;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.d.events.TextInputEvent;
import cn.obbetor.android.client.common.events.SearchStartEvent;
import cn.obbetor.android.client.map.HomeBlock;
import cn.obbetor.android.client.location.event.LocationResultEvent;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;

import com.bumptech.glide.Glide;

@ViewMapping(R.layout.item_submit_banner)
public class EsimateRecommendView extends FrameLayout implements View.OnClickListener {


    @ViewMapping(R.id.root_layout)
    private RelativeLayout rootLayout;

    @ViewMapping(R.id.title)
    private TextView titleText;

    @ViewMapping(R.id.tvBtn)
    private TextView actionButton;

    @ViewMapping(R.id.banner_img)
    private ImageView bannerImage ;

    private HomeBlock recommendInfo ;

    /**
     * Kept so links open with the same context the view was built from.
     */
    private Context context;

    public EsimateRecommendView(@NonNull Context context) {
        this(context,null);
    }


    public EsimateRecommendView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context ;
        addView(ViewMapUtil.map(this));

    }

    /**
     * Returns without changes for null; each call replaces the root layout's click listener with
     * one bound to the new block.
     */
    public void bind(HomeBlock recommendInfo) {
        if(recommendInfo == null) {
           return;
        }
        this.recommendInfo = recommendInfo;
        if(!TextUtils.isEmpty(recommendInfo.recommendType) && "2".equals(this.recommendInfo.recommendType)) {
            actionButton.setVisibility(GONE);
            rootLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the user is active, SubmitPresenter.contactInfo and its phone must be
                    // non-null, since equals is called on that phone.
                    if(!(AccountManager.isActiveUser() && SubmitPresenter.contactInfo.phone.equals(AccountManager.getUserInfo().phone))) {

                    } else {
                        AppConstants.GLOBAL_EVENT_BUS.post(new LocationResultEvent(null));
                        AppConstants.APP_CONFIG_PREFS.edit().putBoolean("show_choose_payment_tips", false).apply();
                    }
                    if(!TextUtils.isEmpty(EsimateRecommendView.this.recommendInfo.subBusiness)) {
                        AppConstants.GLOBAL_EVENT_BUS.post(new TextInputEvent(EsimateRecommendView.this.recommendInfo.subBusiness));
                        AppConstants.GLOBAL_EVENT_BUS.post(new SearchStartEvent(null));
                    }
                }
            });
        } else {
            actionButton.setVisibility(VISIBLE);
            // Without button text the layout's existing label stays.
            if(!TextUtils.isEmpty(this.recommendInfo.buttonText))
            actionButton.setText(this.recommendInfo.buttonText);
            rootLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!(AccountManager.isActiveUser() && SubmitPresenter.contactInfo.phone.equals(AccountManager.getUserInfo().phone))) {

                    } else {
                        AppConstants.GLOBAL_EVENT_BUS.post(new LocationResultEvent(null));
                        AppConstants.APP_CONFIG_PREFS.edit().putBoolean("show_choose_payment_tips", false).apply();
                    }
                    if(!TextUtils.isEmpty(EsimateRecommendView.this.recommendInfo.blockUrl)) {
                       AppConstants.DRIVER_SERVICE.openLink(EsimateRecommendView.this.context,EsimateRecommendView.this.recommendInfo.blockUrl);
                    }
                }
            });
        }
        if(!TextUtils.isEmpty(this.recommendInfo.imageUrl)){
            // Loads through the application context so the request is not tied to this view; the
            // default background covers both the loading and failure states.
            Glide.with(BaseApplication.getGlobalContext()).load(this.recommendInfo.imageUrl)
                    .transform(new CircleCrop())
                    .placeholder(R.drawable.ad_default_bg)
                    .error(R.drawable.ad_default_bg)
                    .into(bannerImage);
        } else {
            // Without an image URL the default drawable is set as the background, not as the image
            // content.
            bannerImage.setBackgroundResource(R.drawable.ad_default_bg);
        }
        if (!TextUtils.isEmpty(this.recommendInfo.blockTitle)) {
            // An empty title leaves whatever text was shown before.
            titleText.setText(Html.fromHtml(this.recommendInfo.blockTitle));
        }

    }

    /**
     * Renames font tags to myfont so StyledTagHandler handles them instead of the built-in parser;
     * the flag overload of fromHtml exists only from API 24, hence the version check.
     */
    private void setHtmlText(TextView textView, String htmlText) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            textView.setText(Html.fromHtml(replaceFontTag(htmlText),16, null, new StyledTagHandler("myfont")));
        } else {

            textView.setText(Html.fromHtml(replaceFontTag(htmlText),null, new StyledTagHandler("myfont")));
        }
    }

    /**
     * Example: "<font color='red'>a</font>" becomes "<myfont color='red'>a</myfont>"; null or
     * empty input yields an empty string.
     */
    private String replaceFontTag(String htmlText) {
        if (!TextUtils.isEmpty(htmlText)) {
            String firstTag = htmlText.replace("<font", "<myfont");
            if (!TextUtils.isEmpty(firstTag)) {
                return firstTag.replace("font>", "myfont>");
            }
        }
        return "";

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }
}

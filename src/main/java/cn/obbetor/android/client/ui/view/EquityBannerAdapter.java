/*
 * Supplies the item views of a vertical banner for ActivityBanner data. createView inflates a row
 * layout, and bindView fills its title from HTML, loads the icon with a placeholder and error
 * fallback, and loads a background image whose result is set on the row's grandparent
 * LinearLayout.
 */
package cn.obbetor.android.client.ui.view;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.map.ActivityBanner;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.List;

public class EquityBannerAdapter extends BannerAdapter<ActivityBanner> {
    public EquityBannerAdapter(List<ActivityBanner> items) {
        super(items);
    }

    private List<ActivityBanner> items3;

    @Override
    public View createView(VerticalBannerView verticalBannerView) {
        // Inflating with a null root means the layout's own layout_ attributes are not applied
        // here.
        return LayoutInflater.from(verticalBannerView.getContext()).inflate(R.layout.item_order_flow_equity, null);
    }

    @Override
    public void bindView(View view, ActivityBanner item) {
        final View itemView = view;
        ImageView imageView = itemView.findViewById(R.id.banner_img);
        TextView textView = itemView.findViewById(R.id.title);
        // An empty title leaves the text the view already showed.
        if (!TextUtils.isEmpty(item.getTitle())) {
            textView.setText(Html.fromHtml(item.getTitle()));
        }
        if (!TextUtils.isEmpty(item.getIcon())) {
            ((RequestBuilder) ((RequestBuilder) Glide.with(EDJApp.getInstance()).asBitmap().placeholder(R.drawable.icon_zz_card)).error(R.drawable.icon_zz_card)).load(item.getIcon()).into(imageView);
        }

        if (!TextUtils.isEmpty(item.getBackgroundIcon())) {
            // The background arrives asynchronously, after bindView has returned.
            Glide.with(EDJApp.getInstance()).load(item.getBackgroundIcon()).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    // The row may not be attached, or no longer attached, when the image arrives;
                    // then the background is skipped, otherwise the grandparent must be a
                    // LinearLayout for the cast.
                    if (itemView.getParent() != null) {
                        ((LinearLayout) itemView.getParent().getParent()).setBackground(resource);
                    }
                }
            });
        }
    }
}

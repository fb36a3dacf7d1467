/*
 * Binds HomeBlock items into banner views for the VerticalBannerView through BannerAdapter.
 * createView inflates the banner layout, and bindView fills in the title, shows or hides the
 * button text, and loads the image from its URL with a default background.
 */
package cn.obbetor.android.client.ui.view;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.map.HomeBlock;

/**
 * The rotating home blocks of the order form, shown like its single banner: title, button text and
 * image.
 */
public class SubmitBannerAdapter extends BannerAdapter<HomeBlock> {

    public SubmitBannerAdapter(List<HomeBlock> items) {
        super(items);
    }

    @Override
    public View createView(VerticalBannerView parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_submit_banner, null);
    }

    @Override
    public void bindView(View view, HomeBlock block) {
        // The child views are looked up again on every bind; no holder keeps them.
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView tvBtn = (TextView) view.findViewById(R.id.tvBtn);
        ImageView bannerImg = (ImageView) view.findViewById(R.id.banner_img);
        title.setText(block.blockTitle);
        // Null or empty button text hides the button. VISIBLE is set again in the other branch, so
        // a view bound earlier to a block without button text shows it once more.
        if (TextUtils.isEmpty(block.buttonText)) {
            tvBtn.setVisibility(View.GONE);
        } else {
            tvBtn.setVisibility(View.VISIBLE);
            tvBtn.setText(block.buttonText);
        }
        if (!TextUtils.isEmpty(block.imageUrl)) {
            // The default background shows while the image loads.
            Glide.with(view.getContext()).load(block.imageUrl).placeholder(R.drawable.ad_default_bg)
                    .into(bannerImg);
        } else {
            // A block without an image URL shows only the default background.
            bannerImg.setImageResource(R.drawable.ad_default_bg);
        }
    }
}

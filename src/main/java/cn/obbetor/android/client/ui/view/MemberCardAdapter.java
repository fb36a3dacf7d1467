/*
 * Lays out a member page as a RecyclerView of BlockInfo blocks, each shown as a membership card,
 * an image banner or one of two shopping cards. getItemViewType takes the type from each block's
 * position field, onCreateViewHolder inflates the matching layout, and onBindViewHolder sends each
 * holder to the bind method for its class. The binds read the block's detail, load images with
 * Glide, and wire clicks that open a URL through DRIVER_SERVICE.openLink behind
 * ScreenUtil.isFastClick. Badge icons on the card are downloaded by DrawableLoadTask off the main
 * thread, and a null block collapses its row to zero height.
 */
package cn.obbetor.android.client.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.art.android.eplus.ui.util.DensityUtils;

import cn.obbetor.android.base.BaseApplication;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.map.ActionButton;
import cn.obbetor.android.client.map.BlockInfo;
import cn.obbetor.android.client.map.LevelProgressInfo;
import cn.obbetor.android.client.util.ScreenUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class MemberCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types matching BlockInfo.position values; types 3 and 4 share ShoppingViewHolder but
     * inflate different layouts, so both layouts need every id that holder looks up.
     */
    public static final int TYPE_GOLD_MEMBER = 1;
    public static final int TYPE_RECOMMEND = 2;
    public static final int TYPE_SHOPPING = 3;
    public static final int TYPE_SHOPPING_ANOTHER = 4;

    /**
     * Starts empty and is refilled by setItems, which copies the given elements, so later changes
     * to the caller's list do not reach the adapter.
     */
    private List<BlockInfo> items = new ArrayList<>();
    private OnMemberClickListener listener;
    /**
     * Used for resources, dp conversion, the badge TextViews and openLink, so every holder and
     * task works against the context given at construction.
     */
    private Context context;

    public MemberCardAdapter(Context context) {
        this.context = context;
    }

    /**
     * Empties the list and tells the RecyclerView to redraw, leaving no rows.
     */
    public void clearItems() {
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    public interface OnMemberClickListener {
        void onMemberClick(int position);
    }

    /**
     * Built once per created row, so the background size and goldParams are fixed for the holder's
     * whole life across rebinds.
     */
    public class GoldMemberViewHolder extends RecyclerView.ViewHolder {
        public View goldLayout;
        public ImageView ivBg;
        public ProgressBar growthBar;
        public TextView tvRightCorner;
        public ImageView ivRight;
        public TextView tvGrowth;
        public RelativeLayout rlRight;
        public RelativeLayout rlGord;
        public TextView tvGord;
        public ImageView ivGold;
        public TextView tvValidity;
        public LinearLayout rlMember;
        /**
         * Layout params of the card as inflated, kept so a bind can restore the full-size card
         * after a null block set zero height on the same recycled holder.
         */
        public ViewGroup.LayoutParams goldParams;

        public GoldMemberViewHolder(View itemView) {
            super(itemView);
            ivBg = (ImageView) itemView.findViewById(R.id.iv_bg);
            goldLayout = itemView.findViewById(R.id.gold_layout);
            growthBar = (ProgressBar) itemView.findViewById(R.id.iv_growth_bar);
            tvRightCorner = (TextView) itemView.findViewById(R.id.tv_right_corner);
            ivRight = (ImageView) itemView.findViewById(R.id.iv_right);
            tvGrowth = (TextView) itemView.findViewById(R.id.tv_growth);
            rlRight = (RelativeLayout) itemView.findViewById(R.id.rl_right);
            rlGord = (RelativeLayout) itemView.findViewById(R.id.rl_gord);
            tvGord = (TextView) itemView.findViewById(R.id.tv_gord);
            ivGold = (ImageView) itemView.findViewById(R.id.iv_gold);
            tvValidity = (TextView) itemView.findViewById(R.id.tv_validity);
            rlMember = itemView.findViewById(R.id.rl_member);
            goldParams = goldLayout.getLayoutParams();

            // Width is screen width less 22dp and height keeps a 355:180 ratio; on a 1080 px
            // screen at density 3, width is 1080 - 66 = 1014 and height 1014 * 180 / 355 = 514
            // after integer division.
            int width = ScreenUtil.getScreenWidth(context) - (DensityUtils.dpToPx(context, 22));
            int height = width * 180 / 355;

            // These RelativeLayout params replace the ones from the layout file, margins and rules
            // included.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            ivBg.setLayoutParams(params);
        }
    }

    public class RecommendViewHolder extends RecyclerView.ViewHolder {
        public View activityLayout;
        public ImageView image;

        public RecommendViewHolder(View itemView) {
            super(itemView);
            activityLayout = itemView.findViewById(R.id.activity_layout);
            image = (ImageView) itemView.findViewById(R.id.img);

            // The banner keeps a 710:156 ratio; with the same 1014 px width the height is 1014 *
            // 156 / 710 = 222.
            int width = ScreenUtil.getScreenWidth(context) - (DensityUtils.dpToPx(context, 22));
            int height = width * 156 / 710;

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
            image.setLayoutParams(params);
        }
    }

    public class ShoppingViewHolder extends RecyclerView.ViewHolder {
        public View shoppingLayout;
        public TextView title;
        public TextView subTitle;
        public TextView content;
        public TextView tvBtn;
        public ImageView ivShop;


        public ShoppingViewHolder(View itemView) {
            super(itemView);
            shoppingLayout = itemView.findViewById(R.id.shopping_layout);
            title = (TextView) itemView.findViewById(R.id.title);
            subTitle = (TextView) itemView.findViewById(R.id.sub_title);
            content = (TextView) itemView.findViewById(R.id.content);
            tvBtn = (TextView) itemView.findViewById(R.id.tv_btn);
            ivShop = (ImageView) itemView.findViewById(R.id.iv_shop);
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A null block still gets a type, the membership card, and bindGoldMember then collapses it;
     * any position value outside 1 to 4 also becomes a membership card through
     * onCreateViewHolder's default.
     */
    @Override
    public int getItemViewType(int position) {
        BlockInfo item = items.get(position);
        return null == item ? TYPE_GOLD_MEMBER : item.position;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // A holder that is neither a membership nor a shopping holder is cast to
        // RecommendViewHolder, the only other class onCreateViewHolder creates.
        if (holder instanceof GoldMemberViewHolder) {
            bindGoldMember((GoldMemberViewHolder) holder, position);
        } else if (holder instanceof ShoppingViewHolder) {
            bindShopping((ShoppingViewHolder) holder, position);
        } else {
            bindRecommend((RecommendViewHolder) holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Each layout is inflated against the parent without attaching, as RecyclerView adds the
        // row itself.
        switch (viewType) {
            case TYPE_GOLD_MEMBER:
                viewHolder = new GoldMemberViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gold_member, parent, false));
                break;
            case TYPE_RECOMMEND:
                viewHolder = new RecommendViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recommend_img, parent, false));
                break;
            case TYPE_SHOPPING:
                viewHolder = new ShoppingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shopping_center, parent, false));
                break;
            case TYPE_SHOPPING_ANOTHER:
                viewHolder = new ShoppingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shopping_center_another, parent, false));
                break;
            default:
                viewHolder = new GoldMemberViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gold_member, parent, false));
        }
        return viewHolder;
    }

    /**
     * A null block sets zero height; otherwise the detail texts are filled and the whole card
     * opens the block URL when tapped.
     */
    private void bindShopping(ShoppingViewHolder holder, int position) {
        BlockInfo blockInfo = items.get(position);
        if (null != blockInfo) {
            LevelProgressInfo levelProgressInfo = blockInfo.detail;
            if (null != levelProgressInfo) {
                // Empty title, subtitle and description clear their views. Other empty fields leave
                // the view's previous content in place, so a recycled holder can keep those values.
                if (!TextUtils.isEmpty(levelProgressInfo.title)) {
                    holder.title.setText(blockInfo.detail.title);
                } else {
                    holder.title.setText("");
                }

                if (!TextUtils.isEmpty(blockInfo.detail.subTitle)) {
                    holder.subTitle.setText(blockInfo.detail.subTitle);
                } else {
                    holder.subTitle.setText("");
                }

                if (!TextUtils.isEmpty(blockInfo.detail.desc)) {
                    holder.content.setText(blockInfo.detail.desc);
                } else {
                    holder.content.setText("");
                }

                if (!TextUtils.isEmpty(blockInfo.detail.btnTitle)) {
                    holder.tvBtn.setText(blockInfo.detail.btnTitle);
                }

                // An empty image URL leaves whatever image the recycled view showed before.
                if (!TextUtils.isEmpty(blockInfo.detail.image)) {
                    Glide.with(BaseApplication.getGlobalContext()).load(blockInfo.detail.image).into(holder.ivShop);
                }
            }

            // The URL is kept in the view tag and read back at click time, so the click opens the
            // URL stored by the latest bind of this view.
            if (!TextUtils.isEmpty(blockInfo.url)) {
                holder.shoppingLayout.setTag(blockInfo.url);
                holder.shoppingLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A click that ScreenUtil.isFastClick flags is ignored.
                        if (ScreenUtil.isFastClick()) {
                            return;
                        }
                        String url = (String) v.getTag();
                        AppConstants.DRIVER_SERVICE.openLink(context, url);
                    }
                });
            } else {
                clearLink(holder.shoppingLayout);
            }
        } else {
            // A null block keeps the row in the list but gives it zero height.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            holder.shoppingLayout.setLayoutParams(params);
        }
    }


    /**
     * A null block sets zero height; a missing image keeps the previous image, and the tile opens
     * the block URL when one is given.
     */
    private void bindRecommend(RecommendViewHolder holder, int position) {
        BlockInfo blockInfo = items.get(position);
        if (null != blockInfo) {
            if (null != blockInfo.detail && !TextUtils.isEmpty(blockInfo.detail.image)) {
                // Corners are rounded by 3dp in the decoded bitmap itself.
                RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(DensityUtils.dpToPx(context, 3)));

                Glide.with(BaseApplication.getGlobalContext())
                        .load(blockInfo.detail.image)
                        .apply(options)
                        .into(holder.image);
            }

            if (!TextUtils.isEmpty(blockInfo.url)) {
                holder.activityLayout.setTag(blockInfo.url);
                holder.activityLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ScreenUtil.isFastClick()) {
                            return;
                        }
                        String url = (String) v.getTag();
                        AppConstants.DRIVER_SERVICE.openLink(context, url);
                    }
                });
            } else {
                clearLink(holder.activityLayout);
            }
        } else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            holder.activityLayout.setLayoutParams(params);
        }
    }


    //会员卡
    private void bindGoldMember(GoldMemberViewHolder holder, int position) {
        // Two passes over the same block: first the background and whole-card link, then the
        // detail; a block with no detail gets the background and link but still ends collapsed at
        // the bottom.
        BlockInfo blockInfo = items.get(position);
        if (null != blockInfo) {

            //背景
            if (!TextUtils.isEmpty(blockInfo.background)) {
                RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(DensityUtils.dpToPx(context, 3)));
                Glide.with(BaseApplication.getGlobalContext())
                        .load(blockInfo.background)
                        .apply(options)
                        .into(holder.ivBg);
            }

            // Whole-card link; without a URL, clearLink drops the tag and listener the recycled
            // view may carry.
            if (!TextUtils.isEmpty(blockInfo.url)) {
                holder.goldLayout.setTag(blockInfo.url);
                holder.goldLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ScreenUtil.isFastClick()) {
                            return;
                        }
                        String url = (String) v.getTag();
                        AppConstants.DRIVER_SERVICE.openLink(context, url);
                    }
                });
            } else {
                clearLink(holder.goldLayout);
            }
        }

        if (null != blockInfo) {
            LevelProgressInfo levelProgressInfo = blockInfo.detail;
            if (null != levelProgressInfo) {

                // Each color string is parsed and passed through ScreenUtil.toArgbColor; a result
                // of 0 counts as unset and takes the resource default, so any color that ends up
                // as 0 also falls back.
                int textColor = 0;
                if (!TextUtils.isEmpty(levelProgressInfo.textColor)) {
                    textColor = ScreenUtil.toArgbColor(Color.parseColor(blockInfo.detail.textColor));
                }
                if (textColor == 0) {
                    textColor = context.getResources().getColor(R.color.color_19191A);
                }

                int trackColor = 0;
                if (!TextUtils.isEmpty(blockInfo.detail.trackColor)) {
                    trackColor = ScreenUtil.toArgbColor(Color.parseColor(blockInfo.detail.trackColor));
                }
                if (trackColor == 0) {
                    trackColor = context.getResources().getColor(R.color.color_26000000);
                }

                int progressColor = 0;
                if (!TextUtils.isEmpty(blockInfo.detail.progressColor)) {
                    progressColor = ScreenUtil.toArgbColor(Color.parseColor(blockInfo.detail.progressColor));
                }
                if (progressColor == 0) {
                    progressColor = context.getResources().getColor(R.color.color_19191A);
                }


                // An empty growth text leaves the view's earlier text and color.
                if (!TextUtils.isEmpty(levelProgressInfo.growthDesc)) {
                    holder.tvGrowth.setText(levelProgressInfo.growthDesc);
                    holder.tvGrowth.setTextColor(textColor);
                }

                // The bar shows only when both growth numbers are present.
                if (!TextUtils.isEmpty(levelProgressInfo.currentGrowth) && !TextUtils.isEmpty(levelProgressInfo.currentLevelGrowth)) {
                    holder.growthBar.setVisibility(View.VISIBLE);

                    try {
                        int currentGrowth = Integer.parseInt(blockInfo.detail.currentGrowth);
                        int currentLevelGrowth = Integer.parseInt(blockInfo.detail.currentLevelGrowth);

                        if (currentLevelGrowth <= 0) {
                            //默认进度为100%
                            setGrowthProgress(holder.growthBar, progressColor, trackColor, 100);
                        } else {
                            // Percentage by integer division: 350 of 1000 gives 35, and 999 of
                            // 1000 gives 99, not 100.
                            int p = currentGrowth * 100 / currentLevelGrowth;
                            setGrowthProgress(holder.growthBar, progressColor, trackColor, p);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // INVISIBLE keeps the bar's space, so the card layout does not shift.
                    holder.growthBar.setVisibility(View.INVISIBLE);
                }

                if (!TextUtils.isEmpty(levelProgressInfo.title)) {
                    holder.tvGord.setText(levelProgressInfo.title);
                    holder.tvGord.setTextColor(textColor);
                }

                if (!TextUtils.isEmpty(levelProgressInfo.image)) {
                    Glide.with(EDJApp.getInstance())
                            .load(levelProgressInfo.image)
                            .into(holder.ivGold);
                }

                // An empty detail desc leaves the validity text from the last bind.
                if (!TextUtils.isEmpty(levelProgressInfo.desc)) {
                    holder.tvValidity.setText(levelProgressInfo.desc);
                    holder.tvValidity.setTextColor(textColor);
                }

                // The level title area gets its own link from the detail, separate from the card
                // link set above.
                if (!TextUtils.isEmpty(levelProgressInfo.url)) {
                    holder.rlGord.setTag(levelProgressInfo.url);
                    holder.rlGord.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ScreenUtil.isFastClick()) {
                                return;
                            }
                            String url = (String) v.getTag();
                            AppConstants.DRIVER_SERVICE.openLink(context, url);
                        }
                    });
                } else {
                    clearLink(holder.rlGord);
                }

                // The right corner button appears only when experience data exists; its text color
                // resets to white when none is given, unlike the other texts, which keep their
                // last values.
                if (null != levelProgressInfo.experience) {
                    holder.rlRight.setVisibility(View.VISIBLE);

                    if (!TextUtils.isEmpty(levelProgressInfo.experience.buttonImage)) {
                        Glide.with(BaseApplication.getGlobalContext())
                                .load(levelProgressInfo.experience.buttonImage)
                                .into(holder.ivRight);
                    }

                    if (!TextUtils.isEmpty(levelProgressInfo.experience.buttonText)) {
                        holder.tvRightCorner.setText(levelProgressInfo.experience.buttonText);
                    }

                    if (!TextUtils.isEmpty(levelProgressInfo.experience.textColor)) {
                        int colors = ScreenUtil.toArgbColor(Color.parseColor(levelProgressInfo.experience.textColor));
                        holder.tvRightCorner.setTextColor(colors);
                    } else {
                        holder.tvRightCorner.setTextColor(context.getResources().getColor(R.color.white));
                    }

                    if (!TextUtils.isEmpty(levelProgressInfo.experience.buttonUrl)) {
                        holder.rlRight.setTag(levelProgressInfo.experience.buttonUrl);
                        holder.rlRight.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (ScreenUtil.isFastClick()) {
                                    return;
                                }
                                String url = (String) v.getTag();
                                AppConstants.DRIVER_SERVICE.openLink(context, url);
                            }
                        });
                    } else {
                        clearLink(holder.rlRight);
                    }
                } else {
                    holder.rlRight.setVisibility(View.GONE);
                }

                // At most five buttons are shown: a list of 7 shows the first 5.
                List<ActionButton> buttonList = levelProgressInfo.buttonList;
                if (null != buttonList && buttonList.size() > 0) {
                    int size = 0;
                    if (levelProgressInfo.buttonList.size() > 5) {
                        size = 5;
                    } else {
                        size = levelProgressInfo.buttonList.size();
                    }
                    TextView tv = null;
                    // A bind builds the buttons anew, so an item bound again shows them once.
                    holder.rlMember.removeAllViews();
                    for (int i = 0; i < size; i++) {
                        tv = new TextView(context);
                        // Text size 10 is in sp, the default unit of setTextSize.
                        tv.setTextSize(10);
                        if (!TextUtils.isEmpty(levelProgressInfo.buttonList.get(i).buttonText)) {
                            tv.setText(levelProgressInfo.buttonList.get(i).buttonText);
                            tv.setTextColor(textColor);
                        }

                        tv.setGravity(Gravity.CENTER);

                        //加载网络图片
                        if (!TextUtils.isEmpty(levelProgressInfo.buttonList.get(i).buttonImage)) {
                            // Each icon is downloaded by its own task; until it finishes, the
                            // TextView has no top drawable.
                            DrawableLoadTask drawableLoadTask = new DrawableLoadTask(tv);
                            drawableLoadTask.execute(levelProgressInfo.buttonList.get(i).buttonImage);
                        } else {
                            Drawable drawable = context.getResources().getDrawable(R.drawable.member_default_bg);
                            // setCompoundDrawables draws with the bounds already set, so the
                            // drawable is sized 24dp square first, with 2dp between icon and text.
                            drawable.setBounds(0, 0, DensityUtils.dpToPx(context, 24), DensityUtils.dpToPx(context, 24));
                            tv.setCompoundDrawablePadding(DensityUtils.dpToPx(context, 2));
                            tv.setCompoundDrawables(null, drawable, null, null);
                        }

                        // A button without a URL gets no listener; it is a new TextView, so there
                        // is none to clear.
                        if (!TextUtils.isEmpty(levelProgressInfo.buttonList.get(i).buttonUrl)) {
                            tv.setTag(levelProgressInfo.buttonList.get(i).buttonUrl);
                            tv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (ScreenUtil.isFastClick()) {
                                        return;
                                    }
                                    String url = (String) v.getTag();
                                    AppConstants.DRIVER_SERVICE.openLink(context, url);
                                }
                            });
                        }

                        // Each button takes a fifth of the screen width less 16dp: on a 1080 px
                        // screen at density 3, (1080 - 48) / 5 = 206 px.
                        tv.setLayoutParams(new LinearLayout.LayoutParams((ScreenUtil.getScreenWidth(context) - DensityUtils.dpToPx(context, 16)) / 5, ViewGroup.LayoutParams.WRAP_CONTENT));
                        holder.rlMember.addView(tv);
                    }
                } else {
                    // An absent or empty list removes the buttons left from the holder's last
                    // bind.
                    holder.rlMember.removeAllViews();
                }
                // Restores the size captured at holder creation in case an earlier null block
                // collapsed this recycled card.
                holder.goldLayout.setLayoutParams(holder.goldParams);
                return;
            }
        }
        // Reached when the block or its detail is null; the card gets zero height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        holder.goldLayout.setLayoutParams(params);

    }

    /**
     * Downloads one badge icon on a background thread and sets it above the text on the main
     * thread in onPostExecute.
     */
    private class DrawableLoadTask extends AsyncTask<String, Void, Drawable> {

        private TextView textView;

        public DrawableLoadTask(TextView textView) {
            this.textView = textView;
        }

        @Override
        protected Drawable doInBackground(String... params) {
            return loadDrawable(params[0]);
        }

        @Override
        protected void onPostExecute(Drawable drawable) {
            // A failed download or decode falls back to the default badge, drawn the same way as
            // in bindGoldMember.
            if (null == drawable) {
                drawable = context.getResources().getDrawable(R.drawable.member_default_bg);
            }
            drawable.setBounds(0, 0, DensityUtils.dpToPx(context, 24), DensityUtils.dpToPx(context, 24));
            textView.setCompoundDrawablePadding(DensityUtils.dpToPx(context, 2));
            textView.setCompoundDrawables(null, drawable, null, null);
        }
    }


    /**
     * Opens the URL as a stream and decodes it into a drawable; try-with-resources closes the
     * stream, and any IOException, including a malformed URL, is logged and yields null.
     */
    private Drawable loadDrawable(String imageName) {
        Drawable drawable = null;
        try {
            URL url = new URL(imageName);
            try (InputStream in = url.openStream()) {
                drawable = Drawable.createFromStream(in, "image.jpg");
            }
        } catch (IOException e) {
            EdjLogger.debug("test", e.getMessage());
        }
        return drawable;
    }

    /**
     * Builds a new two-layer drawable on each call: layer 0 is the rounded track, layer 1 the
     * rounded fill wrapped in a ClipDrawable cut from the left; the background and progress ids
     * let ProgressBar find the layers and clip the fill to the progress fraction.
     */
    private void setGrowthProgress(ProgressBar progressBar, int progressColor, int backgroundColor, int progressNum) {
        int corner = DensityUtils.dpToPx(context, 4);

        GradientDrawable trackDrawable = new GradientDrawable();
        trackDrawable.setCornerRadius(corner);
        trackDrawable.setColor(backgroundColor);

        GradientDrawable progressDrawable = new GradientDrawable();
        progressDrawable.setCornerRadius(corner);
        progressDrawable.setColor(progressColor);

        Drawable[] progressDrawables = new Drawable[2];
        progressDrawables[0] = trackDrawable;
        progressDrawables[1] = new ClipDrawable(progressDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        final LayerDrawable layerDrawable = new LayerDrawable(progressDrawables);
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.progress);
        progressBar.setProgressDrawable(layerDrawable);
        progressBar.setProgress(progressNum);
    }

    /**
     * Replaces the contents with a copy of the given elements and redraws; the argument must be
     * non-null, since addAll runs after the old items are already cleared.
     */
    public void setItems(List<BlockInfo> items) {
        if (this.items != null) {
            this.items.clear();
        }
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void setListener(OnMemberClickListener listener) {
        this.listener = listener;
    }

    /** A row bound to an item without a link keeps no tag or listener of an earlier item. */
    private static void clearLink(View view) {
        view.setTag(null);
        view.setOnClickListener(null);
    }
}

/*
 * Draws one driver as a map marker whose icon is a bitmap produced asynchronously. buildOptions
 * emits nothing until overlayBitmap exists and instead starts loadMarkerBitmap. That step first
 * tries a ready-made image chosen from the shared DriverBackground by busy, remote or idle state.
 * Failing that, it inflates a layout, fills in name, role badge, crown, photo and rating stars,
 * and captures the layout with ScreenUtil.captureView. Each finished bitmap notifies the listener,
 * whose redraw runs buildOptions again so the marker appears. A downloaded driver photo clears
 * overlayBitmap, which forces the bitmap to be built again with the photo.
 */
package cn.obbetor.android.client.module.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.art.android.eplus.callback.functional.Consumer1;
import app.art.android.eplus.callback.functional.Consumer2;
import app.art.android.eplus.ui.util.DensityUtils;

import cn.obbetor.android.client.AppConfig;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config2.AddressSelectionState;
import cn.obbetor.android.client.model.beans.DriverBackground;
import cn.obbetor.android.client.model.beans.DriverInfo;
import cn.obbetor.android.client.util.ImageLoader2;
import cn.obbetor.android.client.util.ScreenUtil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @class cn.obbetor.android.client.module.maps.DriverOverlay
 * <p>
 * 单个司机的标注Overlay
 */
public class DriverOverlay extends BaseOverlay {
    private Context context;
    /**
     * Descriptor made from overlayBitmap by the latest buildOptions; only the most recent one is
     * kept for clearOverlay to recycle.
     */
    private BitmapDescriptor markerIcon;
    /**
     * Told after each new bitmap; clearOverlay sets it to null so image callbacks that finish
     * later cannot trigger a redraw.
     */
    private OverlayListener listener;
    private DriverInfo driverInfo;
    /**
     * Final marker image; null means buildOptions must start a new build instead of emitting a
     * marker.
     */
    private Bitmap overlayBitmap;
    /**
     * Downloaded small photo of the driver; once set, captured views use it instead of
     * defaultBitmap, and captureOverlayBitmap stops calling loadPicture.
     */
    private Bitmap pictureBitmap;
    /**
     * Bundled placeholder photo, decoded once per overlay, used until pictureBitmap arrives.
     */
    private Bitmap defaultBitmap;

    public DriverOverlay(Context context, BaiduMap map, DriverInfo driverInfo, OverlayListener listener) {
        super(map);
        this.context = context;
        this.driverInfo = driverInfo;
        this.listener = listener;
        defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_driver);
    }

    /**
     * Composes the marker from a layout when no ready-made image is available. Busy drivers get
     * the busy layout captured directly, with no rating stars. For other drivers with a
     * DriverBackground configured, its four images are loaded first and passed to buildOverlayView
     * only if loading completes. Incomplete loading, or no DriverBackground at all, makes
     * buildOverlayView receive nulls and fall back to the default layout.
     */
    private void showDriverOverlay(final DriverInfo info) {
        if (info.isBusy()) {
            View view = LayoutInflater.from(context).inflate(R.layout.overlay_driver_busy, null);
            captureOverlayBitmap(view, info);
        } else {
            boolean hasNewOverlay = false;
            DriverBackground driverBackground = AddressSelectionState.getDriverBackground();
            if (driverBackground != null) {
                hasNewOverlay = true;
                ImageLoader2.loadBitmaps(new Consumer2<Boolean, Map<String, Bitmap>>() {
                    @Override
                    public void accept(Boolean isComplete, Map<String, Bitmap> stringBitmapMap) {
                        if (isComplete) {
                            buildOverlayView(driverBackground, stringBitmapMap, info);
                        } else {
                            buildOverlayView(null, null, info);
                        }
                    }
                }, driverBackground.background_image
                        , driverBackground.star_image_normal
                        , driverBackground.star_image_highlight
                        , driverBackground.half_star_image);
            }
            // Reached with hasNewOverlay false only when no DriverBackground exists; otherwise the
            // callback above does the build.
            if (!hasNewOverlay) {
                buildOverlayView(null, null, info);
            }
        }
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onOverlayUpdated(this);
        }
    }

    /**
     * Returns an empty list when there is no driver or no bitmap yet. In the second case it starts
     * loadMarkerBitmap, whose callback notifies the listener, so a later redraw calls this again
     * and finds overlayBitmap set.
     */
    @Override
    public List<OverlayOptions> buildOptions() {
        List<OverlayOptions> overlayList = new ArrayList<>();

        if (driverInfo == null) {
            return overlayList;
        }

        if (overlayBitmap == null) {
            loadMarkerBitmap(driverInfo);
        } else {
            // The driver travels with the marker in a Bundle under the key driver_info, which
            // DriverOverlayManager.onMarkerClick reads back.
            Bundle bundle = new Bundle();
            bundle.putSerializable("driver_info", driverInfo);
            markerIcon = BitmapDescriptorFactory.fromBitmap(overlayBitmap);
            LatLng position = new LatLng(driverInfo.getLatitude(), driverInfo.getLongtitude());
            MarkerOptions overlayOptions = new MarkerOptions()
                    .position(position)
                    .icon(markerIcon)
                    .zIndex(0)
                    .extraInfo(bundle);

            overlayList.add(overlayOptions);
        }

        return overlayList;
    }

    public DriverInfo getDriverInfo() {
        return driverInfo;
    }

    /**
     * Does nothing when there is no small picture URL; a loaded picture clears overlayBitmap so
     * the next buildOptions builds the marker again.
     */
    public void loadPicture() {
        if (driverInfo != null && !TextUtils.isEmpty(driverInfo.getPicture_small())) {
            ImageLoader2.loadBitmap(driverInfo.getPicture_small(), new Consumer1<Bitmap>() {
                @Override
                public void accept(Bitmap bitmap) {
                    if (null != bitmap) {
                        // Clearing overlayBitmap before notifying makes the next buildOptions call
                        // loadMarkerBitmap again; if that build goes through a layout, the new
                        // capture shows pictureBitmap.
                        overlayBitmap = null;
                        pictureBitmap = bitmap;
                        notifyListener();
                    }
                }
            });
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Not consumed here; driver taps are handled by DriverOverlayManager, which registers
        // itself as the map's marker click listener.
        return false;
    }

    @Override
    public boolean onPolylineClick(Polyline polyline) {
        return false;
    }

    /**
     * Removes the marker, recycles the last descriptor and drops the listener. Image loads still
     * running may set fields afterwards but can no longer start a redraw.
     */
    public void clearOverlay() {
        this.remove();
        if (markerIcon != null) {
            markerIcon.recycle();
        }
        listener = null;
    }

    public void setListener(OverlayListener listener) {
        this.listener = listener;
    }

    /**
     * Tries the ready-made image first. A non-null bitmap becomes overlayBitmap and the listener
     * is told at once. A null result sends control to showDriverOverlay, which notifies after its
     * own capture.
     */
    public void loadMarkerBitmap(final DriverInfo driverInfo) {

        requestingDriverImage(driverInfo, new Consumer1<Bitmap>() {
            @Override
            public void accept(Bitmap bitmap) {
                if (bitmap != null) {
                    overlayBitmap = bitmap;
                    // AppConfig.retryCount and errorCount take this bitmap's width and height only
                    // while errorCount is zero, so later bitmaps leave them unchanged unless a
                    // recorded height was zero.
                    if (AppConfig.errorCount == 0) {
                        AppConfig.retryCount = bitmap.getWidth();
                        AppConfig.errorCount = bitmap.getHeight();
                    }
                    notifyListener();
                } else {
                    showDriverOverlay(driverInfo);
                }
            }
        });

    }


    /**
     * Picks a URL from the shared DriverBackground: busy drivers use busy_driver_img_url, remote
     * drivers use remote_driver_img_url, and others use idle_driver_img_url if it is non-empty.
     * With no DriverBackground, or an empty chosen URL, the callback gets null synchronously.
     * Otherwise the image is loaded at 30 by 38 dp, and a null result is passed on as null.
     */
    private void requestingDriverImage(final DriverInfo info, final Consumer1<Bitmap> callback) {
        DriverBackground driverBackground = AddressSelectionState.getDriverBackground();
        String imageUrl = null;

        if (driverBackground != null) {
            if (info.isBusy()) {
                imageUrl = driverBackground.busy_driver_img_url;
            } else{
                if(info.isRemote()){
                    imageUrl = driverBackground.remote_driver_img_url;
                }else if (!TextUtils.isEmpty(driverBackground.idle_driver_img_url)) {
                    imageUrl = driverBackground.idle_driver_img_url;
                }
            }
        }

        if (TextUtils.isEmpty(imageUrl)) {
            callback.accept(null);
        } else {
            ImageLoader2.loadBitmapSized(
                    imageUrl, DensityUtils.dpToPx(context, 30),
                    DensityUtils.dpToPx(context, 38), new Consumer1<Bitmap>() {
                        @Override
                        public void accept(Bitmap bitmap) {
                            if (bitmap != null) {
                                callback.accept(bitmap);
                            } else {
                                callback.accept(null);
                            }
                        }
                    });
        }
    }

    /**
     * Picks the styled layout only when all four images are found in bitmapMap; a null map or any
     * missing entry selects overlay_driver_default. As showDriverOverlay calls it,
     * driverBackground is null only together with bitmapMap.
     */
    private void buildOverlayView(DriverBackground driverBackground, Map<String, Bitmap> bitmapMap, DriverInfo info) {

        Bitmap backgroundImage = null;
        Bitmap starImageNormal = null;
        Bitmap starImageHighlight = null;
        Bitmap halfStarImage = null;
        if (bitmapMap != null) {
            backgroundImage = bitmapMap.get(driverBackground.background_image);
            starImageNormal = bitmapMap.get(driverBackground.star_image_normal);
            starImageHighlight = bitmapMap.get(driverBackground.star_image_highlight);
            halfStarImage = bitmapMap.get(driverBackground.half_star_image);
        }

        View view;

        if (backgroundImage == null || starImageNormal == null
                || starImageHighlight == null || halfStarImage == null) {
            view = LayoutInflater.from(context).inflate(R.layout.overlay_driver_default, null);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.overlay_driver, null);
        }

        View driverLocation = view.findViewById(R.id.driver_location);

        TextView driverLocationName = (TextView) view.findViewById(R.id.driver_location_name);
        // An exception here, for instance from a view the chosen layout lacks, is printed and the
        // build still continues to decorateOverlay.
        try {
            // Role 0 shows the master badge; other roles leave the layout's own visibility.
            if (info.getRole() == 0) {
                ((ImageView) view.findViewById(R.id.driver_overlay_master)).setVisibility(View.VISIBLE);
            }
            String driverName = null;
            if (info.isRemote()) {
                driverName = context.getString(R.string.remote_driver);
            } else {
                driverName = info.getName();
            }
            driverLocationName.setText(driverName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        decorateOverlay(context, info, view, driverLocationName);

    }

    /**
     * Loads the DriverBackground images again, then styles the view with them. If loading fails or
     * no DriverBackground is set, it draws bundled stars instead; either way the view is captured
     * afterwards. level must be a numeric string, because Float.parseFloat throws otherwise and
     * nothing here catches it.
     */
    private void decorateOverlay(final Context context, final DriverInfo info, final View parentView
            , final TextView textView) {
        final ImageView backgroundView = (ImageView) parentView.findViewById(R.id.img_back);
        final LinearLayout ratingContainer = (LinearLayout) parentView.findViewById(R.id.ll_rating_bar_container);
        final float level = Float.parseFloat(info.getLevel());
        // Truncated count of whole stars; level 3.5 gives 3, and the difference from level marks a
        // half star.
        final int levelInt = (int) level;
        final DriverBackground driverBackground = AddressSelectionState.getDriverBackground();


        loadBackgroundImages(driverBackground, new Consumer2<Boolean, Map<String, Bitmap>>() {
            @Override
            public void accept(Boolean isComplete, Map<String, Bitmap> stringBitmapMap) {
                if (isComplete) {
                    applyDriverStyle(context, backgroundView, ratingContainer, level, levelInt
                            , driverBackground, textView, stringBitmapMap);
                } else {
                    drawRatingStars(context, ratingContainer, level, levelInt);
                }
                captureOverlayBitmap(parentView, info);
            }
        });
    }

    private void loadBackgroundImages(final DriverBackground driverBackground, final Consumer2<Boolean, Map<String, Bitmap>> callback) {

        if (driverBackground == null) {
            callback.accept(false, null);
            return;
        }

        ImageLoader2.loadBitmaps(callback
                , driverBackground.background_image
                , driverBackground.star_image_normal
                , driverBackground.star_image_highlight
                , driverBackground.half_star_image
        );
    }

    /**
     * Adds five 7 dp stars from bundled drawables: full stars below levelInt, a half star at
     * levelInt when level has a fraction, and empty stars after that. Level 3.5 gives three
     * driverstar1, one driverstar3 and one driverstar2. Level 4.0 gives four driverstar1 and one
     * driverstar2. A level of 5 or more fills all five.
     */
    private void drawRatingStars(Context context, LinearLayout ratingContainer, float level, int levelInt) {
        if (levelInt != level) {
            for (int i = 0; i < 5; i++) {
                ImageView imageView = new ImageView(context);
                if (i < levelInt) {
                    imageView.setImageResource(R.drawable.driverstar1);
                } else if (i == levelInt) {
                    imageView.setImageResource(R.drawable.driverstar3);
                } else {
                    imageView.setImageResource(R.drawable.driverstar2);
                }
                imageView.setLayoutParams(new ViewGroup.LayoutParams(DensityUtils.dpToPx(context, 7), DensityUtils.dpToPx(context, 7)));
                imageView.setAdjustViewBounds(true);
                ratingContainer.addView(imageView);
            }
        } else {
            for (int i = 0; i < 5; i++) {
                ImageView imageView = new ImageView(context);
                if (i < levelInt) {
                    imageView.setImageResource(R.drawable.driverstar1);
                } else {
                    imageView.setImageResource(R.drawable.driverstar2);
                }
                imageView.setLayoutParams(new ViewGroup.LayoutParams(DensityUtils.dpToPx(context, 7), DensityUtils.dpToPx(context, 7)));
                imageView.setAdjustViewBounds(true);
                ratingContainer.addView(imageView);
            }
        }
    }

    /**
     * Same star rule as drawRatingStars, using the downloaded highlight, half and normal bitmaps,
     * plus the downloaded background and an optional text color.
     */
    private void applyDriverStyle(Context context, ImageView backgroundView, LinearLayout ratingContainer
            , float level, int levelInt, DriverBackground driverBackground, TextView textView
            , Map<String, Bitmap> bitmapMap) {
        Bitmap backgroundImage = bitmapMap.get(driverBackground.background_image);
        Bitmap starImageNormal = bitmapMap.get(driverBackground.star_image_normal);
        Bitmap starImageHighlight = bitmapMap.get(driverBackground.star_image_highlight);
        Bitmap halfStarImage = bitmapMap.get(driverBackground.half_star_image);

        // Requires img_back to sit in a FrameLayout, or the cast throws; its margins are zeroed
        // before the background image is set.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) backgroundView.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, 0);
        backgroundView.setLayoutParams(layoutParams);

        // font_color is trimmed and parsed by Color.parseColor, for example "#333333"; an
        // unparseable value is ignored and the layout's text color stays.
        if (!TextUtils.isEmpty(driverBackground.font_color)) {
            try {
                textView.setTextColor(Color.parseColor(driverBackground.font_color.trim()));
            } catch (Exception ignore) {
            }
        }


        backgroundView.setImageBitmap(backgroundImage);
        if (levelInt != level) {
            for (int i = 0; i < 5; i++) {
                ImageView imageView = new ImageView(context);
                if (i < levelInt) {
                    imageView.setImageBitmap(starImageHighlight);
                } else if (i == levelInt) {
                    imageView.setImageBitmap(halfStarImage);
                } else {
                    imageView.setImageBitmap(starImageNormal);
                }
                imageView.setLayoutParams(new ViewGroup.LayoutParams(DensityUtils.dpToPx(context, 7), DensityUtils.dpToPx(context, 7)));
                imageView.setAdjustViewBounds(true);
                ratingContainer.addView(imageView);
            }
        } else {
            for (int i = 0; i < 5; i++) {
                ImageView imageView = new ImageView(context);
                imageView.setAdjustViewBounds(true);
                if (i < levelInt) {
                    imageView.setImageBitmap(starImageHighlight);
                } else {
                    imageView.setImageBitmap(starImageNormal);
                }
                imageView.setLayoutParams(new ViewGroup.LayoutParams(DensityUtils.dpToPx(context, 7), DensityUtils.dpToPx(context, 7)));
                imageView.setAdjustViewBounds(true);
                ratingContainer.addView(imageView);
            }
        }
    }

    /**
     * Last step of every composed build. It sets the photo, using pictureBitmap or else
     * defaultBitmap, and the crown. It then captures the view into overlayBitmap, records the size
     * the way loadMarkerBitmap does, and notifies the listener. While no photo has been downloaded
     * it then calls loadPicture, whose success causes one more rebuild.
     */
    private void captureOverlayBitmap(View view, final DriverInfo info) {
        ImageView driverImage = (ImageView) view.findViewById(R.id.driver_img);
        ImageView driverCrown = (ImageView) view.findViewById(R.id.driver_crown);

        try {
            Bitmap driverBitmap = pictureBitmap == null ? defaultBitmap : pictureBitmap;
            if (driverBitmap != null) {
                driverImage.setImageBitmap(driverBitmap);
            }

            // A recommand value of 0 hides the crown but keeps its space, since INVISIBLE views
            // still take part in layout.
            if (info.getRecommand() == 0) {
                driverCrown.setVisibility(View.INVISIBLE);
            } else {
                driverCrown.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        overlayBitmap = ScreenUtil.captureView(view);


        if (AppConfig.errorCount == 0) {
            AppConfig.retryCount = overlayBitmap.getWidth();
            AppConfig.errorCount = overlayBitmap.getHeight();
        }

        notifyListener();
        if (pictureBitmap == null) {
            loadPicture();
        }
    }

    /**
     * Implemented by DriverOverlayManager to redraw an overlay whenever its marker bitmap changes.
     */
    public interface OverlayListener {
        public void onOverlayUpdated(DriverOverlay driverOverlay);
    }
}

/*
 * Full-screen safety-center panel for one order, built only through showSafeCenter, which sets the
 * type, order id and callback, wires the listeners and then shows it. show() slides the container
 * in after layout and calls loadData. The response styles the header red with action buttons when
 * police status is set, blue otherwise, and fills the SafeCenterAdapter list. The dialog registers
 * on the global event bus in its constructor and unregisters in onDismiss; while registered, any
 * SafeInfoUpdateEvent, including the one cancelPolice posts, triggers a reload. Back, the close
 * button and a downward slide all leave through animateOut, which dismisses once the slide-out
 * ends.
 */
package cn.obbetor.android.client.module.safecenter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.art.android.eplus.callback.functional.Consumer1;
import app.art.android.eplus.callback.functional.Consumer2;
import app.art.android.eplus.ui.util.DensityUtils;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.SafeCenterApi;
import cn.obbetor.android.client.api.net.ApiRequest;
import cn.obbetor.android.client.api.net.ResponseCallback;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.location.event.LocationAddressEvent;
import cn.obbetor.android.client.location.event.SafeInfoUpdateEvent;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.module.safecenter.model.SafeCenterInfo;
import cn.obbetor.android.client.module.safecenter.model.SafeItem;
import cn.obbetor.android.client.module.safecenter.model.UpdateSafeInfo;
import cn.obbetor.android.client.module.safecenter.view.InterceptSlideParentView;
import cn.obbetor.android.client.ui.view.EDJEmptyView;

import com.android.volley.VolleyError;

import java.util.ArrayList;

/**
 * 安心中心弹出层
 */
@ViewMapping(R.layout.activity_safe_center)
public class SafeCenterDialog<T> extends Dialog implements DialogInterface.OnDismissListener,
        AdapterView.OnItemClickListener {

    @ViewMapping(R.id.close)
    private ImageView go_close;

    @ViewMapping(R.id.rl_title)
    private RelativeLayout rl_title;

    @ViewMapping(R.id.tv_title)
    private TextView tv_title;

    @ViewMapping(R.id.tv_subtitle)
    private TextView tv_subtitle;

    @ViewMapping(R.id.btn_layout)
    private LinearLayout btn_layout;

    @ViewMapping(R.id.tv_error)
    private TextView tv_error;

    @ViewMapping(R.id.tv_share)
    private RelativeLayout tv_share;

    @ViewMapping(R.id.tv_police)
    private RelativeLayout tv_police;

    @ViewMapping(R.id.lv_choice)
    private ListView lv_choice;

    @ViewMapping(R.id.layout_no_data)
    private EDJEmptyView layout_no_data;

    @ViewMapping(R.id.tv_loading)
    private TextView tv_loading;

    @ViewMapping(R.id.view_container)
    private InterceptSlideParentView container;

    /**
     * Called by the share button for types other than TYPE_DEFAULT and TYPE_SHARE, with this
     * dialog and its type.
     */
    private Consumer2<SafeCenterDialog, Integer> callback;

    private DismissListener dismissListener;

    /**
     * Chooses what the share button does and is passed on to ReportPoliceActivity.
     */
    public int type = 0;

    public static int TYPE_DEFAULT = 0;
    public static int TYPE_SHARE = 1;
    public static int TYPE_OTHER = 2;

    /**
     * Stays empty unless showSafeCenter got a non-empty id; it is sent as-is to getSafeInfo and
     * releaseWarning.
     */
    private String orderId = "";
    private static String source;

    private Context context;

    /**
     * This field is static, so every instance shares it: show() sets it and onDismiss clears it.
     */
    public static boolean isShowing = false;



    public void setType(int type) {
        this.type = type;
    }

    /**
     * Holds the last successful response; it is null until the first load succeeds, and while
     * null, share() and onLocationStateChanged do nothing.
     */
    private SafeCenterInfo safeCenterInfo;

    public void setOrderId(String id) {
        this.orderId = id;
    }

    @Override
    public void onBackPressed() {
        // Replaces the immediate dismiss with the slide-out; dismissal happens when the animation
        // ends.
        animateOut();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        isShowing = false;

        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
        // Pairs with the register call in the constructor, so a dismissed dialog no longer reloads
        // on bus events.
        AppConstants.GLOBAL_EVENT_BUS.unregister(this);
    }

    public interface DismissListener<T1> {

        void onDismiss();
    }

    private SafeCenterAdapter adapter;

    private SafeCenterDialog(Context context) {
        super(context, R.style.style_edj_dialog);
        setContentView(ViewMapUtil.map(this));
        // Registration happens at construction, so events can arrive before show() is called.
        AppConstants.GLOBAL_EVENT_BUS.register(this);
        this.context = context;
        // The window is full-screen so the container can slide in from the bottom edge and cover
        // the screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setOnDismissListener(this);
    }

    @Override
    public void show() {
        super.show();
        isShowing = true;
        // Posted to the decor view so the container is shown, animated and loaded only after the
        // window is attached; the loading text stays up until a response arrives.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                container.setVisibility(View.VISIBLE);
                animateIn();
                tv_loading.setVisibility(View.VISIBLE);
                loadData(false);
            }
        });
    }

    private void cancelPolice() {
        // Disabled while the request runs to block repeated taps, and re-enabled on both success
        // and error.
        tv_error.setEnabled(false);
        SafeCenterApi.releaseWarning(orderId, new ResponseCallback<Object>() {
            @Override
            public void onSuccess(ApiRequest request, Object result) {
                EdjLogger.debug("cancelPolice", "suc");
                tv_error.setEnabled(true);
                // Asks for a partial refresh: orderIds holds this order only when the id is
                // non-empty; otherwise it is left unset.
                UpdateSafeInfo updateSafeInfo = new UpdateSafeInfo();
                updateSafeInfo.isAllUpdate = false;
                if (!TextUtils.isEmpty(orderId)) {
                    updateSafeInfo.orderIds = new ArrayList<>();
                    updateSafeInfo.orderIds.add(orderId);
                }
                // This dialog is itself registered, so the post reaches onUpdateSafeInfo and
                // reloads the panel.
                AppConstants.GLOBAL_EVENT_BUS.post(new SafeInfoUpdateEvent(updateSafeInfo));
            }

            @Override
            public void onError(ApiRequest request, VolleyError error) {
                EdjLogger.debug("cancelPolice", "onError");
                tv_error.setEnabled(true);
                ToastUtil.showMessage("取消报警失败");
            }
        });
    }

    /**
     * Every exit path ends here: dismiss() runs from the animation's end callback, which then
     * triggers onDismiss.
     */
    private void animateOut() {
        Animation slideOutAnimation = AnimationUtils.loadAnimation(getContext(),
                R.anim.push_bottom_out);
        // Duration is fixed at 250ms, the same as animateIn.
        slideOutAnimation.setDuration(250);
        slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

        });
        container.startAnimation(slideOutAnimation);
    }

    private void showContent() {
        layout_no_data.setVisibility(View.GONE);
        // INVISIBLE keeps the list's layout space while loading; the success callback makes it
        // VISIBLE.
        lv_choice.setVisibility(View.INVISIBLE);
    }

    /**
     * Creates the adapter and wires every control; showSafeCenter calls it before show(), since
     * loadData's success path uses the adapter.
     */
    private void initListeners() {
        adapter = new SafeCenterAdapter(context);
        lv_choice.setAdapter(adapter);
        lv_choice.setOnItemClickListener(this);
        go_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateOut();
            }
        });
        tv_error.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelPolice();
            }
        });
        tv_police.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReportPoliceActivity.start(context,type,orderId);
            }
        });
        tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // TYPE_DEFAULT and TYPE_SHARE open the loaded share link; any other type goes to
                // the callback, if one was set.
                if (type == TYPE_DEFAULT || type == TYPE_SHARE) {
                    share();
                } else {
                    if (callback != null) {
                        callback.accept(SafeCenterDialog.this, type);
                    }
                }
            }
        });
        container.setSlideListener(new InterceptSlideParentView.SlideListener() {
            @Override
            public boolean canSlide() {
                // Slide-to-close is allowed only while the first row of the list is visible.
                if (lv_choice.getFirstVisiblePosition() == 0) {
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onScroll(float percentX, float percentY) {

            }

            @Override
            public void onSlideIntercepted(boolean changed) {
                // A false changed flag closes the panel with the slide-out.
                if (!changed) {
                    animateOut();
                }
            }

            @Override
            public void onSlideEnd() {

            }
        });
    }

    private void showEmptyState() {
        layout_no_data.showNetworkError();
        layout_no_data.setVisibility(View.VISIBLE);
        // The list is removed entirely so the network-error view takes its place.
        lv_choice.setVisibility(View.GONE);
    }

    private void animateIn() {
        Animation slideInAnimation = AnimationUtils.loadAnimation(getContext(),
                R.anim.push_bottom_in);
        slideInAnimation.setDuration(250);
        container.startAnimation(slideInAnimation);
    }

    float dragX = 0;
    float dragY = 0;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

    }

    public static <ItemType> SafeCenterDialog showSafeCenter(Context context, int type, String orderId, Consumer2<SafeCenterDialog, Integer> callback, Consumer1<Boolean> callback1) {
        SafeCenterDialog dialog = null;
        // TYPE_DEFAULT attaches to the app's current top activity and ignores the passed context;
        // other types use the context given.
        if (type == TYPE_DEFAULT) {
            dialog = new SafeCenterDialog(EDJApp.getInstance().getTopActivity());
        } else {
            dialog = new SafeCenterDialog(context);
        }
        dialog.setType(type);
        // An empty orderId leaves the field at its default empty string.
        if (!TextUtils.isEmpty(orderId)) {
            dialog.setOrderId(orderId);
        }
        dialog.setCallback(callback);
        dialog.initListeners();
        dialog.show();
        return dialog;
    }

    public static void setSource(String str) {
        source = str;
    }

    private void setCallback(Consumer2<SafeCenterDialog, Integer> callback) {
        this.callback = callback;
    }

    public void share() {
        // Does nothing until a load has succeeded.
        if (safeCenterInfo != null) {
            AppConstants.DRIVER_SERVICE.openWebLink(context, safeCenterInfo.shareUrl);
        }
    }

    private void loadData(boolean isOnLocationChange) {
        showContent();
        SafeCenterApi.getSafeInfo(orderId, new ResponseCallback<SafeCenterInfo>() {
            @Override
            public void onSuccess(ApiRequest request, SafeCenterInfo result) {
                EdjLogger.debug("SafeCenter", "suc");
                // The loading text is hidden and the list shown on any success, even when the
                // result is null and nothing else changes.
                tv_loading.setVisibility(View.GONE);
                lv_choice.setVisibility(View.VISIBLE);
                if (result != null) {
                    safeCenterInfo = result;
                    if (!TextUtils.isEmpty(result.text)) {
                        tv_title.setText(result.text);
                    } else {
                        tv_title.setText("");
                    }
                    // With police status set, the header turns red with 15dp bottom padding and
                    // shows the button row and subtitle; otherwise it is blue with 30dp padding
                    // and both are hidden.
                    if (result.policeStatus) {
                        rl_title.setBackgroundResource(R.drawable.safe_red_title_bg);
                        rl_title.setPadding(0, 0, 0, DensityUtils.dpToPx(SafeCenterDialog.this.context,15));
                        btn_layout.setVisibility(View.VISIBLE);
                        tv_subtitle.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(result.content)) {
                            tv_subtitle.setText(result.content);
                        } else {
                            tv_subtitle.setText("");
                        }
                    } else {
                        rl_title.setBackgroundResource(R.drawable.safe_blue_title_bg);
                        rl_title.setPadding(0, 0, 0, DensityUtils.dpToPx(SafeCenterDialog.this.context, 30));
                        btn_layout.setVisibility(View.GONE);
                        tv_subtitle.setVisibility(View.GONE);
                    }

                    // Rows are replaced only for a non-empty list, so an empty list leaves the
                    // previously shown rows in place.
                    if (result.list != null && result.list.size() > 0) {
                        adapter.setItems(result.list);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError(ApiRequest request, VolleyError error) {
                EdjLogger.debug("SafeCenter", "onError");
                tv_loading.setVisibility(View.GONE);
                // On error, the network-error view replaces the list and the header falls back to
                // the blue, button-less style.
                showEmptyState();
                rl_title.setBackgroundResource(R.drawable.safe_blue_title_bg);
                rl_title.setPadding(0, 0, 0, DensityUtils.dpToPx(SafeCenterDialog.this.context,30));
                btn_layout.setVisibility(View.GONE);
                tv_subtitle.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Any SafeInfoUpdateEvent triggers a reload, whatever order ids it carries.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onUpdateSafeInfo(SafeInfoUpdateEvent event) {
        loadData(true);
    }

    @Event(runOn = ThreadType.MAIN)
    public void onLocationStateChanged(LocationAddressEvent event) {
        // Requires a completed load and an adapter; for each location_protect item, it opens that
        // item's url and redraws the rows so the permission status is read again.
        if (safeCenterInfo == null) return;
        if (adapter == null) return;
        if (safeCenterInfo != null && safeCenterInfo.list != null && safeCenterInfo.list.size() > 0) {
            for (SafeItem item : safeCenterInfo.list) {
                if (item.key.equals("location_protect")) {
                    AppConstants.DRIVER_SERVICE.openWebLink(context, item.url);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * The listener is called from onDismiss after isShowing is reset.
     */
    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }
}

/*
 * Provides an abstract base for a top-of-screen in-app banner shown as a Dialog. ViewMapUtil binds
 * view_push_notification into the annotated fields, and the window is sized to full screen width
 * and 120 dp high and made non-focusable. Subclasses fill views in onBind and return the dialog
 * from getPushView; callers then use bindData and showPush. Each instance registers on the global
 * event bus when built and unregisters in dismissPush or on a false ShowingFlagEvent. An upward
 * fling, the 5 s timer on Globals.UI_HANDLER and a true ShowingFlagEvent all close the banner
 * through dismissPush, which posts ShowNextEvent.
 */
package cn.obbetor.android.client.module.order.ui.driver;

import androidx.annotation.NonNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.art.android.eplus.ui.util.DensityUtils;

import cn.obbetor.android.base.Globals;
import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.ui.dialog.ShowNextEvent;
import cn.obbetor.android.client.ui.dialog.ShowingFlagEvent;
import cn.obbetor.android.client.util.ScreenUtil;

@ViewMapping(R.layout.view_push_notification)
public abstract class PushNotificationDialog<T> extends Dialog {

    /**
     * 根布局
     */
    @ViewMapping(R.id.id_cl_push_root)
    protected View pushRoot;
    /**
     * 标题
     */
    @ViewMapping(R.id.tv_push_title)
    protected TextView titleView;
    /**
     * 内容
     */
    @ViewMapping(R.id.tv_push_content)
    protected TextView contentView;
    /**
     * 图标
     */
    @ViewMapping(R.id.id_iv_photo)
    protected ImageView photoView;
    /**
     * Set only when the dialog is built with an Activity context; while it is null, dismissPush
     * never calls dismiss().
     */
    protected Activity activity;
    private GestureDetector gestureDetector;
    private T data;
    /**
     * Kept as one instance so that removeCallbacks cancels exactly this banner's pending timer on
     * the shared handler.
     */
    private final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismissPush();
        }
    };

    public PushNotificationDialog(@NonNull Context context) {
        this(context, R.style.push_notification_dialog);
    }

    public PushNotificationDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        // Must run before setupWindow, which uses pushRoot and the photo, title and content views
        // filled by this mapping.
        setContentView(ViewMapUtil.map(this));
        setupWindow(context);
        if (context instanceof Activity) {
            activity = ((Activity) context);
        }
        // Registration lets onDismissEvent receive ShowingFlagEvent; each path out of the banner
        // unregisters.
        AppConstants.GLOBAL_EVENT_BUS.register(this);
    }

    private void setupWindow(Context context) {
        Window window = this.getWindow();
        if (null != window) {
            // Gravity
            window.setGravity(Gravity.TOP);
            // The window is pinned to the top of the screen at 120 dp converted to pixels and the
            // full screen width. FLAG_NOT_FOCUSABLE keeps input with the activity behind it.
            WindowManager.LayoutParams lp = window.getAttributes();
            // Height
            lp.height = DensityUtils.dpToPx(context, 120.0F);
            // Width
            lp.width = ScreenUtil.getScreenWidth(context);
            // Window type
            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
            // 无论其他浮动窗口是否可以获得焦点，本窗口都不要获得焦点。画面：弹出对话框时，背景不动
            lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            // 使属性生效
            window.setAttributes(lp);
        }
        // Taps outside do not close the banner; only a fling, the timer or an event close it.
        this.setCanceledOnTouchOutside(false);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A positive start-minus-end Y means the finger moved up. Example: down at y=300,
                // lifted at y=200 gives 100 > 0, so the banner closes. Every fling returns true,
                // so it is consumed either way.
                if (e1.getY() - e2.getY() > 0) {//上滑关闭
                    EdjLogger.debug("RedPacketManager", "hidePush3");
                    dismissPush();
                }
                return true;
            }
        });
        // A banner starts without its icon and with the no-icon margins; subclasses call
        // showPhotoLayout to switch.
        hidePhotoLayout();
        // The listener returns the detector's result, so touches the detector does not consume
        // still reach the root view.
        pushRoot.setOnTouchListener((v, event) -> gestureDetector.onTouchEvent(event));
    }

    /**
     * Stores the data before onBind runs, so subclasses can also read it through getData. Returns
     * the subclass's dialog from getPushView.
     */
    public PushNotificationDialog bindData(final T data) {
        this.data = data;
        onBind(data);
        return getPushView();
    }

    public abstract PushNotificationDialog getPushView();

    public abstract void onBind(final T data);

    protected void dismissPush() {
        // Cancels the pending auto-dismiss so the timer cannot call this method again later.
        Globals.UI_HANDLER.removeCallbacks(dismissRunnable);
        AppConstants.GLOBAL_EVENT_BUS.post(new ShowNextEvent(true));
        // Calls dismiss() only while the host activity is alive and the banner is showing. The
        // event and unregister calls run even when dismiss() is skipped.
        if (null != activity && !activity.isDestroyed() && !activity.isFinishing() && isShowing()) {
            PushNotificationDialog.this.dismiss();
        }

        AppConstants.GLOBAL_EVENT_BUS.unregister(this);
    }

    /**
     * Clears only this banner's pending timer on the shared UI handler; the banner then closes
     * 5 s later.
     */
    public void dismissLater() {
        Globals.UI_HANDLER.removeCallbacks(dismissRunnable);
        Globals.UI_HANDLER.postDelayed(dismissRunnable, 5 * 1000);
    }

    /**
     * 展示图标 去掉缩进
     */
    public void showPhotoLayout() {
        // Each margin change is skipped when its view is absent. The casts assume the title and
        // content sit directly inside a ConstraintLayout.
        if (null != photoView) {
            photoView.setVisibility(View.VISIBLE);
            if (null != titleView) {
                ConstraintLayout.LayoutParams p = (ConstraintLayout.LayoutParams) titleView.getLayoutParams();
                p.leftMargin = getContext().getResources().getDimensionPixelSize(R.dimen.inner_push_horization_margin);
                titleView.setLayoutParams(p);
            }
            if (null != contentView) {
                ConstraintLayout.LayoutParams p = (ConstraintLayout.LayoutParams) contentView.getLayoutParams();
                p.leftMargin = getContext().getResources().getDimensionPixelSize(R.dimen.inner_push_horization_margin);
                contentView.setLayoutParams(p);
            }
        }
    }

    /**
     * 隐藏图标 修改缩进
     */
    public void hidePhotoLayout() {
        if (null != photoView) {
            photoView.setVisibility(View.GONE);
            if (null != titleView) {
                ConstraintLayout.LayoutParams p = (ConstraintLayout.LayoutParams) titleView.getLayoutParams();
                p.leftMargin = getContext().getResources().getDimensionPixelSize(R.dimen.inner_push_horization_without_icon_margin);
                titleView.setLayoutParams(p);
            }
            if (null != contentView) {
                ConstraintLayout.LayoutParams p = (ConstraintLayout.LayoutParams) contentView.getLayoutParams();
                p.leftMargin = getContext().getResources().getDimensionPixelSize(R.dimen.inner_push_horization_without_icon_margin);
                contentView.setLayoutParams(p);
            }
        }
    }

    public T getData() {
        return data;
    }

    public void showPush() {
        // A second call while the banner is visible returns early, so a second timer is not
        // queued.
        if (isShowing()) {
            return;
        }
        PushNotificationDialog.this.show();
        // ShowNextEvent(true) is posted both here after showing and again in dismissPush.
        AppConstants.GLOBAL_EVENT_BUS.post(new ShowNextEvent(true));
        // Auto-dismiss after 5 s; dismissPush cancels this timer.
        Globals.UI_HANDLER.postDelayed(dismissRunnable, 5*1000);
    }

    /**
     * Delivered on the main thread, so dialog and handler calls here run on the UI thread.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onDismissEvent(ShowingFlagEvent event) {
        // A true flag closes the banner through dismissPush; a false flag only stops this instance
        // from listening, leaving the banner and its timer as they are.
        if (event.getData()) {
            dismissPush();
        } else {
            AppConstants.GLOBAL_EVENT_BUS.unregister(this);
        }
    }
}

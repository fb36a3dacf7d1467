/*
 * Static helpers that build, configure and show the app's dialogs. They cover generic one- or
 * two-button prompts, dialogs wrapped around an inflated custom view, and purpose-built prompts
 * for network, GPS, fees, service upgrades, push messages and protocol consent. Most entry points
 * first pass the context through isContextUnavailable and return null, without showing anything,
 * when it is unusable. The thin wrappers funnel into showCharSequenceDialog, showResourceDialog,
 * showTextResourceDialog or showNewStyleDialog, which check the button texts against the one- or
 * two-button type and throw when they do not match. The feature dialogs inflate a layout, fill it
 * from model objects, hand it to a view-based builder and wrap the caller's listener. One static
 * timestamp, lastClickTime, is shared by every upgrade dialog's rule link.
 */
package cn.obbetor.android.client.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import app.art.android.eplus.ui.util.DensityUtils;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.ActionUrl;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config.UrlConfig;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.config.model.HomeSecretTip;
import cn.obbetor.android.client.config.model.SecretConfig;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.adtrack.AnalyticsEvent;
import cn.obbetor.android.client.adtrack.EventUploader;
import cn.obbetor.android.client.adtrack.ViewAction;
import cn.obbetor.android.client.api.model.ServiceInfo;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.model.beans.Btn;
import cn.obbetor.android.client.model.beans.Extra;
import cn.obbetor.android.client.model.beans.NearbyInfo;
import cn.obbetor.android.client.model.beans.Notice;
import cn.obbetor.android.client.model.beans.Tip;
import cn.obbetor.android.client.module.order.data.DynamicFeeInfo;
import cn.obbetor.android.client.module.safecenter.model.VoiceInfo;
import cn.obbetor.android.client.module.share.CommonWebViewActivity;
import cn.obbetor.android.client.module.share.EDJBaseWebViewActivity;
import cn.obbetor.android.client.ui.view.ShapeImageView;
import cn.obbetor.android.client.ui.widgets.AddServiceDialog;
import cn.obbetor.android.client.ui.widgets.ButtonDialog;
import cn.obbetor.android.client.ui.widgets.ButtonDialog.ButtonType;
import cn.obbetor.android.client.ui.widgets.ButtonDialog.OnDialogButtonClickListener;
import cn.obbetor.android.client.ui.widgets.CustomDialog;
import cn.obbetor.android.client.ui.widgets.NoticeDialog;
import cn.obbetor.android.client.ui.widgets.SecretDialog;
import cn.obbetor.android.client.ui.widgets.UpgradeDialog;
import cn.obbetor.android.client.ui.widgets.VirtualNumberDialog;

import com.tendcloud.tenddata.TCAgent;

import app.config.DriverMessages;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 工具类：对话框
 */
public class DialogUtils {

    /**
     * Run by showNetworkErrorDialog only when a button other than the right one is pressed; a null
     * callback is skipped there.
     */
    public static interface CancelCallback {
        void onCancel();
    }

    /**
     * 弹出网络不可用提示框
     *
     * @param context
     */
    public static void showNetworkError(Context context) {
        if (isContextUnavailable(context)) {
            return;
        }
        // No cancel callback is passed, so the left button only closes the prompt.
        showNetworkErrorDialog(context, null);
    }

    /**
     * 确认提示框
     *
     * @param context           上下文
     * @param title             标题
     * @param content           内容
     * @param type              对话框类型
     * @param leftBtnText       左边按钮
     * @param rightBtnText      右边按钮
     * @param oneBtnText        单个按钮
     * @param onDialogButtonClickListener
     * @return
     */
    public static Dialog showConfirmDialog(
            final Context context,
            CharSequence title,
            CharSequence content,
            int type,
            String leftBtnText,
            String rightBtnText,
            String oneBtnText,
            final OnDialogButtonClickListener onDialogButtonClickListener) {
        // An unusable context returns null before the button arguments are checked, so a bad type
        // or an empty text is not reported in that case.
        if (isContextUnavailable(context)) {
            return null;
        }

        // type picks the button layout: 2 means left and right buttons and 1 means a single
        // button. Any other value reaches the throw below.
        ButtonDialog dialog = new ButtonDialog(context, type);
        dialog.setTitleText(title);
        dialog.setMessageGravity(Gravity.CENTER);
        dialog.setMessageText(content);
        // With cancelable off, neither back press nor an outside touch closes the dialog; closing
        // depends on the button handling.
        dialog.setCancelable(false);
        dialog.setOnButtonClickListener(onDialogButtonClickListener);
        // For type 2 both side texts must be non-empty, and TextUtils.isEmpty treats null and ""
        // alike. Example: type 2 with rightBtnText null falls through to the throw; oneBtnText is
        // not looked at.
        if (type == 2 && !TextUtils.isEmpty(leftBtnText) && !TextUtils.isEmpty(rightBtnText)) {
            dialog.setLeftButtonText(leftBtnText);
            dialog.setRightButtonText(rightBtnText);
        } else if (type == 1 && !TextUtils.isEmpty(oneBtnText)) {
            dialog.setSingleButtonText(oneBtnText);
        } else {
            // Thrown after the dialog is built but before show(), so nothing appears and the
            // exception reaches the caller.
            throw new IllegalArgumentException("DialogParams error");
        }
        // 显示对话框
        dialog.show();
        return dialog;
    }

    /**
     * True when context is null, is not an Activity (an Application context, for example), or
     * belongs to an Activity that is finishing. Every guarded builder then skips the dialog.
     */
    static boolean isContextUnavailable(Context context){
        return ! (context != null && context instanceof Activity && ! ((Activity)context).isFinishing());
    }



    /**
     * 确认提示框
     *
     * @param context           上下文
     * @param title             标题
     * @param content           内容
     * @param type              对话框类型
     * @param leftBtnText       左边按钮
     * @param rightBtnText      右边按钮
     * @param oneBtnText        单个按钮
     * @param onDialogButtonClickListener
     * @return
     */
    public static Dialog showLeftAlignedDialog(
            final Context context,
            CharSequence title,
            CharSequence content,
            int type,
            String leftBtnText,
            String rightBtnText,
            String oneBtnText,
            final OnDialogButtonClickListener onDialogButtonClickListener) {
        // Same contract as showConfirmDialog: null for an unusable context,
        // IllegalArgumentException for mismatched button texts.
        if (isContextUnavailable(context)) {
            return null;
        }

        ButtonDialog dialog = new ButtonDialog(context, type);
        dialog.setTitleText(title);
        // The only difference from showConfirmDialog is this left alignment of the message.
        dialog.setMessageGravity(Gravity.LEFT);
        dialog.setMessageText(content);
        dialog.setCancelable(false);
        dialog.setOnButtonClickListener(onDialogButtonClickListener);
        if (type == 2 && !TextUtils.isEmpty(leftBtnText) && !TextUtils.isEmpty(rightBtnText)) {
            dialog.setLeftButtonText(leftBtnText);
            dialog.setRightButtonText(rightBtnText);
        } else if (type == 1 && !TextUtils.isEmpty(oneBtnText)) {
            dialog.setSingleButtonText(oneBtnText);
        } else {
            throw new IllegalArgumentException("DialogParams error");
        }
        // 显示对话框
        dialog.show();
        return dialog;
    }

    /**
     * 弹出网络不可用提示框
     * 
     * @param context
     * @param cancelCallback 取消回调
     */
    public static void showNetworkErrorDialog(final Context context, final CancelCallback cancelCallback) {
        // The guard returns before anything else runs; showTwoButtonDialog repeats the same check
        // further down.
        if (isContextUnavailable(context)) {
            return;
        }

        CharSequence title = "提示";
        CharSequence content = "网络连接失败，请确认开启移动网络或WiFi";
        String leftBtnText = "取消";
        String rightBtnText = "去设置";
        // Goes through the type 2 path, so both fixed button labels satisfy its non-empty check.
        showTwoButtonDialog(context, title, content, leftBtnText, rightBtnText, new OnDialogButtonClickListener() {
            @Override
            public void onClick(Dialog dialog, ButtonType type) {
                // Dismissed first for every button, so the settings screen or the cancel callback
                // runs after the prompt is gone.
                dialog.dismiss();
                if (type == ButtonType.RIGHT) {
                    ScreenUtil.openNetworkSettings(context);
                } else {

                    // Any button other than RIGHT lands here; a null callback means a plain close.
                    if (cancelCallback != null) {
                        cancelCallback.onCancel();
                    }
                }
            }
        });

    }

    /**
     * 弹出提示框
     * 
     * @param context 上下文
     * @param title 标题
     * @param content 内容
     * @param type 1：单按钮 2：双按钮
     * @param leftBtnText 左边按钮
     * @param rightBtnText 右边按钮
     * @param oneBtnText 单个按钮
     * @param onDialogButtonClickListener
     * @return
     */
    public static Dialog showCharSequenceDialog(final Context context, CharSequence title, CharSequence content, int type,
            String leftBtnText, String rightBtnText, String oneBtnText, final OnDialogButtonClickListener onDialogButtonClickListener) {
        if (isContextUnavailable(context)) {
            return null;
        }

        // Unlike showConfirmDialog, no message gravity is set, so the message keeps the dialog's
        // own alignment.
        ButtonDialog dialog = new ButtonDialog(context, type);
        dialog.setTitleText(title);
        dialog.setMessageText(content);

        // Not cancelable, like the other string-based builders; the resource-based ones below
        // leave the dialog's default.
        dialog.setCancelable(false);
        dialog.setOnButtonClickListener(onDialogButtonClickListener);
        if (type == 2 && !TextUtils.isEmpty(leftBtnText) && !TextUtils.isEmpty(rightBtnText)) {
            dialog.setLeftButtonText(leftBtnText);
            dialog.setRightButtonText(rightBtnText);
        } else if (type == 1 && !TextUtils.isEmpty(oneBtnText)) {
            dialog.setSingleButtonText(oneBtnText);
        } else {
            throw new IllegalArgumentException("DialogParams error");
        }
        dialog.show();
        return dialog;
    }

    /**
     * 弹出GPS提示框
     * @param context
     */
    public static void showGpsDialog(final Context context) {
        // Returns without a prompt when the context cannot host a dialog.
        if (isContextUnavailable(context)) {
            return;
        }

        CharSequence title = "定位提示";
        CharSequence content = "请打开GPS开关，以便距离您最近的司机接单";
        String leftBtnText = "稍后";
        String rightBtnText = "开启";
        showTwoButtonDialog(context, title, content, leftBtnText, rightBtnText, new OnDialogButtonClickListener() {
            @Override
            public void onClick(Dialog dialog, ButtonType type) {
                // Right button: records the click with TCAgent, opens the GPS settings, then
                // closes the prompt.
                if (type == ButtonType.RIGHT) {
                    TCAgent.onEvent(context, "gps.open.click");
                    ScreenUtil.openGpsSettings(context);
                    // A ButtonDialog is closed through the confirm or cancel variant that matches
                    // the button; any other Dialog type is just dismissed.
                    if (dialog instanceof ButtonDialog) {
                        ((ButtonDialog) dialog).dismissAndNotifyConfirmed();
                    } else {
                        dialog.dismiss();
                    }
                } else {
                    if (dialog instanceof ButtonDialog) {
                        ((ButtonDialog) dialog).dismissAndNotifyCancelled();
                    } else {
                        dialog.dismiss();
                    }
                }
            }
        });
    }


    /**
     * 弹出双按钮对话框
     * @param context
     * @param leftBtnText
     * @param rightBtnText
     * @param onDialogButtonClickListener
     * @return
     */
    public static Dialog showTwoButtonDialog(final Context context, CharSequence title, CharSequence content, String leftBtnText,
            String rightBtnText, final OnDialogButtonClickListener onDialogButtonClickListener) {
        // Fixes type 2 and a null single text, so both side texts must be non-empty or
        // showCharSequenceDialog throws.
        Dialog dialog = showCharSequenceDialog(context, title, content, 2, leftBtnText, rightBtnText,
                null, onDialogButtonClickListener);
        return dialog;
    }

    public static Dialog showOneButtonDialog(final Context context, String title,
                                               String content, final OnDialogButtonClickListener onDialogButtonClickListener) {
        // Type 1 with the fixed label 确定; null side texts are allowed because type 1 checks only
        // the single text.
        Dialog dialog = showCharSequenceDialog(context, title, content, 1,
                null, null, "确定", onDialogButtonClickListener);
        return dialog;
    }

    /**
     * 弹出（新样式）对话框
     *
     * @param context 上下文
     * @param title 标题
     * @param content 内容
     * @param type 1：单按钮 2：双按钮
     * @param leftBtnText 左边按钮
     * @param rightBtnText 右边按钮
     * @param oneBtnText 单个按钮
     * @param onDialogButtonClickListener
     * @return
     */
    public static Dialog showNewStyleDialog(final Context context, CharSequence title, CharSequence content, int type,
            String leftBtnText, String rightBtnText, String oneBtnText, final CustomDialog.ButtonClickListener onDialogButtonClickListener) {
        // Same guard as the ButtonDialog builders: null for an unusable context.
        if (isContextUnavailable(context)) {
            return null;
        }

        // Same validation as the ButtonDialog builders, but on CustomDialog, with its own listener
        // type, setter names and exception message.
        CustomDialog dialog = new CustomDialog(context, type);
        dialog.setTitleText(title);
        dialog.setMessageText(content);

        dialog.setCancelable(false);
        dialog.setButtonClickListener(onDialogButtonClickListener);
        if (type == 2 && !TextUtils.isEmpty(leftBtnText) && !TextUtils.isEmpty(rightBtnText)) {
            dialog.setLeftButtonTextValue(leftBtnText);
            dialog.setRightButtonTextValue(rightBtnText);
        } else if (type == 1 && !TextUtils.isEmpty(oneBtnText)) {
            dialog.setSingleButtonText(oneBtnText);
        } else {
            throw new IllegalArgumentException("NewStyleDialogParams error");
        }
        dialog.show();
        return dialog;
    }

    /**
     *  处理不同的协议，弹窗
     * @param action
     */
    public static void handleDialogAction(final Dialog dialog, String action) {
        // handleCloseAction consumes the exit, close and no-pop actions. Any other action is
        // handed to the link handler, and then the dialog is closed.
        if (!handleCloseAction(dialog, action)) {
            AppConstants.DRIVER_SERVICE.handleLink(action);
            dialog.dismiss();
        }
    }

    /**
     * 弹出提示框
     * @param context 上下文
     * @param titleId 标题id
     * @param contentId 内容id
     * @param type  单个按钮：1；双个按钮：2
     * @param leftBtnTextId 左边按钮id
     * @param rightBtnTextId 右边按钮id
     * @param oneBtnTextId  单个按钮id
     * @param onDialogButtonClickListener
     * @return
     */
    public static Dialog showResourceDialog(final Context context, int titleId, int contentId, int type,
                                            int leftBtnTextId, int rightBtnTextId, int oneBtnTextId,
                                            final OnDialogButtonClickListener onDialogButtonClickListener) {
        // Checked before the dialog is built, so an unusable context never reaches the resource
        // lookups.
        if (isContextUnavailable(context)) {
            return null;
        }

        // Resource ids stand in for strings. Cancelability is not set, so the dialog's default
        // applies.
        ButtonDialog dialog = new ButtonDialog(context, type);

        dialog.setTitleText(titleId);
        dialog.setMessageText(contentId);
        dialog.setOnButtonClickListener(onDialogButtonClickListener);

        // A non-positive id counts as absent. Example: type 2 with a valid left id and a right id
        // of 0 throws; the 0 single id passed by showResourceTwoButtonDialog is harmless because
        // type 2 ignores it.
        if (type == 2 && leftBtnTextId > 0 && rightBtnTextId > 0) {
            dialog.setLeftButtonText(leftBtnTextId);
            dialog.setRightButtonText(rightBtnTextId);
        } else if (type == 1 && oneBtnTextId > 0) {
            dialog.setSingleButtonText(oneBtnTextId);
        } else {
            throw new IllegalArgumentException("DialogParams error");
        }
        dialog.show();
        return dialog;
    }

    /**
     * 弹出提示框
     * @param context 上下文
     * @param title 标题
     * @param content 内容
     * @param type  单个按钮：1；双个按钮：2
     * @param leftBtnTextId 左边按钮id
     * @param rightBtnTextId 右边按钮id
     * @param oneBtnTextId  单个按钮id
     * @param onDialogButtonClickListener
     * @return
     */
    public static Dialog showTextResourceDialog(final Context context, String title, String content, int type,
                                            int leftBtnTextId, int rightBtnTextId, int oneBtnTextId,
                                            final OnDialogButtonClickListener onDialogButtonClickListener) {
        // Guard matches showResourceDialog; an unusable context returns null.
        if (isContextUnavailable(context)) {
            return null;
        }

        // Literal title and message with resource ids for the buttons, checked the same way as in
        // showResourceDialog.
        ButtonDialog dialog = new ButtonDialog(context, type);

        dialog.setTitleText(title);
        dialog.setMessageText(content);
        dialog.setOnButtonClickListener(onDialogButtonClickListener);

        if (type == 2 && leftBtnTextId > 0 && rightBtnTextId > 0) {
            dialog.setLeftButtonText(leftBtnTextId);
            dialog.setRightButtonText(rightBtnTextId);
        } else if (type == 1 && oneBtnTextId > 0) {
            dialog.setSingleButtonText(oneBtnTextId);
        } else {
            throw new IllegalArgumentException("DialogParams error");
        }
        dialog.show();
        return dialog;
    }

    /**
     * 更新的弹窗
     * @param context
     * @param title
     * @param content
     * @param cancelable
     * @param upgradeClick
     * @return
     */
    public static Dialog showSimpleDialog(final Context context, String title,
                                          String content,  int cancelable, final cn.obbetor.android.client.ui.widgets.UpgradeDialog.UpgradeClickListener upgradeClick) {
        // Guarded like the other builders, so callers can receive null.
        if (isContextUnavailable(context)) {
            return null;
        }

        // cancelable is handed to UpgradeDialog as an int; only the content text and the click
        // listener are set on it.
        UpgradeDialog upgradeDialog = new UpgradeDialog(context, cancelable);
        upgradeDialog.setContentText(content);
        upgradeDialog.setClickListener(upgradeClick);
        upgradeDialog.show();
        return upgradeDialog;
    }

    /**
     * 公告弹窗
     * @param context
     * @param notice
     * @param onNoticeButtonClickListener
     * @return
     */
    public static Dialog showNoticeDialog(final Context context, Notice notice, final NoticeDialog.OnNoticeButtonClickListener onNoticeButtonClickListener) {
        // A null notice returns null as well, before NoticeDialog is constructed.
        if (isContextUnavailable(context) || notice == null) {
            return null;
        }

        NoticeDialog noticeDialog = new NoticeDialog(context, notice);
        noticeDialog.setOnButtonClickListener(onNoticeButtonClickListener);
        // Shown through showAndMarkRead rather than a plain show().
        noticeDialog.showAndMarkRead();
        return noticeDialog;
    }


    /**
     * 弹出提示框
     * @param context
     * @param title 标题
     * @param content 内容
     * @param twoButtonDialogOnClick 两个按钮点击触发事件
     * @return
     */
    public static Dialog showCancelConfirmDialog(final Context context, String title, String content,
            final OnDialogButtonClickListener twoButtonDialogOnClick) {
        // Type 2 with the fixed labels 取消 on the left and 确定 on the right.
        Dialog dialog = DialogUtils.showCharSequenceDialog(context, title, content, 2, "取消", "确定",
                null, twoButtonDialogOnClick);
        return dialog;
    }

    /**
     * 弹出双按钮Resource对话框
     * @param context
     * @param titleResId
     * @param messageResId
     * @param negativeResId
     * @param positiveResId
     * @param twoButtonDialogOnClick
     * @return
     */
    public static Dialog showResourceTwoButtonDialog(
            final Context context,
            int titleResId,
            int messageResId,
            int negativeResId,
            int positiveResId, final OnDialogButtonClickListener twoButtonDialogOnClick) {
        // Passes 0 for the single-button id, which type 2 never reads; both side ids must be
        // positive.
        Dialog dialog = DialogUtils.showResourceDialog(context, titleResId, messageResId, 2,
                negativeResId, positiveResId, 0, twoButtonDialogOnClick);
        return dialog;
    }

    /**
     * 弹出双按钮Text对话框
     * @param context
     * @param title
     * @param message
     * @param negativeResId
     * @param positiveResId
     * @param twoButtonDialogOnClick
     * @return
     */
    public static Dialog showTextTwoButtonDialog(
            final Context context,
            String title,
            String message,
            int negativeResId,
            int positiveResId, final OnDialogButtonClickListener twoButtonDialogOnClick) {
        // Literal title and message with resource-id buttons; both ids must be positive or
        // showTextResourceDialog throws.
        Dialog dialog = DialogUtils.showTextResourceDialog(context, title, message, 2,
                negativeResId, positiveResId, 0, twoButtonDialogOnClick);
        return dialog;
    }

    /**
     * 弹出双按钮对话框（新样式）
     * @param context
     * @param title
     * @param content
     * @param leftBtnText
     * @param rightBtnText
     * @param onDialogButtonClickListener
     * @return
     */
    public static Dialog showCharSequenceTwoButtonDialog(final Context context, CharSequence title, CharSequence content, String leftBtnText,
            String rightBtnText, CustomDialog.ButtonClickListener onDialogButtonClickListener) {
        // Overloads are chosen by listener type: a CustomDialog.ButtonClickListener gives the
        // new-style CustomDialog, an OnDialogButtonClickListener (next overload) gives
        // ButtonDialog.
        Dialog dialog = showNewStyleDialog(context, title, content, 2, leftBtnText, rightBtnText,
                null, onDialogButtonClickListener);
        return dialog;
    }

    /**
     * 弹出双按钮对话框
     * @param context
     * @param leftBtnText
     * @param rightBtnText
     * @param onDialogButtonClickListener
     * @return
     */
    public static Dialog showCharSequenceTwoButtonDialog(final Context context, CharSequence title, CharSequence content, String leftBtnText,
                                                         String rightBtnText, final OnDialogButtonClickListener onDialogButtonClickListener) {
        // Same as showTwoButtonDialog; both texts must be non-empty.
        Dialog dialog = showCharSequenceDialog(context, title, content, 2, leftBtnText, rightBtnText,
                null, onDialogButtonClickListener);
        return dialog;
    }

    /**
     * 弹出单按钮Resource对话框
     * @param context
     * @param titleResId
     * @param messageResId
     * @param singleTextResId
     * @param twoButtonDialogOnClick
     * @return
     */
    public static Dialog showResourceOneButtonDialog(
            final Context context,
            int titleResId,
            int messageResId,
            int singleTextResId,
            final OnDialogButtonClickListener twoButtonDialogOnClick) {
        // Zeros for the side ids pass because type 1 checks only the single id, which must be
        // positive.
        Dialog dialog = DialogUtils.showResourceDialog(context, titleResId, messageResId, 1,
                0, 0, singleTextResId, twoButtonDialogOnClick);
        return dialog;
    }


    /**
     * 弹出单按钮对话框
     * @param context
     * @param title
     * @param message
     * @param singleText
     * @param singleButtonDialogOnClick
     * @return
     */
    public static Dialog showSingleButtonDialog(final Context context, String title, String message, String singleText,
            final OnDialogButtonClickListener singleButtonDialogOnClick) {
        // singleText must be non-empty or the type 1 check throws.
        Dialog dialog = showCharSequenceDialog(context, title, message, 1, null, null,
                singleText, singleButtonDialogOnClick);
        return dialog;
    }

    /**
     * 带正中间View的单按钮对话框
     * @param context
     * @param view
     * @param singleText
     * @param singleButtonDialogOnClick
     * @return
     */
    public static Dialog showViewDialog(final Context context, View view, String singleText,
                                                final OnDialogButtonClickListener singleButtonDialogOnClick) {
        // Returns null when the context cannot host a dialog.
        if (isContextUnavailable(context)) {
            return null;
        }
        // Built as type 1 around the centre view; this path does no text validation.
        ButtonDialog dialog = new ButtonDialog(context, 1, view);

        dialog.setOnButtonClickListener(singleButtonDialogOnClick);
        dialog.setSingleButtonText(singleText);
        dialog.show();
        return dialog;
    }

    /**
     * 自定义View弹框
     * @param context
     * @param view
     * @param serviceOnClickListener
     * @return
     */
    public static Dialog showCustomViewDialog(final Context context, View view, OnDialogButtonClickListener serviceOnClickListener) {
        if (isContextUnavailable(context)) {
            return null;
        }
        // AddServiceDialog receives only the view. The returned Dialog is the one whose close and
        // submit views showServiceUpgradeDialog wires up afterwards.
        Dialog dialog = new AddServiceDialog(context, view);
        dialog.show();
        return dialog;
    }

    /**
     * 带View的双按钮对话框
     * @param context
     * @param view
     * @param leftBtnText
     * @param rightBtnText
     * @param onDialogButtonClickListener
     * @return
     */
    public static Dialog showViewTwoButtonDialog(final Context context, View view, String leftBtnText,
                                                   String rightBtnText, final OnDialogButtonClickListener onDialogButtonClickListener) {
        // Returns null for an unusable context; callers wrapping it, such as showDynamicFeeDialog,
        // pass that null on.
        if (isContextUnavailable(context)) {
            return null;
        }

        ButtonDialog dialog = new ButtonDialog(context, 1, view);

        dialog.setOnButtonClickListener(onDialogButtonClickListener);
        // Unlike the text builders, the button texts are set without any empty check.
        dialog.setLeftButtonText(leftBtnText);
        dialog.setRightButtonText(rightBtnText);

        dialog.show();
        return dialog;
    }

    /**
     * 带View的双按钮对话框
     * @param context
     * @param view
     * @param urlClickListener
     * @return
     */
    public static Dialog showButtonViewDialog(final Context context, View view, String leftText, String rightText, final Btn leftBtn, final Btn rightBtn,
                                                   final SecretDialog.UrlClickListener urlClickListener) {
        if (isContextUnavailable(context)) {
            return null;
        }
        // SecretDialog gets the Btn models for both buttons, and the UrlClickListener is the only
        // listener registered here.
        SecretDialog dialog = new SecretDialog(context, 1, view, leftBtn, rightBtn);
        dialog.setUrlClickListener(urlClickListener);
        dialog.setLeftButtonTextValue(leftText);
        // Not cancelable, so back press and outside touches do not close it.
        dialog.setCancelable(false);
        dialog.setRightButtonTextValue(rightText);

        dialog.show();
        return dialog;
    }

    /**
     * 带View的双按钮对话框
     * @param context
     * @param view
     * @param buttonClickListener
     * @return
     */
    public static Dialog showButtonViewDialogAlt(final Context context, View view, String leftText, String rightText, final Btn leftBtn, final Btn rightBtn,
                                               final SecretDialog.ButtonClickListener buttonClickListener) {
        if (isContextUnavailable(context)) {
            return null;
        }
        SecretDialog dialog = new SecretDialog(context, 1, view, leftBtn, rightBtn);
        // Identical to showButtonViewDialog except that a ButtonClickListener is registered
        // instead of a UrlClickListener.
        dialog.setButtonClickListener(buttonClickListener);
        dialog.setLeftButtonTextValue(leftText);
        dialog.setCancelable(false);
        dialog.setRightButtonTextValue(rightText);

        dialog.show();
        return dialog;
    }

    /**
     * Single-button dialog for push messages built from its own layout; the button closes it and,
     * when url is non-empty, opens that url in a web view.
     */
    public static void showPushDialog(final Context context, String title, String message, final String url, String btnTxt){
        if (isContextUnavailable(context)) {
            return;
        }
        // show() runs before the content is set, so the AlertDialog has already installed its
        // default layout; the window content set below replaces it instead of being overwritten by
        // it.
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Window window = dialog.getWindow();
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.dialog_common_push, null);
        rootView.getLayoutParams();

        Button okButton = (Button) rootView.findViewById(R.id.btn_ok);
        TextView titleTextView = (TextView) rootView.findViewById(R.id.tv_title);
        TextView contentTextView = (TextView) rootView.findViewById(R.id.tv_content);

        // An empty button text, title or message leaves the layout's own text in place.
        if (!TextUtils.isEmpty(btnTxt)){
            okButton.setText(btnTxt);
        }
        if (!TextUtils.isEmpty(title)){
            titleTextView.setText(title);
        }
        if (!TextUtils.isEmpty(message)){
            contentTextView.setText(message);
        }
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (!TextUtils.isEmpty(url)){
                    // The cast holds because isContextUnavailable already required an Activity.
                    Activity activity = (Activity) context;
                    EDJBaseWebViewActivity.start(activity, url, true, true);
                }
            }
        });
        window.setContentView(rootView);

        WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
        // Example: a screen 360dp wide gives a dialog 300dp wide, which is converted back to
        // pixels for the layout params.
        p.width = DensityUtils.dpToPx(context, DensityUtils.pxToDp(context, ScreenUtil.getScreenWidth(context))-60); // 宽度为屏幕宽度减去60dp
        window.setAttributes(p);
    }

    /**
     * Time in ms of the last tap on an upgrade dialog's rule link. It is static, so one value is
     * shared by every such dialog in the process; it starts at 0, so the first tap always passes.
     */
    private static long lastClickTime;

    public static void showVirtualNumberDialog(Context context,final OnDialogButtonClickListener onDialogButtonClickListener) {
        // Builds, wires and shows in one chain; nothing is returned to the caller.
        new VirtualNumberDialog(context).setClickListener(onDialogButtonClickListener).show();
    }

    /**
     * 加价弹窗
     * @param context
     */
    public static Dialog showDynamicFeeDialog(final Context context,final DynamicFeeInfo feeInfo, final OnDialogButtonClickListener onDialogButtonClickListener) {
        // A null or invalid fee info shows nothing and returns null, so callers must handle a null
        // result.
        if (feeInfo == null || !feeInfo.isValid()) {
            return null;
        }

        View contentView = View.inflate(context, R.layout.dialog_custome_new_dynamic_fee_view, null);
        TextView titleView = (TextView) contentView
                .findViewById(R.id.tv_dialog_title);
        TextView contentContentView = (TextView) contentView
                .findViewById(R.id.tv_dialog_content);
        TextView contentFeeFlagView = (TextView)contentView.findViewById(R.id.tv_fee_flag);
        TextView contentFeeAmountView = (TextView)contentView.findViewById(R.id.tv_fee_amount);
        TextView contentFeeUnitView = (TextView)contentView.findViewById(R.id.tv_fee_unit);
        TextView contentTipView = (TextView) contentView
                .findViewById(R.id.tv_content_fee_tip);

        // The flag, amount and unit texts are copied straight from the fee info.
        contentFeeFlagView.setText(feeInfo.getFeeFlag());
        contentFeeAmountView.setText(feeInfo.getFeeAmount());
        contentFeeUnitView.setText(feeInfo.getFeeUnit());

        // A rate-based fee shows the cap line; for example, a max fee of 20 gives (最高加价20元).
        // Otherwise the tip is hidden and cleared.
        if (feeInfo.isRate()) {
            contentTipView.setVisibility(View.VISIBLE);
            contentTipView.setText("(最高加价"+feeInfo.getRateMaxFee()+"元)");
        } else {
            contentTipView.setVisibility(View.GONE);
            contentTipView.setText("");
        }

        // isIncreased chooses between the surcharge title and text and the discount title and
        // text.
        String titleContent = feeInfo.isIncreased()?"加价提醒":"优惠提醒";
        String content = feeInfo.isIncreased()?"当前时段该区域需求过旺，\n临时调价有助于更快叫到司机，\n也可等价格恢复后再下单":
                "目前此区域优惠多多，单单有优惠，快快下单吧。";
        titleView.setText(titleContent);
        contentContentView.setText(content);

        // Left 再等等, right 同意加价. The wrapper dismisses first, so the caller's listener receives a
        // dialog that is already closed.
        return showViewTwoButtonDialog(context, contentView, "再等等", "同意加价", new OnDialogButtonClickListener() {

            @Override
            public void onClick(Dialog dialog, ButtonType type) {
                dialog.dismiss();
                onDialogButtonClickListener.onClick(dialog, type);
            }
        });
    }

    /**
     * 服务升级弹窗
     * @param context
     */
    public static Dialog showServiceUpgradeDialog(final Context context, String subTitle, ServiceInfo serviceInfo, final OnDialogButtonClickListener onDialogButtonClickListener) {
        // This builder has no context guard of its own; showCustomViewDialog applies it when the
        // dialog is created below.
        View contentView = View.inflate(context, R.layout.dialog_addservice_upgrade, null);
        ShapeImageView ivIcon = (ShapeImageView)contentView.findViewById(R.id.iv_icon);
        TextView tvName = (TextView)contentView.findViewById(R.id.tv_service_name);
        TextView tvPrice = (TextView)contentView.findViewById(R.id.tv_price);
        TextView tvfavourableAount = (TextView)contentView.findViewById(R.id.tv_favourable_amount);
        TextView rule = (TextView)contentView.findViewById(R.id.rule);
        ImageView ivClose = (ImageView)contentView.findViewById(R.id.close);
        TextView tvgoSubmit = (TextView)contentView.findViewById(R.id.goSubmit);
        TextView tvSubTitle = (TextView)contentView.findViewById(R.id.subTitle);
        TextView tvSmallName = (TextView)contentView.findViewById(R.id.tv_service_small_name);


        // The server text may contain the two characters backslash and n; they are replaced with a
        // real line break.
        if (!TextUtils.isEmpty(subTitle)) {
            tvSubTitle.setText(subTitle.replace("\\n", "\n"));
        }

        // The ServiceInfo is stored as the view tag and read back in the click handler.
        rule.setTag(serviceInfo);
        rule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Activity activity = EDJApp.getInstance().getFirstActivity();

                // A logged-out user with a resolvable first activity gets the login prompt and the
                // rule page is skipped. When no activity is found, the login check does not apply.
                if (activity != null && !AccountManager.isLoggedIn()) {

                    LoginPrompt.show(activity);
                    return;
                }
                // The page opens only if more than 1000 ms have passed since the previous tap. The
                // timestamp is updated after every tap, ignored ones included, so taps at 0, 600
                // and 1200 ms open the page only at 0.
                if (System.currentTimeMillis() - lastClickTime > 1000) {
                    ServiceInfo serviceInfo = (ServiceInfo) v.getTag();
                    // The rule visit is logged with the service name and id before the page opens.
                    EventUploader.logEventWithNameId("0", OrderType.OneKey.getCode(), AnalyticsEvent.IncService_Rule.getCode(), ViewAction.Visit.getValue(), serviceInfo.serviceName, serviceInfo.serviceId);
                    String serviceInfoJson = AppConstants.GSON.toJson(serviceInfo);
                    // The ServiceInfo is serialised with GSON and passed along with its rules URL.
                    // The page starts from the top activity rather than from context.
                    CommonWebViewActivity.start(EDJApp.getInstance().getTopActivity(), "", serviceInfo.serviceRulesUrl, serviceInfoJson, 1);
                }
                lastClickTime = System.currentTimeMillis();

            }
        });
        // The name, icon and description are set only when present; otherwise the layout's
        // defaults stay.
        if (!TextUtils.isEmpty(serviceInfo.serviceName)) {
            tvName.setText(serviceInfo.serviceName);
        }


        if (!TextUtils.isEmpty(serviceInfo.serviceIcon)) {
            ImageLoader2.load(ivIcon,R.drawable.icon_jpjj,serviceInfo.serviceIcon);
        }

        if (!TextUtils.isEmpty(serviceInfo.serviceDescribe)) {
            tvSmallName.setText(serviceInfo.serviceDescribe);
        }

        // With an activity price, that price is shown with ¥ and, if a list price exists, the list
        // price is shown struck through. Example: activity 9.9 and service 30 give ¥9.9 next to a
        // struck ¥30.
        if (!TextUtils.isEmpty(serviceInfo.activityPrice)) {
            tvPrice.setText("¥"+serviceInfo.activityPrice);
            if (!TextUtils.isEmpty(serviceInfo.servicePrice)) {
                tvfavourableAount.setVisibility(View.VISIBLE);
                StringBuffer sb = new StringBuffer("¥").append(serviceInfo.servicePrice);
                SpannableString sbstr = new SpannableString(sb);
                // The strikethrough starts at index 1, so the ¥ sign is not struck; the colour
                // covers the whole string, ¥ included.
                sbstr.setSpan(new StrikethroughSpan(), 1, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sbstr.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.edit_shouqi_bg)), 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvfavourableAount.setText(sbstr);
            }
        } else {
            // Without an activity price the struck line is hidden. The plain service price is
            // shown without ¥, or the price view is hidden when that is empty too.
            tvfavourableAount.setVisibility(View.GONE);
            if (TextUtils.isEmpty(serviceInfo.servicePrice)) {
                tvPrice.setVisibility(View.GONE);
            } else {
                tvPrice.setVisibility(View.VISIBLE);
                tvPrice.setText(serviceInfo.servicePrice);
            }
        }


        // The show event is logged before the dialog is created.
        EventUploader.logEvent(AnalyticsEvent.FreeUpgradeDialogShow.getCode(), ViewAction.Visit.getValue());

        // The listener passed here has an empty body; closing and submitting are wired to the
        // layout's own views below.
        final Dialog upgradeDialog = showCustomViewDialog(context, contentView, new OnDialogButtonClickListener() {
            @Override
            public void onClick(Dialog dialog, ButtonType type) {

            }
        });
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upgradeDialog.dismiss();
            }
        });

        tvgoSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Submit forwards the dialog with a null ButtonType and then dismisses it, so
                // listeners must not assume a non-null type.
                onDialogButtonClickListener.onClick(upgradeDialog, null);
                upgradeDialog.dismiss();
            }
        });
        return upgradeDialog;
    }

    /**
     * Receives taps on protocol links: term links report through onLinkClick, and the notice
     * dialog's second policy link through onUrlClick.
     */
    public interface LinkCallback{
        void onLinkClick(String url);
        void onUrlClick(String url);
    }
    /**
     * 通用协议弹窗
     * @param context
     * @param secretConfig
     * @param buttonClickListener
     * @param callback
     * @return
     */
    public static Dialog showSecretProtocolDialog(final Context context, SecretConfig secretConfig,
                                                  final SecretDialog.ButtonClickListener buttonClickListener, final LinkCallback callback) {
        // Defaults: a title from DriverMessages, the user protocol URL with type=1 and the current
        // token appended, and fixed content and link texts.
        String title = DriverMessages.getLegalTermsTitle();
        String url = UrlConfig.getUserProtocolUrl()+ "?type="+1+"&token="+ AccountManager.getToken();
        String content = "请阅读相关法律条款及隐私政策，为给您提供更好的服务体验，我们将申请必要的手机权限，您有权拒绝或者取消授权。";
        String desc = "相关法律条款及隐私政策";
        // JSON in secretConfig.secretConfig overrides all four values. optString returns "" for a
        // missing key, so a partial JSON blanks the missing fields instead of keeping the
        // defaults. A parse failure throws in the JSONObject constructor before any assignment, so
        // all defaults survive.
        if (secretConfig != null && secretConfig.secretConfig != null) {
            try {
                JSONObject jsonObject = new JSONObject(secretConfig.secretConfig);
                title = jsonObject.optString("title");
                content = jsonObject.optString("content");
                desc = jsonObject.optString("desc");
                url = jsonObject.optString("url");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // The title, content and term views of this layout are filled from the values resolved
        // above.
        View contentView = View.inflate(context, R.layout.loading_dialog_secret_protocol, null);
        TextView tvtitle = (TextView) contentView
                .findViewById(R.id.tv_secret_title);
        TextView tvcontent = (TextView) contentView
                .findViewById(R.id.tv_secret_content);
        TextView tvTerm = (TextView) contentView
                .findViewById(R.id.tv_sevice_term);
        tvtitle.setText(title);
        tvcontent.setText(content);
        tvTerm.setText(desc);
        // The URL travels as the view tag; an empty one makes the tap do nothing.
        tvTerm.setTag(url);
        tvTerm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String reportUrl = (String) v.getTag();
                if (!TextUtils.isEmpty(reportUrl)) {
                    callback.onLinkClick(reportUrl);
                }

            }
        });

        // Buttons 不同意 and 同意 with no Btn models; every button click is forwarded unchanged to the
        // caller's listener.
        return DialogUtils.showButtonViewDialogAlt(context, contentView,
                "不同意", "同意", null, null, new SecretDialog.ButtonClickListener() {
                    @Override
                    public void onButtonClick(Dialog dialog, SecretDialog.ButtonType type) {
                        buttonClickListener.onButtonClick(dialog, type);
                    }
                });

    }

    //公告中的协议
    public static Dialog showNoticeProtocolDialog(final Context context, HomeSecretTip homeSecretTip,
                                                  final ButtonDialog.OnUrlClickListener onUrlClickListener, final LinkCallback callback) {
        // homeSecretTip itself must be non-null. A null notice or extra returns null before any
        // view is inflated.
        Notice notice = homeSecretTip.notice;
        if (notice == null) {
            return null;
        }
        Extra extra = notice.extra;
        if (extra == null) {
            return null;
        }

        View contentView = View.inflate(context, R.layout.dialog_secret_protocol, null);
        TextView tvtitle = (TextView) contentView
                .findViewById(R.id.tv_secret_title);
        TextView tvcontent = (TextView) contentView
                .findViewById(R.id.tv_secret_content);

        TextView tvTerm = (TextView) contentView
                .findViewById(R.id.tv_sevice_term);


        // The spacer between the two policy links; it is shown only when there are two tips.
        Space tvAnd = (Space) contentView.findViewById(R.id.tv_and);

        TextView tvSecretPolicy = (TextView) contentView
                .findViewById(R.id.tv_secret_protocol);


        // The title and content come straight from the notice.
        tvtitle.setText(notice.title);
        tvcontent.setText(notice.content);

        final Tip tip2;
        final Tip tip3;
        // Raw List whose elements are cast to Tip. One tip hides the spacer and fills the term
        // view; two fill both views. With zero or more than two, neither tip is kept and both link
        // taps do nothing.
        List tipList = extra.tipList;
        if(tipList !=null && tipList.size()>0){
            if(tipList.size() == 1){
                tvAnd.setVisibility(View.GONE);
                tip2 = (Tip) tipList.get(0);
                tip3 = null;

                // Html.fromHtml wraps the tip name in a font colour tag before display.
                tvTerm.setText(Html.fromHtml(
                        "<font color = '#3d94d3'>"+ tip2.name+"</font>"));

            } else if(tipList.size() == 2){
                tvAnd.setVisibility(View.VISIBLE);
                tip2 = (Tip) tipList.get(0);
                tip3 = (Tip) tipList.get(1);

                tvTerm.setText(Html.fromHtml(
                        "<font color='#3d94d3'>"+ tip2.name+"</font>"));

                tvSecretPolicy.setText(Html.fromHtml(
                        "<font color='#3d94d3'>"+tip3.name+"</font>"));

            } else {
                tip2 = null;
                tip3 = null;
            }
        } else {
            tip2 = null;
            tip3 = null;
        }

        final Btn leftBtn = notice.btnLeft;
        final Btn rightBtn = notice.btnRight;
        // Button labels come from the notice's Btn values and fall back to 不同意 and 同意 when a Btn
        // is missing.
        String leftValue = leftBtn != null ? leftBtn.value : "不同意";
        String rightValue = rightBtn != null ? rightBtn.value : "同意";


        tvTerm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tip2 != null) {
                    // The first tip reports through onLinkClick and the second through onUrlClick,
                    // so the caller can tell the two links apart.
                    callback.onLinkClick(tip2.url);
                }
            }
        });

        tvSecretPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tip3 != null) {
                    callback.onUrlClick(tip3.url);
                }
            }
        });
        // The Btn models go to SecretDialog, and URL clicks it reports are relayed to
        // onUrlClickListener.
        return DialogUtils.showButtonViewDialog(context, contentView,
                leftValue, rightValue, leftBtn, rightBtn, new SecretDialog.UrlClickListener() {
                    @Override
                    public void onUrlClick(Dialog dialog, String url) {
                        onUrlClickListener.onUrlClick(dialog, url);
                    }
                });

    }

    /**
     *  录音保护弹窗
     *
     * @param context
     * @param buttonClickListener
     * @param callback
     * @return
     */
    public static Dialog showRecordingProtocolDialog(final Context context, String protocolJson,
                                                final SecretDialog.ButtonClickListener buttonClickListener, final LinkCallback callback) {
        // Gson returns null for null or empty JSON, which ends here with a null result.
        VoiceInfo voiceInfo = AppConstants.GSON.fromJson(protocolJson, VoiceInfo.class);
        if (voiceInfo == null) {
            return null;
        }
        // Before the dialog is built, it records per user (key is_toasted plus userId) that the
        // prompt was shown; commit() writes synchronously. This is skipped when there is no user
        // info.
        if (AccountManager.getUserInfo() != null) {
            AppConstants.APP_CONFIG_PREFS.edit().putBoolean("is_toasted" + AccountManager.getUserInfo().userId, true).commit();
        }


        // Fixed layout with three title and content slots plus the term link.
        View contentView = View.inflate(context, R.layout.dialog_recording_protocol, null);
        TextView tiTle = (TextView) contentView
                .findViewById(R.id.tv_record_title);
        TextView tiTerm = (TextView) contentView
                .findViewById(R.id.tv_record_term);
        TextView tvtitle1 = (TextView) contentView
                .findViewById(R.id.title1);
        TextView tvcontent1 = (TextView) contentView
                .findViewById(R.id.content1);
        TextView tvtitle2 = (TextView) contentView
                .findViewById(R.id.title2);
        TextView tvcontent2 = (TextView) contentView
                .findViewById(R.id.content2);
        TextView tvtitle3 = (TextView) contentView
                .findViewById(R.id.title3);
        TextView tvcontent3 = (TextView) contentView
                .findViewById(R.id.content3);

        tiTle.setText(voiceInfo.title);
        tiTerm.setText(voiceInfo.linkText);
        // The first three content entries fill the three fixed slots, and entries past index 2 are
        // ignored. An empty title or content keeps the layout's text.
        for (int i = 0; i < voiceInfo.content.size(); i++) {
            if (i == 0) {
                if (!TextUtils.isEmpty(voiceInfo.content.get(i).title)) {
                    tvtitle1.setText(voiceInfo.content.get(i).title);
                }
                if (!TextUtils.isEmpty(voiceInfo.content.get(i).content)) {
                    tvcontent1.setText(voiceInfo.content.get(i).content);
                }
            } else if (i == 1) {
                if (!TextUtils.isEmpty(voiceInfo.content.get(i).title)) {
                    tvtitle2.setText(voiceInfo.content.get(i).title);
                }
                if (!TextUtils.isEmpty(voiceInfo.content.get(i).content)) {
                    tvcontent2.setText(voiceInfo.content.get(i).content);
                }
            } else if (i == 2) {
                if (!TextUtils.isEmpty(voiceInfo.content.get(i).title)) {
                    tvtitle3.setText(voiceInfo.content.get(i).title);
                }
                if (!TextUtils.isEmpty(voiceInfo.content.get(i).content)) {
                    tvcontent3.setText(voiceInfo.content.get(i).content);
                }
            }

        }
        // The link URL is stored as the tag; an empty one makes the tap do nothing.
        tiTerm.setTag(voiceInfo.linkURL);
        tiTerm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String reportUrl = (String) v.getTag();
                if (!TextUtils.isEmpty(reportUrl)) {
                    callback.onLinkClick(reportUrl);
                }

            }
        });

        // Buttons 不同意 and 同意并授权 with no Btn models; clicks are forwarded unchanged.
        return DialogUtils.showButtonViewDialogAlt(context, contentView,
                "不同意", "同意并授权", null, null, new SecretDialog.ButtonClickListener() {
                    @Override
                    public void onButtonClick(Dialog dialog, SecretDialog.ButtonType type) {
                        buttonClickListener.onButtonClick(dialog, type);
                    }
                });

    }

    //补贴金额与最近司机距离的确认弹窗
    public static void showRemoveDynamicFeeDialog(Context context, NearbyInfo nearbyInfo, OnDialogButtonClickListener listener) {
        // This method has no context guard of its own; showViewTwoButtonDialog applies it below.
        View contentView = View.inflate(context, R.layout.dialog_remove_dynamic_fee_layout, null);
        TextView tvFee = (TextView) contentView.findViewById(R.id.tv_remote_dynamic_fee);
        TextView tvDriver = (TextView) contentView.findViewById(R.id.tv_nearest_remote_driver);

        // Example: a subsidy of 12.5 formats as 约12.50元, which is 7 characters. Index 0 (约) gets
        // the accent colour at 18sp, indexes 1 to 6 (12.50) the accent at 30sp, and index 6 to 7
        // (元) the text colour at 18sp.
        String format = String.format(Locale.getDefault(), "约%.2f元", nearbyInfo.getCalculateSubsidy());
        SpannableStringBuilder builder = new SpannableStringBuilder(format);
        int colorAccent = context.getResources().getColor(R.color.color_ffaa00);
        int textColor = context.getResources().getColor(R.color.text_color_333);
        //设置文字颜色

        builder.setSpan(new ForegroundColorSpan(colorAccent), 0, 1,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        //设置文字大小
        builder.setSpan(new AbsoluteSizeSpan(18, true), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // The span end is length-1 because the format always ends with the single character 元,
        // whatever the number's width.
        builder.setSpan(new ForegroundColorSpan(colorAccent), 1, format.length()-1,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        //设置文字大小
        builder.setSpan(new AbsoluteSizeSpan(30, true), 1, format.length()-1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        builder.setSpan(new ForegroundColorSpan(textColor), format.length()-1, format.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        //设置文字大小
        builder.setSpan(new AbsoluteSizeSpan(18, true), format.length()-1, format.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        tvFee.setText(builder);

        String string = context.getResources().getString(R.string.nearest_free_driver_distance);
        // The string resource is a format pattern that receives the nearest driver distance.
        tvDriver.setText(String.format(Locale.getDefault(), string, nearbyInfo.getNearestDistance()));
        // The returned dialog is dropped; the wrapper dismisses before calling the listener.
        showViewTwoButtonDialog(context, contentView, "再等等", "同意呼叫", new OnDialogButtonClickListener() {
            @Override
            public void onClick(Dialog dialog, ButtonType type) {
                dialog.dismiss();
                listener.onClick(dialog, type);
            }
        });

    }

    /**
     * 弹出提示窗口，点击文字后回调并关闭
     * @param context
     * @param message
     * @param onDialogButtonClickListener
     */
    public static void showToastDialog(final Context context, String message, final OnDialogButtonClickListener onDialogButtonClickListener) {
        // A plain Dialog with its own style and layout. Unlike the button dialogs it has no
        // context guard and is cancelable.
        final Dialog dialog = new Dialog(context,
                R.style.style_edj_toast_dialog);
        dialog.setContentView(R.layout.dialog_toat);
        dialog.setCancelable(true);
        TextView text = (TextView) dialog.findViewById(R.id.alert_title);
        // The message is padded with spaces on both sides inside the tappable text view.
        text.setText("               " + message + "               ");
        text.setOnClickListener(v -> {
            // Reports ButtonType.ONE. The isShowing check covers a listener that has already
            // dismissed the dialog.
            onDialogButtonClickListener.onClick(dialog, ButtonType.ONE);
            if (dialog.isShowing()){
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Returns true when the action is one of the three close-type actions, so handleDialogAction
     * skips its link routing.
     */
    public static boolean handleCloseAction(Dialog dialog, String action) {
        // Exit and NoPop are only logged and reported as handled; Close also dismisses the dialog.
        // A null or unknown action returns false.
        if (ActionUrl.Exit.getUrl().equals(action)) {
            // 退出事件
            EdjLogger.error("EDJAction", " >>> 退出app事件");
            return true;
        } else if (ActionUrl.Close.getUrl().equals(action)) {
            // 关闭
            dialog.dismiss();
            EdjLogger.error("EDJAction", " >>> 弹窗关闭");
            return true;
        } else if (ActionUrl.NoPop.getUrl().equals(action)) {
            // 关闭弹窗，不再提醒
            EdjLogger.error("EDJAction", " >>> 关闭弹窗，不再提醒");
            return true;
        }

        return false;
    }
}

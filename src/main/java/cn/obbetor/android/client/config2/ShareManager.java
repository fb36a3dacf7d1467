/*
 * Wraps ShareSDK's WeChat friend and Moments sharing in a lazily created singleton bound to the
 * application context, and builds the dialogs from which a user picks a share target. Each dialog
 * method inflates a layout on the current top activity and wires click handlers. These handlers
 * dismiss the dialog, call shareToFriend or shareToMoments, and, when canWriteLog is set, report
 * the click through ReportApi. The instance registers itself as the platform action listener, so
 * SDK results pass through onComplete, onError and onCancel into a ShareResultListener that fires
 * once and is then cleared. Order ids kept in SharedPreferences stop the "once" methods from
 * showing a dialog twice for the same order.
 */
package cn.obbetor.android.client.config2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obbetor.android.base.BaseApplication;
import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.ReportApi;
import cn.obbetor.android.client.share.MiniProgramShareTarget;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.route.home.homeview.RedPacketText;
import cn.obbetor.android.client.route.home.homeview.ShareContent;
import cn.obbetor.android.client.module.share.EDJBaseWebViewActivity;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.bumptech.glide.Glide;
import com.tendcloud.tenddata.TCAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 分享SDK封装
 */
public class ShareManager implements PlatformActionListener {

    /**
     * Created on first getInstance and set back to null by release; the next getInstance after a
     * release builds a new object and initializes the SDK again.
     */
    private static ShareManager instance;
    /**
     * Holds the application context passed by getInstance; release clears it and sets it to null,
     * so the preference, analytics and SDK calls that read it need this object not to have been
     * released.
     */
    private WeakReference<Context> contextRef;
    /**
     * Holds the listener for a single result: each SDK callback handler invokes it and then sets
     * it to null, so it must be set again before every share whose outcome the caller wants.
     */
    private ShareResultListener listener;
    private EdjLogger logger = EdjLogger.forTag("ShareManager");

    //是否来自浏览器拉起
    private boolean  fromBrowser = false;

    /**
     * Compared in showShareDialog to pick both the layout (pull or push) and the window size; any
     * other mode value inflates no layout.
     */
    public static class ShareModes {
        public static final String PULL_MODE = "pull";
        public static final String PUSH_MODE = "push";
    }

    /**
     * Each platform argument is the value of Platform.getName() for the platform that reported the
     * result.
     */
    public interface ShareResultListener {
        void onShareSuccess(String platform);

        void onShareFailed(String platform);

        void onShareCancelled();
    }

    /**
     * Used only by showQrCodeDialog, which calls it after dismissing the dialog and only when a
     * listener was supplied.
     */
    public interface ShareDialogListener {
        void onFriendGroupClick();

        void onSmsClick();
    }

    private ShareManager(Context context) {
        contextRef = new WeakReference<Context>(context);
        // The SDK is initialized once per instance, with the same context that is later passed to
        // ShareSDK.stopSDK in release.
        ShareSDK.initSDK(context, "YOUR_SHARESDK_APP_KEY");
    }

    /**
     * Synchronized so that concurrent first calls create one instance; the application object
     * serves as the context, so no activity is held.
     */
    public synchronized static ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager(EDJApp.getInstance());
        }
        return instance;
    }

    /**
     * Stops the SDK with the stored context and drops the singleton. A caller that still holds
     * this object keeps it, but its contextRef is now null.
     */
    public void release() {
        if (contextRef != null) {
            ShareSDK.stopSDK(contextRef.get());
            contextRef.clear();
            contextRef = null;
        }

        instance = null;
    }

    /**
     * The three SDK callbacks only forward to private handlers, which notify the one-shot listener
     * and show a toast.
     */
    @Override
    public void onCancel(Platform platform, int i) {
        onShareCancel(platform, i);
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        onShareComplete(platform, i, hashMap);
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        onShareError(platform, i, throwable);
    }

    /**
     * Replaces any listener still waiting for a result; the previous one is then never called.
     */
    public void setListener(ShareResultListener listener) {
        this.listener = listener;
    }
    /**
     * The flag lives on the shared singleton, so it stays in force for every later showShareDialog
     * until changed. It chooses between the "browser.share" and "invite.share" events in the style
     * "1" handlers.
     */
    public void setFromBrowser(boolean isFromBrowser) {
        this.fromBrowser = isFromBrowser;
    }

    /**
     * 标记本订单已显示
     */
    public void markOrderShown(String orderId) {
        // Ids are stored as an indexed list: "orders_showed_size" holds the count n, and keys
        // "orders_showed_0" to "orders_showed_(n-1)" hold the ids. With two ids stored, the new id
        // goes to "orders_showed_2" and the size becomes 3. No duplicate check is made here.
        List<String> hasShowList = getShownOrders();

        SharedPreferences preferences = contextRef.get().getSharedPreferences("orders_showed", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("orders_showed_size", (hasShowList.size() + 1));
        editor.putString("orders_showed_" + hasShowList.size(), orderId);
        // commit writes synchronously, so a getShownOrders call that follows already sees this id.
        editor.commit();

        logger.debug("addOrderToHasShowList, orderId=" + orderId);
    }

    /**
     * 如果该订单未显示过分享对话框，则显示
     */
    public synchronized void shareOrderOnce(String dialogTitle, String title, String text, Object imageObject, String url, String style, String mode, String orderId, String activityId,
                                            String activityContainer, boolean canWriteLog) {
        // Both "once" methods synchronize on the singleton, so the check and the mark happen
        // together and two calls with the same order id cannot both show a dialog. A null or empty
        // orderId skips both the check and the mark, so the dialog shows every time.
        List<String> hasShowList = getShownOrders();
        if (hasShowList != null && !TextUtils.isEmpty(orderId) && hasShowList.contains(orderId)) {
            return;
        }

        if (!TextUtils.isEmpty(orderId)) {
            markOrderShown(orderId);
        }

        showShareDialog(dialogTitle, title, text, imageObject, url, style, mode, orderId, activityId, activityContainer, canWriteLog);
    }

    public List<String> getShownOrders() {
        SharedPreferences preferences = contextRef.get().getSharedPreferences("orders_showed", Context.MODE_PRIVATE);
        List<String> list = new ArrayList<>();
        // A count of 0, as when nothing is stored yet, gives an empty list; an index key missing
        // despite the count adds an empty string.
        int len = preferences.getInt("orders_showed_size", 0);

        for (int i = 0; i < len; i++) {
            String orderId = preferences.getString("orders_showed_" + i, "");
            list.add(orderId);
        }

        return list;
    }

    /**
     * Same once-per-order gate as shareOrderOnce, but it opens the full-screen red-packet dialog
     * built from a ShareContent.
     */
    public synchronized void showPushShareOnce(RedPacketText text, Bitmap bitmap, ShareContent shareContent, String orderId, String activityId,
                                               String activityContainer, boolean canWriteLog) {
        List<String> hasShowList = getShownOrders();
        if (hasShowList != null && !TextUtils.isEmpty(orderId) && hasShowList.contains(orderId)) {
            return;
        }

        if (!TextUtils.isEmpty(orderId)) {
            markOrderShown(orderId);
        }

        showPushShareDialog(text, bitmap, shareContent, orderId, activityId, activityContainer, canWriteLog);
    }

    /**
     * Ids reported through ReportApi when canWriteLog is true: "1" for close, "2" for WeChat
     * friend, "3" for Moments. The share clicks also log "reward.share" with type "weixin" or
     * "friend". Returns without a dialog when no activity is on top.
     */
    public void showPushShareDialog(final RedPacketText text, Bitmap bitmap, final ShareContent content, final String orderId, final String activityId, final String activityContainer, final boolean canWriteLog) {
        Activity mContext = EDJApp.getInstance().getTopActivity();
        if (mContext == null) {
            return;
        }
        final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        dialog.setCanceledOnTouchOutside(false);
        // Not cancelable by back or outside touch, so only the close area or a share button
        // dismisses it.
        dialog.setCancelable(false);
        // The dialog is shown first and its window content is replaced at the end by
        // setContentView, which overrides the layout AlertDialog installs on show.
        dialog.show();
        Window window = dialog.getWindow();
        int layoutId = R.layout.dialog_share_for_push;
        View inflate = View.inflate(BaseApplication.getGlobalContext(), layoutId, null);
        if (inflate == null) {
            return;
        }
        TextView textView = (TextView) inflate.findViewById(R.id.tv_title);
        ImageView backImg = (ImageView) inflate.findViewById(R.id.backImg);
        View llClose = inflate.findViewById(R.id.ll_close);
        View btnOpenUrl = inflate.findViewById(R.id.btn_open_url);
        View llShare = inflate.findViewById(R.id.ll_share);
        View tvWechat = inflate.findViewById(R.id.tv_wechat);
        View tvFriendGroup = inflate.findViewById(R.id.tv_friend_group);

        // text must be non-null; an empty textRedDec falls back to the fixed title string.
        if (!TextUtils.isEmpty(text.textRedDec)) {
            textView.setText(text.textRedDec);
        } else {
            textView.setText("分享给好友红包");
        }
        llClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (canWriteLog) {
                    ReportApi.readActivity(orderId, activityContainer, activityId,
                            "1");
                }
            }
        });

        if (bitmap != null) {
            backImg.setImageBitmap(bitmap);
        }

        // INVISIBLE keeps the button's space in the layout while the share row is shown instead.
        btnOpenUrl.setVisibility(View.INVISIBLE);
        llShare.setVisibility(View.VISIBLE);
        tvWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                shareToFriend(content.shareTitle, content.shareDesc,
                        content.shareImg, content.url);

                if (canWriteLog) {
                    ReportApi.readActivity(orderId, activityContainer, activityId,
                            "2");
                }
                HashMap<String, Object> map = new HashMap<>();
                map.put("type", "weixin");
                map.put("sharelink", content.url);
                cn.obbetor.android.client.f.util.EdjLogger.logEventWithParams("reward.share", map);
            }
        });
        tvFriendGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                shareToMoments(content.shareTitle, content.shareDesc,
                        content.shareImg, content.url);
                if (canWriteLog) {
                    ReportApi.readActivity(orderId, activityContainer, activityId,
                            "3");
                }
                HashMap<String, Object> map = new HashMap<>();
                map.put("type", "friend");
                map.put("sharelink", content.url);
                cn.obbetor.android.client.f.util.EdjLogger.logEventWithParams("reward.share", map);
            }
        });

        // Full-screen window, as showShareDialog also uses for push mode.
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        window.setContentView(inflate);
    }

    /**
     * 分享到微信朋友圈
     */
    public void shareToMoments(String title, String content, Object imageUrlOrBitmap, String url) {
        // The analytics event is recorded before the platform lookup, so it counts even when the
        // platform is missing and nothing is shared. Results arrive through this object's
        // callbacks.
        TCAgent.onEvent(contextRef.get(), "wechat.share.friendgroup");
        Platform weChatMoments = ShareSDK.getPlatform(contextRef.get(), WechatMoments.NAME);
        if (weChatMoments == null) {
            return;
        }
        weChatMoments.setPlatformActionListener(this);
        WechatMoments.ShareParams wxParams = new WechatMoments.ShareParams();
        wxParams.shareType = Platform.SHARE_WEBPAGE;
        wxParams.title = title;
        wxParams.text = content;
        // The image must be a Bitmap or a String: a Bitmap is sent as image data, and a String
        // becomes the image URL only when non-empty. Any other type fails the cast.
        if (imageUrlOrBitmap instanceof Bitmap) {
            wxParams.imageData = (Bitmap) imageUrlOrBitmap;
        } else { // string
            String url1 = (String) imageUrlOrBitmap;
            if (!TextUtils.isEmpty(url1)) {
                wxParams.imageUrl = url1;
            }
        }

        wxParams.url = url;
        weChatMoments.share(wxParams);
    }
    //分享 微信小程序的图片

    public void loadShareImage(JSONObject config) {
        // optString gives "" for a missing "img" key. Glide loads asynchronously, and the bitmap
        // goes to a MiniProgramShareTarget built with null and the whole config.
        String shareImg = config.optString("img");
        Glide.with(EDJApp.getInstance()).asBitmap().load(shareImg).into(new MiniProgramShareTarget(null,config));
    }

    /**
     * 分享二维码
     */
    public void showQrCodeDialog(String inviteMessage, final ShareDialogListener listener) {
        // The window wraps its content, and the layout's own title stays when inviteMessage is
        // empty. Close only dismisses. SMS and Moments dismiss and then call the listener if one
        // was given.
        Activity mContext = EDJApp.getInstance().getTopActivity();
        if (mContext == null) {
            return;
        }
        final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        Window window = dialog.getWindow();
        int layoutId = R.layout.dialog_share_for_qrcode;
        View inflate = View.inflate(BaseApplication.getGlobalContext(), layoutId, null);
        if (inflate == null) {
            return;
        }
        TextView textView = (TextView) inflate.findViewById(R.id.tv_title);
        View llClose = inflate.findViewById(R.id.ll_close);
        View tvSms = inflate.findViewById(R.id.tv_sms);
        View tvFriendGroup = inflate.findViewById(R.id.tv_friend_group);
        if (!TextUtils.isEmpty(inviteMessage)) {
            textView.setText(inviteMessage);
        }
        llClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onSmsClick();
                }
            }
        });
        tvFriendGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onFriendGroupClick();
                }

            }
        });

        window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        window.setContentView(inflate);
    }

    public void shareWithListener(final String title, final String text, Object imageObject, final String url, final String style, final String mode,
                                  ShareResultListener listener) {
        // Set before the dialog opens, so it receives the result of whichever share button the
        // user taps.
        this.listener = listener;
        showDefaultShareDialog(title, text, imageObject, url, style, mode);
    }

    /**
     * @param title       分享标题
     * @param text        分享正文标题
     * @param imageObject 分享图片，可以是图片的Url，也可以是一个Bitmap
     * @param url         分享中的链接地址
     * @param style       分享样式 1.分享对话框; 2.H5对话框;
     * @param mode        分享模式 pull与push
     */
    public void showShareDialog(String dialogTitle, final String title, final String text, final Object imageObject, final String url, final String style, final String mode, final String orderId, final String activityId, final String activityContainer, final boolean canWriteLog) {

        // The top activity is captured once and used both as the dialog owner and to launch the
        // web view. The title comes from dialogTitle, or from title when dialogTitle is empty.
        // Style "1" replaces that fallback with a fixed text.
        final Activity mContext = EDJApp.getInstance().getTopActivity();
        if (mContext == null) {
            return;
        }
        final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        Window window = dialog.getWindow();
        View inflate = null;
        // Mode picks the layout here and the window size at the end; push is full screen and pull
        // wraps its content.
        if (ShareModes.PULL_MODE.equals(mode)) {
            int layoutId = R.layout.dialog_share_for_pull;
            inflate = View.inflate(BaseApplication.getGlobalContext(), layoutId, null);
        } else if (ShareModes.PUSH_MODE.equals(mode)) {
            int layoutId = R.layout.dialog_share_for_push;
            inflate = View.inflate(BaseApplication.getGlobalContext(), layoutId, null);
        }
        if (inflate == null) {
            return;
        }
        TextView textView = (TextView) inflate.findViewById(R.id.tv_title);
        View llClose = inflate.findViewById(R.id.ll_close);
        View btnOpenUrl = inflate.findViewById(R.id.btn_open_url);
        View llShare = inflate.findViewById(R.id.ll_share);
        View tvWechat = inflate.findViewById(R.id.tv_wechat);
        View tvFriendGroup = inflate.findViewById(R.id.tv_friend_group);

        if (!TextUtils.isEmpty(dialogTitle)) {
            textView.setText(dialogTitle);
        } else {
            textView.setText(title);
        }
        llClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (canWriteLog) {
                    ReportApi.readActivity(orderId, activityContainer, activityId,
                            "1");
                }
            }
        });
        // style must be non-null. "1" wires the WeChat and Moments buttons, "2" shows only the
        // open-link button, and any other value leaves close as the only working control.
        if (style.equals("1")) {
            if (TextUtils.isEmpty(dialogTitle)) {
                textView.setText("分享给好友");
            }
            if (btnOpenUrl != null) {
                btnOpenUrl.setVisibility(View.INVISIBLE);
            }
            llShare.setVisibility(View.VISIBLE);
            tvWechat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    shareToFriend(title, text, imageObject, url);

                    if (canWriteLog) {
                        ReportApi.readActivity(orderId, activityContainer, activityId,
                                "2");
                    }
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("type", "weixin");
                    map.put("sharelink", url);
                    // Read when the button is clicked, not when the dialog is built, so a later
                    // setFromBrowser call changes the event name.
                    if(fromBrowser){
                        cn.obbetor.android.client.f.util.EdjLogger.logEventWithParams("browser.share", map);
                    }else {
                        cn.obbetor.android.client.f.util.EdjLogger.logEventWithParams("invite.share", map);
                    }
                }
            });
            tvFriendGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    shareToMoments(title, text, imageObject, url);
                    if (canWriteLog) {
                        ReportApi.readActivity(orderId, activityContainer, activityId,
                                "3");
                    }
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("type", "friend");
                    map.put("sharelink", url);
                    if(fromBrowser){
                        cn.obbetor.android.client.f.util.EdjLogger.logEventWithParams("browser.share", map);
                    }else {
                        cn.obbetor.android.client.f.util.EdjLogger.logEventWithParams("invite.share", map);
                    }
                }
            });
        } else if (style.equals("2")) {
            // Style "2" hides the share row and offers a button that opens url in the in-app web
            // view, reported as "4".
            llShare.setVisibility(View.INVISIBLE);
            if (btnOpenUrl != null) {
                btnOpenUrl.setVisibility(View.VISIBLE);
                btnOpenUrl.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        EDJBaseWebViewActivity.start(mContext, url, true, true);
                        if (canWriteLog) {
                            ReportApi.readActivity(orderId, activityContainer, activityId,
                                    "4");
                        }
                    }
                });
            }
        }

        if (ShareModes.PULL_MODE.equals(mode)) {
            window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        } else if (ShareModes.PUSH_MODE.equals(mode)) {
            window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        window.setContentView(inflate);

    }

    public void showDefaultShareDialog(final String title, final String text, final Object imageObject, final String url, final String style, final String mode) {
        // Empty ids and canWriteLog false mean no ReportApi call is made from this dialog.
        showShareDialog("", title, text, imageObject, url, style, mode, "", "", "", false);
    }

    /**
     * The listener is called with the platform name and then cleared; the success toast shows
     * whether or not a listener was set.
     */
    private void onShareComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        if (listener != null) {
            listener.onShareSuccess(platform.getName());
            listener = null;
        }
        ToastUtil.showMessage(R.string.share_completed);
    }

    private void onShareError(Platform platform, int i, Throwable throwable) {
        if (listener != null) {
            listener.onShareFailed(platform.getName());
            listener = null;
        }
        // Errors are told apart by the simple class name, so no exception classes are imported.
        // Both WeChat names map to one toast, and any unmatched error shows the WeChat
        // share-failed message.
        String simpleName = throwable.getClass().getSimpleName();
        if ("WechatClientNotExistException".equals(simpleName)
                || "WechatTimelineNotSupportedException".equals(simpleName)) {
            ToastUtil.showMessage(R.string.wechat_client_inavailable);
        } else if ("GooglePlusClientNotExistException".equals(simpleName)) {
            ToastUtil.showMessage(R.string.google_plus_client_inavailable);
        } else if ("QQClientNotExistException".equals(simpleName)) {
            ToastUtil.showMessage(R.string.qq_client_inavailable);
        } else {
            ToastUtil.showMessage(R.string.wechat_share_failed);
        }

    }

    /**
     * Cancellation also clears the listener after notifying it, the same as success and error.
     */
    private void onShareCancel(Platform platform, int i) {
        if (listener != null) {
            listener.onShareCancelled();
            listener = null;
        }
        ToastUtil.showMessage("已取消分享");
    }

    /**
     * Text-only Moments share with no image or link; it reports to the same callbacks and records
     * the same analytics event as shareToMoments.
     */
    public void shareTextToMoments(String title, String content) {
        TCAgent.onEvent(contextRef.get(), "wechat.share.friendgroup");
        Platform weChatMoments = ShareSDK.getPlatform(contextRef.get(), WechatMoments.NAME);
        if (weChatMoments == null) {
            return;
        }
        weChatMoments.setPlatformActionListener(this);
        WechatMoments.ShareParams wxParams = new WechatMoments.ShareParams();
        wxParams.shareType = Platform.SHARE_TEXT;
        wxParams.title = title;
        wxParams.text = content;
        weChatMoments.share(wxParams);
    }

    /**
     * Same parameters and image handling as shareToMoments, but sent to the WeChat friend
     * platform, and it records the "wechat.share.friend" event.
     */
    public void shareToFriend(String title, String content, Object imageUrlOrBitmap, String url) {
        TCAgent.onEvent(contextRef.get(), "wechat.share.friend");
        Platform platformWechat = ShareSDK.getPlatform(contextRef.get(), Wechat.NAME);

        platformWechat.setPlatformActionListener(this);
        Wechat.ShareParams wxParams = new Wechat.ShareParams();
        wxParams.shareType = Platform.SHARE_WEBPAGE;
        wxParams.title = title;
        wxParams.text = content;
        if (imageUrlOrBitmap instanceof Bitmap) {
            wxParams.imageData = (Bitmap) imageUrlOrBitmap;
        } else { // string
            String url1 = (String) imageUrlOrBitmap;
            if (!TextUtils.isEmpty(url1)) {
                wxParams.imageUrl = url1;
            }
        }
        wxParams.url = url;
        platformWechat.share(wxParams);
    }

    public void openSmsApp(JSONObject jsonObject) {
        try {
            // sms_body is percent-encoded before it is appended; optString yields "" when the key
            // is missing, giving an empty body.
            Uri uri = Uri.parse("sms:?body=" + Uri.encode(jsonObject.optString("sms_body")));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Opens the SMS composer with no recipient. A missing top activity or a missing SMS
            // app throws here and is caught below.
            EDJApp.getInstance().getTopActivity().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

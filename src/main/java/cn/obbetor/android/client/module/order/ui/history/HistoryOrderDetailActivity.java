/*
 * Shows the detail of one past order and lets the user rate it, share a reward, open its trace,
 * read fee details or ask for help. onCreate reads the intent flags and builds the views, then
 * parseIntentExtras starts loadOrderDetail with the account token. The response listener turns the
 * "data" JSON into orderDetail and driverInfo and sends message 0. handleMessage then fills the
 * views, calls updateBottomViews and updateRedPacketView, and only then makes the content visible.
 * orderDetail, driverInfo, isComment and the totalCost/driverLate/arriveEarly trio are shared by
 * rendering, click handling and the analytics cost strings.
 */
package cn.obbetor.android.client.module.order.ui.history;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.obbetor.android.base.BaseApplication;
import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.client.AppConfig;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config.UrlConfig;
import cn.obbetor.android.client.config.model.CustomerServiceConfig;
import cn.obbetor.android.client.config2.AppConfigManager;
import cn.obbetor.android.client.config2.RedPacketManager;
import cn.obbetor.android.client.config2.ShareManager;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.d.events.VoidEventTwo;
import cn.obbetor.android.client.adtrack.AnalyticsEvent;
import cn.obbetor.android.client.adtrack.EventUploader;
import cn.obbetor.android.client.adtrack.ViewAction;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.route.home.homeview.RedPacketText;
import cn.obbetor.android.client.route.home.homeview.ShareActivityInfo;
import cn.obbetor.android.client.route.home.homeview.ShareContent;
import cn.obbetor.android.client.route.home.homeview.StatusResult;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.order.submit.HomeDialogManager;
import cn.obbetor.android.client.startup.StartupHelper;
import cn.obbetor.android.client.api.OrderCostApi;
import cn.obbetor.android.client.api.net.JsonRequest;
import cn.obbetor.android.client.api.model.OrderDetail;
import cn.obbetor.android.client.model.beans.OrderDetailBean;
import cn.obbetor.android.client.model.beans.OrderDriverInfo;
import cn.obbetor.android.client.module.order.ui.comment.CommentView;
import cn.obbetor.android.client.module.order.ui.current.OrderTraceActivity;
import cn.obbetor.android.client.module.order.ui.current.OrdersActivity;
import cn.obbetor.android.client.module.share.EDJBaseWebViewActivity;
import cn.obbetor.android.client.module.share.PriceDetailWebViewActivity;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.dialog.DialogManager;
import cn.obbetor.android.client.ui.dialog.ShowingFlagEvent;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.util.ScreenUtil;
import app.art.android.eplus.date.TimeFormatter;
import app.art.android.eplus.ui.util.DensityUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Click targets are routed through the single onClick switch by view id, so a new clickable view
 * needs both a listener set in initViews or showHelpDialog and a matching case.
 */
public class HistoryOrderDetailActivity extends BaseActivity implements View.OnClickListener {

    public TextView orderTimeView;
    private static final int MAX_COMMENT_DAYS = 10;
    private TextView cancelFeeView;
    private TextView endPositionView;
    private TextView incomeView;
    private ImageView jinpaiIconView;
    private TextView distanceView;
    private ShareManager shareHelper;
    private TextView driverNameView;
    private TextView redPacketView;
    private TextView priceView;
    private TextView startPositionView;
    private TextView totalTimeView;
    private TextView waitFeeView;
    private TextView waitTimeView;
    private TextView newCancelReasonView;
    private TextView oldCancelReasonView;
    private TextView oldCancelPersonView;
    private TextView giveRateView;
    private ImageView driverAvatarView;
    /**
     * Held so that a repeated load, for example after onActivityResult, cancels the request still
     * in flight before it starts a new one.
     */
    private JsonRequest orderRequest;
    private OrderDriverInfo driverInfo;
    /**
     * Null until the first response is parsed. Views and click handlers that read it are reachable
     * only after handleMessage case 0 has made the content visible.
     */
    private OrderDetailBean orderDetail;
    private CommentView commentView;
    private View bottomContainer;
    private View contentView;
    private ScrollView scrollView;
    private String orderId;
    /**
     * The raw "data" object of the last response. The fee-detail click passes it as a string to
     * the price detail page.
     */
    private JSONObject responseData;
    private Dialog helpDialog;
    /**
     * Set when the intent carries a non-empty "from" extra. onDestroy then records the dialog time
     * again.
     */
    private Boolean fromPage = false;
    private EdjLogger logger = EdjLogger.forTag("HistoryOrderDetailActivity");
    /**
     * Becomes true when a started screen returns result 901. setResultIfNeeded then passes 901
     * back to this screen's caller.
     */
    private boolean resultChanged;
    private LinearLayout newCancelInfoLayout;
    private LinearLayout orderInfoLayout;
    private LinearLayout oldCancelInfoLayout;
    private RelativeLayout priceInfoLayout;
    /**
     * From the "is_closed" extra. When it is true, updateBottomViews always switches to the
     * cancel-info layout, even without a cancel fee detail.
     */
    private boolean isClosed;
    private String remark;
    private long pageOpenTime;
    /**
     * Copied from fee_detail.total_cost while parsing. Every analytics cost string is built from
     * it: with totalCost 25.5 and neither flag set the string is "25.5", while either driverLate
     * or arriveEarly being true gives "0".
     */
    private double totalCost;
    private boolean driverLate;
    private boolean arriveEarly;
    /**
     * Order source and booking type. Together they pick the cancel-rule page and are passed to the
     * fee-detail page and to back-press analytics.
     */
    private String source;
    private String bookingType;
    private FrameLayout helpTipsContainer;
    /**
     * Kept as fields, but each parse also copies the valid items into lists held by orderDetail.
     */
    private JSONArray settleFeeArray;
    private JSONArray collectionFeeArray;

    /**
     * 是否可评论
     */
    private boolean canComment = true;
    /**
     * Shown in giveRateView when rating is not allowed. It is replaced by the "tip_message" extra
     * whenever "can_comment" is present, even if that extra is absent.
     */
    private String tipMessage = "超过15天不能进行评价";

    /**
     * Reacts to the rating widget. After a score is submitted, isComment is forced to "Y" so
     * updateBottomViews takes the already-rated branch without a reload, and the evaluate reward
     * dialog follows.
     */
    private CommentView.OnCommentListener commentListener = new CommentView.OnCommentListener() {
        @Override
        public void onLevelSubmitted(int score) {
            isComment = "Y";

            // A null cancel fee detail is passed here. If the cancel stage of updateBottomViews
            // still runs, it treats this as having no fee detail.
            updateBottomViews(score, null);

            showEvaluateDialog();
        }

        @Override
        public void onStart() {
            // Scrolls to the bottom so the comment area the user is starting to use stays in view.
            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
        }
    };

    /**
     * "Y" means the order is already rated. It comes from the response's is_comment and is
     * overwritten by commentListener.
     */
    private String isComment;

    /**
     * Shows the post-rating reward dialog only for a logged-in user with a non-empty token. Each
     * callback forwards to a different RedPacketManager display, and all of them use the same
     * "evaluateSuccess" scene key. Without a token, the empty onDismiss runs, so nothing is shown.
     */
    private void showEvaluateDialog() {
        DialogManager manager = DialogManager.getInstance();
        RedPacketManager.RedPacketCallback callback = new RedPacketManager.RedPacketCallback() {

            @Override
            public void onShow() {
                RedPacketManager.getInstance().showManualRedPacket("evaluateSuccess");
            }

            @Override
            public void onCancel() {
                RedPacketManager.getInstance().showBlackGold("evaluateSuccess");
            }

            @Override
            public void onConfirm() {
                RedPacketManager.getInstance().showRedPacket("evaluateSuccess");
            }

            @Override
            public void onClose() {
                RedPacketManager.getInstance().showPushMessage("evaluateSuccess");
            }

            @Override
            public void onRetry() {}

            @Override
            public void onDismiss() {}
        };
        if (!TextUtils.isEmpty(AccountManager.getToken())) {
            RedPacketManager.getInstance().showDialog(false, "evaluateSuccess", manager, callback);
        } else {
           callback.onDismiss();
        }
    }

    /**
     * Hands 901 with an empty Intent to the caller only if a child screen reported a change. Both
     * the back key and the title back button call this before the activity finishes.
     */
    private void setResultIfNeeded() {
        if (resultChanged) {
            final Intent data = new Intent();
            setResult(901, data);
        }
    }

    // 关闭订单列表页，并记录弹框时间
    private void refreshOrderListAndRecordTime() {
        // Runs on every onResume. If an orders list activity is still on the stack it is finished,
        // and the home dialog timestamp is reset.
        Activity activity = EDJApp.getInstance().findActivity(OrdersActivity.class);
        if (activity != null) {
            activity.finish();
        }

        HomeDialogManager.getInstance().setLastShownTime(System.currentTimeMillis());

    }

    /**
     * 查看订单的调度时间轴
     */
    private void openOrderTrace() {

        // Without an order id there is nothing to trace, so the click does nothing.
        if (!TextUtils.isEmpty(orderId)) {
            OrderTraceActivity.start(this, orderId, false);
        }
    }

    private void dismissHelpDialog() {
        if (null != helpDialog) {
            // The dialog object is kept and reused by showHelpDialog, so only hidden here and
            // never cleared.
            helpDialog.cancel();
        }
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentLayout(R.layout.activity_history_orderdetail);
        setTitleText(getString(R.string.order_detail));
        setLeftButtonIcon(R.drawable.btn_title_back);
        // Any non-empty "from" value counts; its content is not read.
        if(!TextUtils.isEmpty(getIntent().getStringExtra("from"))) {
            fromPage = true;
        }
        if(getIntent() != null) {
            isClosed = getIntent().getBooleanExtra("is_closed", false);
            bookingType = getIntent().getStringExtra("bookingType");
        }
        shareHelper = ShareManager.getInstance();
        // The timestamp is also reset in onResume, onDestroy (when fromPage) and on the home
        // click.
        HomeDialogManager.getInstance().setLastShownTime(System.currentTimeMillis());

        // Views must be looked up before the load starts. The response path, handleLoadError and
        // parseIntentExtras' own early finish all touch these fields.
        initViews();
        parseIntentExtras();

        // Start time for the stay-time event sent from onDestroy.
        pageOpenTime = System.currentTimeMillis();
    }


    @Override
    protected void onDestroy() {
        // The help dialog is closed before the window goes away so it does not outlive the
        // activity.
        dismissHelpDialog();
        super.onDestroy();

        if(fromPage) {
            HomeDialogManager.getInstance().setLastShownTime(System.currentTimeMillis());
        }
        long finishTime = System.currentTimeMillis();
        String cost = "";
        // 司机迟到或提前到达时费用记为0
        if(arriveEarly|| driverLate) {
            cost = "" + 0;
        } else {
            cost = "" + totalCost;
        }
        // Stay time is sent in whole seconds by integer division. For example, 125400 ms open
        // gives 125.
        EventUploader.logEventWithSecCur(AnalyticsEvent.OrderHistoryDetail.getCode(), ViewAction.StayTime.getValue(), (finishTime - pageOpenTime) / 1000, cost);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Posts a showing flag of true on the global bus each time the screen leaves the
        // foreground.
        AppConstants.GLOBAL_EVENT_BUS.post(new ShowingFlagEvent(true));
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshOrderListAndRecordTime();

        // A void event is posted on every resume, so listeners fire on the first show and on every
        // return.
        AppConstants.GLOBAL_EVENT_BUS.post(new VoidEventTwo(null));
    }

    private void initViews() {
        // Only looks up views and wires listeners. Text and visibility are filled later in
        // handleMessage case 0.
        scrollView = (ScrollView)findViewById(R.id.sv_container);
        findViewById(R.id.go_back).setOnClickListener(this);
        // 帮助 (btnRight) is handled in onClick, in place of BaseActivity's empty onRightButtonClick.
        rightButton.setOnClickListener(this);

        redPacketView = (TextView)findViewById(R.id.red_packet);
        redPacketView.setOnClickListener(this);
        distanceView = (TextView)findViewById(R.id.distance);
        totalTimeView = (TextView)findViewById(R.id.total_time);
        driverAvatarView = (ImageView)findViewById(R.id.img_driver);
        driverNameView = (TextView)findViewById(R.id.text_driverName);
        jinpaiIconView = (ImageView)findViewById(R.id.iv_driver);
        startPositionView = (TextView)findViewById(R.id.text_startPosition);
        endPositionView = (TextView)findViewById(R.id.text_endPosition);
        incomeView = (TextView)findViewById(R.id.text_income);
        commentView = (CommentView)findViewById(R.id.view_comment);
        giveRateView = (TextView) findViewById(R.id.text_info_giveRate);
        orderTimeView = (TextView) findViewById(R.id.order_time);

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.history_order_trace);

        // 没有数据的情况下，什么都不显示
        contentView = findViewById(R.id.view_container);
        // Hidden until a response has been rendered, so a failed or missing load never shows empty
        // labels.
        contentView.setVisibility(View.GONE);

        linearLayout.setOnClickListener(this);

        // 费用明细
        findViewById(R.id.rl_detail_arrow).setOnClickListener(this);

        // 底部容器
        bottomContainer = findViewById(R.id.view_bottom_container);
        // 新取消详情
        newCancelInfoLayout = (LinearLayout) findViewById(R.id.ll_cancel_info_new);
        // 老版本的取消详情
        oldCancelInfoLayout = (LinearLayout) findViewById(R.id.ll_cancel_info_old);
        // 订单详情
        orderInfoLayout = (LinearLayout) findViewById(R.id.ll_order_info);

        // 费用详情
        priceInfoLayout = (RelativeLayout) findViewById(R.id.rl_price_info);
        // 取消原因
        newCancelReasonView = (TextView) findViewById(R.id.tv_cancel_reason_new);
        // 费用
        priceView = (TextView) findViewById(R.id.tv_price);
        // 等候时间
        waitTimeView = (TextView) findViewById(R.id.tv_wait_time);
        // 等候费
        waitFeeView = (TextView) findViewById(R.id.tv_wait_fee);
        // 取消费
        cancelFeeView = (TextView) findViewById(R.id.tv_cancel_fee);
        // 取消规则
        findViewById(R.id.tv_cancel_role).setOnClickListener(this);

        // 取消人=old
        oldCancelPersonView = (TextView) findViewById(R.id.tv_cancel_person_old);
        // 取消原因=old
        oldCancelReasonView = (TextView) findViewById(R.id.tv_cancel_reason_old);
        commentView.setListener(commentListener);
        // The error view is wired to the shared onClick handler.
        errorView.setOnClickListener(this);
    }

    /**
     * Also called again from onActivityResult, so it re-reads canComment, tipMessage and position
     * and reloads the order from scratch.
     */
    private void parseIntentExtras() {
        try {
            if (getIntent().getExtras() != null) {
                orderId = getIntent().getExtras().getString("order_id");

                // Returned to the caller with result 501 in handleMessage case 10.
                position = getIntent().getExtras().getInt("position");

                // Both values change together only when the caller passed "can_comment". Otherwise
                // canComment stays true and the default tip is kept.
                if (getIntent().getExtras().containsKey("can_comment")) {
                    canComment = getIntent().getExtras().getBoolean("can_comment");
                    tipMessage = getIntent().getExtras().getString("tip_message");
                }
            }

            // A null order id cannot be loaded, so the screen shows a toast and closes. An empty
            // token makes loadOrderDetail return quietly, and the content then stays hidden.
            if (orderId != null) {
                loadOrderDetail(AccountManager.getToken());
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.error_extras), Toast.LENGTH_SHORT).show();
                finish();
            }
        } catch (Exception e) {
            // Kept separate from the block below so a failure here does not skip marking the
            // message as read.
            e.printStackTrace();
        }

        try {
            // A push or inbox message id, when present, is marked read only for a logged-in user
            // whose home module exists.
            String messageId = getIntent().getExtras().getString("messageId");
            if (null != messageId && AccountManager.isLoggedIn() && null != EDJApp.getInstance().getHomeModule()) {
                EDJApp.getInstance().getHomeModule().markMessageRead(messageId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the red-packet button. With bonus info and a top image URL, the image is downloaded
     * and the push share dialog opens only once the bitmap is ready. Every other case goes to
     * fallbackShare.
     */
    private void shareOrShowReward() {
        final RedPacketText rewardInfo = orderDetail.mBonusInfo;

        //PUSH RED PACKAGE
        if (rewardInfo == null) {
            fallbackShare();
        } else {
            //PULL RED PACKAGE
            String redUrl = rewardInfo.imgTopRed;
            // Without a top image URL the plain share is used instead.
            if (TextUtils.isEmpty(redUrl)) {
                fallbackShare();
                return;
            }
            // 下载背景图
            Glide.with(this).asBitmap().load(orderDetail.mBonusInfo.imgTopRed).into(new CustomTarget<Bitmap>() {
                @Override
                public void onLoadStarted(@Nullable Drawable placeholder) {
                    super.onLoadStarted(placeholder);
                    // Hides any loading indicator as soon as the download begins. This method
                    // shows none itself.
                    hideLoading();
                }
                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    // A failed download degrades to the plain share rather than showing nothing.
                    fallbackShare();
                }
                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    hideLoading();

                    // 只有下载成功后，才去分享
                    shareHelper.showPushShareDialog(orderDetail.mBonusInfo, resource, orderDetail.mShareInfo, orderId, "", "", false);

                    HashMap<String, Object> params = new HashMap<String, Object>();
                    // The order id sent with the click event comes from the parsed response, not
                    // from the intent field.
                    params.put("order", orderDetail.order_id);
                    cn.obbetor.android.client.f.util.EdjLogger.logEventWithParams("rewardbutton", params);
                }
            });

        }


    }

    /**
     * The share without bonus info: the share info if there is one, else the share activity. Also
     * used when the bonus image fails to download.
     */
    private void fallbackShare() {
        final ShareContent shareInfo = orderDetail.mShareInfo;
        if (shareInfo != null) {
            String title;
            // Uses the share title when it is non-empty, otherwise a fixed default title. The raw
            // shareTitle is still passed as the second argument even when empty.
            if (!TextUtils.isEmpty(shareInfo.shareTitle)) {
                title = orderDetail.mShareInfo.shareTitle;
            } else {
                title = "推荐一位奖10元，上不封顶";
            }

            shareHelper.showShareDialog(title, shareInfo.shareTitle, shareInfo.shareDesc, shareInfo.shareImg, shareInfo.url, "1", "push", orderId, "", "", false);

            // 邀请好友
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("order", orderDetail.order_id);
            cn.obbetor.android.client.f.util.EdjLogger.logEventWithParams("invitebutton", params);

        } else {
            final ShareActivityInfo activityInfo = orderDetail.shareActivityInfo;

            String title = "";

            // Without share activity info or its gotoUrl, no dialog opens and no event is logged.
            if (activityInfo != null && !TextUtils.isEmpty(activityInfo.gotoUrl)) {

                // The type picks the title: "0" uses the default recommend title, "1" uses the
                // coupon title, and anything else, including the "-1000" parse default, uses an
                // empty one.
                if (!orderDetail.shareActivityInfo.type.equals("0")) {
                    if (orderDetail.shareActivityInfo.type.equals("1")) {
                        title = "快给朋友们发券吧";
                    } else {
                        title = "";
                    }
                } else {
                    title = "推荐一位奖10元，上不封顶";
                }

                shareHelper.showShareDialog(title, activityInfo.title, activityInfo.desc, activityInfo.imgUrl, activityInfo.gotoUrl, "1", "push", orderId, "", "", false);

                // 邀请好友
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("order", orderDetail.order_id);
                cn.obbetor.android.client.f.util.EdjLogger.logEventWithParams("invitebutton", params);
            }
        }
    }

    /**
     * Called only from the network error listener. The offline dialog appears only when no network
     * is available. Loading is hidden either way, and the error view is set to gone.
     */
    private void handleLoadError() {
        boolean isNetworkConnected = ScreenUtil.isNetworkAvailable(this);
        if (!isNetworkConnected) {
            DialogUtils.showNetworkError(this);
        }
        hideLoading();
        errorView.setVisibility(View.GONE);
    }

    /**
     * The argument is the account token. An empty one ends the call before any loading is shown or
     * any request is made.
     */
    private void loadOrderDetail(final String userId) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        showLoading(getString(R.string.default_waiting));
        // Cancelling first makes sure only the newest request can deliver a result.
        if (orderRequest != null) {
            orderRequest.cancel();
        }
        orderRequest = OrderCostApi.fetchOrderHistoryDetail(orderId, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject arg0) {
                try {

                    // A response without "data" makes content null and the next lines throw; the
                    // catch reports it, hides loading and shows the error view.
                    JSONObject content = arg0.optJSONObject("data");
                    responseData = content;

                    // Share data is optional. shareActivityInfo is created only when url is
                    // non-empty, but share_json and client_json are read whenever share_activity
                    // exists.
                    JSONObject shareActivityJson = content.optJSONObject("share_activity");
                    ShareActivityInfo shareActivityInfo = null;
                    RedPacketText bonusInfo = null;
                    ShareContent shareInfo = null;
                    if(shareActivityJson != null) {
                        String title = shareActivityJson.optString("title", "");
                        String url = shareActivityJson.optString("url", "");
                        String imgUrl = shareActivityJson.optString("imgUrl", "");
                        // A missing type becomes "-1000", which later hides the red-packet view
                        // and gives an empty share title.
                        String type = shareActivityJson.optString("type","-1000");
                        String desc = shareActivityJson.optString("desc","");

                        if(!TextUtils.isEmpty(url)) {
                            shareActivityInfo = new ShareActivityInfo(title, url, imgUrl, type, desc);
                        }

                        // case 1 : 新分享信息
                        JSONObject shareInfoJson = shareActivityJson.optJSONObject("share_json");
                        if(shareInfoJson != null) {
                            shareInfo = new ShareContent(shareInfoJson);
                        }

                        // case 2 : 拉红包信息
                        final JSONObject bonusInfoJson = shareActivityJson.optJSONObject("client_json");
                        if(bonusInfoJson != null) {
                            bonusInfo = new RedPacketText(bonusInfoJson);
                        }
                    }

                    StatusResult cancelInfo = null;
                    // The cancel record feeds the cancel reason and cancelling-person labels in
                    // handleMessage.
                    JSONObject cancelInfoJson = content.optJSONObject("cancel_order_json");
                    if(cancelInfoJson != null) {
                        cancelInfo = new StatusResult(cancelInfoJson);
                    }

                    // 取消费用信息
                    OrderDetail cancelFeeDetail = null;
                    // Present only for orders with cancel fees. When present, updateBottomViews
                    // shows the cancel layout even if isClosed is false.
                    JSONObject cancelFeeDetailsJson = content.optJSONObject("cancel_fee_detail");
                    if(cancelFeeDetailsJson != null) {
                        cancelFeeDetail = new OrderDetail();
                        cancelFeeDetail.payStatus = cancelFeeDetailsJson.optInt("pay_status");

                        JSONObject feeDetailJson = cancelFeeDetailsJson.optJSONObject("fee_detail");
                        if(feeDetailJson != null) {
                            OrderDetail.FeeDetail feeDetail = new OrderDetail.FeeDetail();
                            feeDetail.cancelFee = feeDetailJson.optString("cancel_fee");
                            feeDetail.waitFee = feeDetailJson.optString("wait_fee");
                            feeDetail.totalCost = feeDetailJson.optDouble("total_cost");
                            // Also copied to the field so analytics cost strings can use it after
                            // this listener returns.
                            totalCost = feeDetail.totalCost;
                            cancelFeeDetail.feeDetail = feeDetail;
                        } else {
                            // Without fee_detail, the visit is logged without any cost value.
                            EventUploader.logEvent(AnalyticsEvent.OrderHistoryDetail.getCode(), ViewAction.Visit.getValue());
                        }
                        JSONObject serviceDetailJson = cancelFeeDetailsJson.optJSONObject("service_detail");
                        if(serviceDetailJson != null) {
                            OrderDetail.ServiceDetail serviceDetail = new OrderDetail.ServiceDetail();
                            long waitTime = serviceDetailJson.optLong("wait_time");
                            int orderState = serviceDetailJson.optInt("order_state");
                            // 司机迟到
                            boolean isDriverLate = serviceDetailJson.optBoolean("driver_late");
                            // 司机提前到
                            boolean isArriveEarly = serviceDetailJson.optBoolean("arrive_early");
                            driverLate = isDriverLate;
                            arriveEarly = isArriveEarly;
                            String cost = "";
                            // Uses the totalCost just read above. If fee_detail was absent, the
                            // field keeps its earlier value.
                            if(arriveEarly || driverLate) {
                                cost = "" + 0;
                            } else {
                                cost = "" + totalCost;
                            }
                            EventUploader.logEventWithCur(AnalyticsEvent.OrderHistoryDetail.getCode(), ViewAction.Visit.getValue(), cost);
                            serviceDetail.waitTime = waitTime;
                            serviceDetail.orderState = orderState;
                            serviceDetail.driverLate = isDriverLate;
                            serviceDetail.arriveEarly = isArriveEarly;

                            cancelFeeDetail.serviceDetail = serviceDetail;
                        }
                    } else {
                        EventUploader.logEvent(AnalyticsEvent.OrderHistoryDetail.getCode(), ViewAction.Visit.getValue());
                    }

                    // This local shadows the orderId field. The response's id goes into the bean
                    // and the remark key, while the field keeps the id the request was made with.
                    String orderId = content.optString("order_id");

                    String start_time = content.optString("start_time", "");
                    String create_time = content.optString("create_time", "");
                    String serve_time = content.optString("serve_time", "");

                    String income = content.optString("income");
                    double user_money = content.optDouble("user_money", 0);
                    String distance = content.optString("distance");
                    String driver_id = content.optString("driver_id");

                    String location_start = content.optString("location_start", getString(R.string.display_default_address));
                    String location_end = content.optString("location_end", getString(R.string.display_default_address));

                    String remarks = content.optString("female_prepay_mark");
                    if(!TextUtils.isEmpty(remarks)) {
                        // The remark toast appears once per order. For order "123" the key is the
                        // prefix plus "123"; once a value is stored there, later loads skip the
                        // toast. commit writes the value synchronously.
                        remark = AppConstants.ORDER_REMARK_PREFS.getString("SP_ORDER_REMRK_REMARK_" + orderId , "");// 判断备注是否展示过
                        if(TextUtils.isEmpty(remark)) {
                            ToastUtil.showMessage(remarks);
                            AppConstants.ORDER_REMARK_PREFS.edit().putString("SP_ORDER_REMRK_REMARK_" + orderId , remarks).commit();
                        }
                    }

                    double vip = content.optDouble("vip", 0);
                    int price = content.optInt("price", 0);
                    double cash_card_balance = content.optDouble("cash_card_balance", 0);

                    String end_time = content.optString("end_time", "");
                    String waiting_time = content.optString("waiting_time", "");
                    String time_cost = content.optString("time_cost", "");
                    String subsidy_back = content.optString("subsidy_back", "");
                    String kilo_fee = content.optString("kilo_fee", "");
                    String waiting_fee = content.optString("waiting_fee", "");
                    String subsidy = content.optString("subsidy", "");
                    String tip = content.optString("tip", "");
                    source = content.optString("source", "");

                    String castType = content.optString("cast_type", "");
                    String ownerPhone = content.optString("owner_phone", "");
                    String channel = content.optString("channel", "");

                    isComment = content.optString("is_comment");
                    // 评论的星级
                    String level = content.optString("level");
                    boolean is_jinpai = content.optBoolean("is_jinpai");

                    // 优惠信息
                    JSONObject couponDetailJson = content.optJSONObject("coupon_detail");

                    // Always created, so orderDetail never holds a null coupon. A missing
                    // coupon_detail leaves its fields at their defaults.
                    OrderDetailBean.CouponDetail couponDetail = new OrderDetailBean.CouponDetail();
                    if(couponDetailJson != null) {
                        String couponName = couponDetailJson.optString("name", "");
                        int money = couponDetailJson.optInt("money", 0);
                        couponDetail.money = money;
                        couponDetail.name = couponName;
                        logger.debug(couponDetail.toString());
                    }
                    // 费用展示
                    settleFeeArray = content.optJSONArray("settle_fee");
                    collectionFeeArray = content.optJSONArray("collection_fee");
                    List<OrderDetailBean.FeeItem> settleFeeList = new ArrayList<>();
                    List<OrderDetailBean.FeeItem> collectionFeeList = new ArrayList<>();
                    // Only items with both a non-empty key and value are kept. For
                    // [{"key":"a","value":"5"},{"key":"","value":"3"}] the list holds one item. A
                    // non-object element makes getJSONObject throw, which ends in the error view.
                    if(settleFeeArray != null && settleFeeArray.length() > 0) {
                        for(int i = 0; i < settleFeeArray.length(); i++) {
                            JSONObject item = settleFeeArray.getJSONObject(i);
                            if(item != null) {
                                String key = item.optString("key", "");
                                String value = item.optString("value", "");
                                if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                                    OrderDetailBean.FeeItem feeItem = new OrderDetailBean.FeeItem(key, value);
                                    settleFeeList.add(feeItem);
                                }
                            }
                        }
                        logger.debug("settleFeeList =" + settleFeeList);
                    }
                    if(collectionFeeArray != null && collectionFeeArray.length() > 0) {
                        for(int i = 0; i < collectionFeeArray.length(); i++) {
                            JSONObject item = collectionFeeArray.getJSONObject(i);
                            if(item != null) { String key = item.optString("key", "");
                                String value = item.optString("value", "");
                                if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                                    OrderDetailBean.FeeItem feeItem = new OrderDetailBean.FeeItem(key, value);
                                    collectionFeeList.add(feeItem);
                                }
                            }
                        }
                        logger.debug("collectionFeeList =" + collectionFeeList);
                    }

                    // Built only after every field above is read, so a throw earlier leaves
                    // orderDetail at its previous value.
                    orderDetail = new OrderDetailBean(orderId, start_time, create_time, serve_time, income, distance, driver_id, location_start, location_end, vip, couponDetail, isComment, level, is_jinpai, user_money, price, cash_card_balance,
                            end_time, waiting_time, time_cost, subsidy, subsidy_back, kilo_fee, waiting_fee, tip, source, channel, castType, ownerPhone, shareActivityInfo,
                            collectionFeeList,
                            settleFeeList,
                            bonusInfo, shareInfo, cancelInfo, cancelFeeDetail);

                    // The driver object is required. If it is missing, the next line throws, and
                    // the catch shows the error view instead of rendering.
                    JSONObject result = content.optJSONObject("driver");
                    String driver_id_string = result.optString("driver_id");
                    String name = result.optString("name");
                    String year = result.optString("year");
                    String state = result.optString("state");
                    String domicile = result.optString("domicile");
                    String new_level = result.optString("new_level");
                    String recommand = result.optString("recommand");
                    String recommand_begin_time = result.optString("recommand_begin_time");
                    String recommand_end_time = result.optString("recommand_end_time");
                    String goback = result.optString("goback");
                    String service_times = result.optString("service_times");
                    String distance_driver = result.optString("distance");
                    double longitude = result.optDouble("longitude");
                    double latitude = result.optDouble("latitude");
                    String picture_small = result.optString("picture_small");
                    String phone = result.optString("phone");
                    String idCard = result.optString("idCard");


                    driverInfo = new OrderDriverInfo(driver_id_string, name, year,
                            state, domicile, new_level,
                            recommand, recommand_begin_time, recommand_end_time,
                            goback, service_times, distance_driver,
                            longitude, latitude, picture_small, phone, idCard);

                    // 渲染界面
                    handler.sendEmptyMessage(0);
                } catch (Exception e) {
                    // Any parse failure is logged, loading is hidden and the error view is shown,
                    // while the content view stays hidden.
                    ScreenUtil.logException(e);
                    hideLoading();
                    errorView.setVisibility(View.VISIBLE);
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                handleLoadError();
                // The network error text is shown as a toast after the shared error handling.
                ToastUtil.showMessage(volleyError.getLocalizedMessage());
            }
        });
    }

    /**
     * @param score      订单评价分数
     * @param cancelFeeDetail
     */
    private void updateBottomViews(float score, OrderDetail cancelFeeDetail) {

        if ("Y".equals(isComment)) {
            // 已经评价
            commentView.setVisibility(View.VISIBLE);
            commentView.showRated(score);
            bottomContainer.setVisibility(View.VISIBLE);
        } else {
            // When rating is not allowed, the tip and the bottom container are shown and the
            // comment widget is hidden.
            if (!canComment) {
                // 不能评价，展示提示
                giveRateView.setText(tipMessage);
                giveRateView.setVisibility(View.VISIBLE);
                commentView.setVisibility(View.GONE);
                bottomContainer.setVisibility(View.VISIBLE);
            } else {
                // 可以评价
                commentView.setVisibility(View.VISIBLE);
                // Needs both beans loaded, since the rating is submitted for this order and
                // driver.
                commentView.setOrderInfo(orderDetail.order_id, driverInfo.driver_id);
                bottomContainer.setVisibility(View.GONE);
            }
        }

        // This stage overrides the comment stage: the bottom container, tip and comment widget are
        // hidden whatever was chosen above.
        if(isClosed ||orderDetail.cancelFeeDetail != null ) {
            // 关闭订单，显示新收费明细界面
            newCancelInfoLayout.setVisibility(View.VISIBLE);
            orderInfoLayout.setVisibility(View.GONE);
            bottomContainer.setVisibility(View.GONE);

            giveRateView.setVisibility(View.GONE);
            commentView.setVisibility(View.GONE);

            findViewById(R.id.view_separator_bg).setVisibility(View.GONE);

            // 新收费明细 关闭订单界面
           CustomerServiceConfig serviceConfig = (CustomerServiceConfig) AppConfigManager.getInstance().getCached(CustomerServiceConfig.class);

            // With the cancel-fee switch on and a non-active user, the price layout is shown. With
            // the switch off, the old layout is shown unless totalCost is above 0; for example,
            // totalCost 0 gives the old layout and 12.0 gives the price layout. An active user
            // always ends on the old layout.
            if (serviceConfig.isCancelFeeEnabled() && !AccountManager.isActiveUser()) {
                priceInfoLayout.setVisibility(View.VISIBLE);
            } else {

                // 老版本的订单取消详情
                if (!serviceConfig.isCancelFeeEnabled()) {

                    if(cancelFeeDetail != null && cancelFeeDetail.feeDetail != null) {
                        if(cancelFeeDetail.feeDetail.totalCost > 0 ) {
                            priceInfoLayout.setVisibility(View.VISIBLE);
                        } else {
                            priceInfoLayout.setVisibility(View.GONE);
                            oldCancelInfoLayout.setVisibility(View.VISIBLE);
                            newCancelInfoLayout.setVisibility(View.GONE);
                        }
                    } else {
                        oldCancelInfoLayout.setVisibility(View.VISIBLE);
                        newCancelInfoLayout.setVisibility(View.GONE);
                    }

                }
                // Runs after the branch above, so for active users it wins over any price layout
                // chosen there.
                if (AccountManager.isActiveUser()) {
                    oldCancelInfoLayout.setVisibility(View.VISIBLE);
                    newCancelInfoLayout.setVisibility(View.GONE);
                    priceInfoLayout.setVisibility(View.GONE);
                }

            }
        }
    }

    /**
     * Read from the extras and returned to the caller with result 501 in handleMessage case 10.
     */
    private int position;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The result is set on key down, before super handles the back key and finishes, so the
        // caller sees 901 when a change occurred.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            setResultIfNeeded();
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads when a child reports 901 or when request 1001 returns with any result. Only 901
        // marks the result as changed.
        if (resultCode == 901 || requestCode == 1001) {
            parseIntentExtras();
        }
        if(resultCode == 901) {
            resultChanged = true;
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        String cost = "";
        if(arriveEarly|| driverLate) {
            cost = "" + 0;
        } else {
            cost = "" + totalCost;
        }
        // Logs the back click with source and booking type, plus the same cost rule as the other
        // events.
        EventUploader.logEventWithCur(source, bookingType, AnalyticsEvent.OrderHistoryDetailBack.getCode(), ViewAction.Click.getValue(), cost);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_back:
                EventUploader.logEvent(AnalyticsEvent.OrderDetailHome.getCode(), ViewAction.Click.getValue());
                // Opens the home screen. This activity is not finished here.
                EDJApp.startHomeActivity(HistoryOrderDetailActivity.this);
                HomeDialogManager.getInstance().setLastShownTime(System.currentTimeMillis());
                break;
            case R.id.history_order_trace: // 查看订单的行程详情
            {
                String cost = "";
                if(arriveEarly|| driverLate) {
                    cost = "" + 0;
                } else {
                    cost = "" + totalCost;
                }
                // Uses the source and channel from the parsed order, while the back-press event
                // uses the source and bookingType fields.
                EventUploader.logEventWithCur(orderDetail.source, orderDetail.channel, AnalyticsEvent.OrderHistoryDetailTrace.getCode(), ViewAction.Click.getValue(), cost);
                openOrderTrace();
                break;
            }

            case R.id.btnRight: {
                showHelpDialog(); // 帮助
            }
            break;
            // 处理右上角的帮助
            case R.id.ll_complain:
                EventUploader.logEvent(AnalyticsEvent.HelpTipComplain.getCode(), ViewAction.Click.getValue());
                dismissHelpDialog();
                // The help dialog is closed before the complaint web page opens for this order.
                EDJBaseWebViewActivity.start(this, UrlConfig.getComplainSingleUrl(orderDetail.order_id, null), false, false);
                break;
            case R.id.ll_hotline:
                EventUploader.logEvent(AnalyticsEvent.HelpTipContact.getCode(), ViewAction.Click.getValue());
                dismissHelpDialog();
                StartupHelper.init(this);
                break;
            case R.id.red_packet: // 新分享红包
                shareOrShowReward();
                break;
            case R.id.rl_detail_arrow: // 费用明细
                EventUploader.logEvent(AnalyticsEvent.HistoryFeeDetail.getCode(), ViewAction.Click.getValue());
                // The raw response JSON is passed so the price page can show this order's fees.
                // The final 3 is passed to the page as given.
                PriceDetailWebViewActivity.startPriceDetailWithChannel(EDJApp.getInstance().getTopActivity(), "费用明细", "", UrlConfig.getEstimatedPriceDetailUrl(), source, bookingType, responseData.toString(),3);
                break;
            case R.id.tv_cancel_role: // 取消规则
                EventUploader.logEvent(AnalyticsEvent.OrderHistoryDetailCancelRole.getCode(), ViewAction.Click.getValue());
                // Only source "170" combined with an appointment booking type opens the first rule
                // page. Every other order opens the coupon cancel rules.
                if(source.equals("170") && OrderType.Appointment.getCode().equals(bookingType)) {
                    EDJBaseWebViewActivity.start(this, UrlConfig.getChauffeuseCancelRuleUrl(), true, false);
                } else {
                    EDJBaseWebViewActivity.start(this, UrlConfig.getCouponCancelRulesUrl(), true, false);
                }
                break;

        }

    }

    /**
     * 显示帮助提示弹框
     */
    private void showHelpDialog() {


        // 帮助埋点
        if(orderDetail != null) {
            String cost = "";
            if(arriveEarly|| driverLate) {
                cost = "" + 0;
            } else {
                cost = "" + totalCost;
            }
            EventUploader.logEventWithCur(orderDetail.source, orderDetail.channel, AnalyticsEvent.OrderHistoryDetailHelp.getCode(), ViewAction.Click.getValue(), cost);
        }

        if(helpDialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.layout_order_detail_help_tip, null);
            helpTipsContainer = (FrameLayout) view.findViewById(R.id.ll_help_tips_container);
            LinearLayout complainLayout = (LinearLayout) view.findViewById(R.id.ll_complain);
            LinearLayout hotLineLayout = (LinearLayout) view.findViewById(R.id.ll_hotline);
            complainLayout.setOnClickListener(HistoryOrderDetailActivity.this);
            hotLineLayout.setOnClickListener(HistoryOrderDetailActivity.this);

            // Subclassed only to log when the system back key closes the help dialog.
            helpDialog = new Dialog(HistoryOrderDetailActivity.this, R.style.style_transparent_dialog) {
                @Override
                public void onBackPressed() {
                    super.onBackPressed();
                    EventUploader.logEvent(AnalyticsEvent.BackCloseHelpTip.getCode(), ViewAction.Click.getValue());
                }
            };

            helpDialog.setContentView(view);
            if (helpDialog.getWindow() != null) {
                // Full-screen size lets a tap on the blank area reach the root view's click
                // listener.
                helpDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }

            helpDialog.setCancelable(true);
            // A tap on the blank area fades the tip container out over 400 ms and cancels the
            // dialog only when the animation ends.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 点击空白关闭
                    EventUploader.logEvent(AnalyticsEvent.OrderHistoryDetailCloseHelpTip.getCode(), ViewAction.Click.getValue());

                    Animation animation = AnimationUtils.loadAnimation(HistoryOrderDetailActivity.this, R.anim.pop_alpha_out);
                    animation.setDuration(400);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }
                        @Override
                        public void onAnimationEnd(Animation animation) {

                            dismissHelpDialog();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    // Clears any running fade-in first so the fade-out starts from the current
                    // state.
                    helpTipsContainer.clearAnimation();
                    helpTipsContainer.startAnimation(animation);

                }
            });
        }
        EventUploader.logEvent(AnalyticsEvent.OrderHistoryDetailHelpTip.getCode(), ViewAction.Visit.getValue());
        helpDialog.show();
        // Hidden first so the delayed fade-in below starts from an invisible container.
        helpTipsContainer.setVisibility(View.GONE);
        // 整个帮助提示框执行动画
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                helpTipsContainer.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(HistoryOrderDetailActivity.this, R.anim.pop_alpha_in);
                animation.setDuration(400);
                helpTipsContainer.startAnimation(animation);
            }
        }, 200);

    }

    @Override
    protected void handleMessage(Message msg) {
        hideLoading();
        switch (msg.what) {
            case 1:
                AppConfig.currentCityId = "";
                EDJApp.getInstance().getMainModule().clearOrders();
                finish();
                break;
            case -1:
                ToastUtil.showMessage(R.string.network_connection_failure);
                break;
            case 10:
                Intent data = new Intent();
                data.putExtra("position", position);
                setResult(501, data);
                finish();
                break;
            case 0:
                // 收益小于0时隐藏
                try {
                    // A negative income hides the label. A value that fails to parse throws and
                    // ends the try below early.
                    if(ScreenUtil.parseDouble(orderDetail.income) >=0) {
                        incomeView.setText(orderDetail.getDisplayIncome());
                        incomeView.setVisibility(View.VISIBLE);
                    } else {
                        incomeView.setVisibility(View.GONE);
                    }

                    driverNameView.setText(driverInfo.name);

                    if(orderDetail.is_jinpai){
                        jinpaiIconView.setVisibility(View.VISIBLE);
                    }else{
                        jinpaiIconView.setVisibility(View.GONE);
                    }

                    // 订单时间
                    orderTimeView.setText(TimeFormatter.toMinuteFormat(orderDetail.create_time + "000"));
                    startPositionView.setText(orderDetail.location_start);
                    endPositionView.setText(orderDetail.location_end);

                    // 取消详情展示
                    if(orderDetail.mCancelInfo != null) {
                        String cancelPerson = "";
                        String cancelReason = orderDetail.mCancelInfo.reason;
                        cancelPerson = orderDetail.mCancelInfo.status;
                        if(!TextUtils.isEmpty(cancelReason)) {

                            // One trailing semicolon is removed, so "a;b;" is shown as "a;b".
                            if(cancelReason.endsWith(";")) {
                                cancelReason = cancelReason.substring(0, cancelReason.length()-1);
                            }
                            newCancelReasonView.setText("取消原因：" + cancelReason);

                            oldCancelPersonView.setText(cancelPerson);
                            oldCancelReasonView.setText(cancelReason);
                        } else {
                            // 取消原因为空时显示默认文案
                            newCancelReasonView.setText("暂时不需要代驾了");
                        }

                    }

                    // 新费用明细
                    OrderDetail feeDetailInfo = orderDetail.cancelFeeDetail;
                    // The new fee block is filled only when the fee part and the service part are
                    // both present.
                    if(feeDetailInfo != null && feeDetailInfo.feeDetail != null && feeDetailInfo.serviceDetail != null) {

                        // When the driver was late or arrived early, all amounts show as zero, but
                        // the real wait time is still shown.
                        boolean isBargain = feeDetailInfo.serviceDetail.isDriverLate() || feeDetailInfo.serviceDetail.isArriveEarly() ;

                        priceView.setText(isBargain ?  "0" : ("" + feeDetailInfo.feeDetail.totalCost));

                        waitFeeView.setText(isBargain ? "0元" : String.format(Locale.getDefault(), "%s元", feeDetailInfo.feeDetail.waitFee));
                        cancelFeeView.setText(isBargain ? "0元" : String.format(Locale.getDefault(), "%s元", feeDetailInfo.feeDetail.cancelFee));
                        // waitTime is in seconds and is cut to whole minutes, so 150 shows as 2.
                        waitTimeView.setText(String.format(Locale.getDefault(), "等候时间 %d分钟", feeDetailInfo.serviceDetail.waitTime / 60));

                    }

                    // The help button text appears only when a driver is attached to the order.
                    if (!TextUtils.isEmpty(driverInfo.driver_id)) {
                        setRightButtonText("帮助");
                    }
                    distanceView.setText(orderDetail.distance + getString(R.string.kilometre_text));
                    totalTimeView.setText(TimeFormatter.formatDuration(orderDetail.start_time, orderDetail.end_time) + getString(R.string.minute_text));
                    float score = 0;
                    if (!TextUtils.isEmpty(orderDetail.level)) {
                        // A missing level leaves the score at 0, which the rated view then
                        // receives.
                        score = ScreenUtil.parseFloat(orderDetail.level);
                    }

                    updateBottomViews(score, feeDetailInfo);

                } catch (Exception e) {
                    // A render failure is only printed. The avatar, red-packet row and content
                    // visibility below still run.
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(driverInfo.picture_small)) {
                    // The avatar is requested at 34 dp in pixels and cropped to a circle, with the
                    // default photo used while loading and on error.
                    int size = DensityUtils.dpToPx(EDJApp.getInstance(), 34.0F);
                    Glide.with(BaseApplication.getGlobalContext())
                            .load(driverInfo.picture_small)
                            .placeholder(R.drawable.driver_default_photo)
                            .error(R.drawable.driver_default_photo)
                            .transform(new CircleCrop())
                            .override(size, size)
                            .into(driverAvatarView);
                }

                // 分享,渲染红包栏
                updateRedPacketView();

                // The content becomes visible last, once every label above has been set.
                contentView.setVisibility(View.VISIBLE);

                break;
        }
    }

    /**
     * The share button is shown only when share activity info exists together with either share
     * info or bonus info. Type "0" gives the invite label and icon, "1" gives the red-packet label
     * and icon, and any other type hides the button.
     */
    private void updateRedPacketView() {
        if(orderDetail.shareActivityInfo != null && (orderDetail.mShareInfo != null || orderDetail.mBonusInfo != null)) {

            switch (orderDetail.shareActivityInfo.type) {
                case "0":
                    redPacketView.setText(getString(R.string.get_friend));
                    Drawable iconPush = this.getResources().getDrawable(R.drawable.invite);
                    // setCompoundDrawables uses the drawable's own bounds, so they are set to its
                    // intrinsic minimum size first.
                    iconPush.setBounds(0, 0, iconPush.getMinimumWidth(), iconPush.getMinimumHeight());
                    redPacketView.setCompoundDrawables(null, iconPush, null, null);
                    break;
                case "1":
                    Drawable icon = this.getResources().getDrawable(R.drawable.hongbao);
                    icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                    redPacketView.setCompoundDrawables(null, icon, null, null);
                    redPacketView.setText(getString(R.string.fa_hong_bao));
                    break;
                default:
                    redPacketView.setVisibility(View.GONE);
                    break;
            }
        } else {
            // 从后台返回的数据中，如果没有那些字段 数据判断，则直接隐藏
            redPacketView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onBackButtonClick() {
        // 司机迟到或提前到达时费用记为0
        String cost = "";
        if(arriveEarly|| driverLate) {
            cost = "" + 0;
        } else {
            cost = "" + totalCost;
        }
        EventUploader.logEventWithCur(AnalyticsEvent.OrderHistoryDetailFinish.getCode(), ViewAction.Click.getValue(), cost);
        setResultIfNeeded();
        finish();
    }

}

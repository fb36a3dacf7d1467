package cn.obbetor.android.client.module.order.ui.driver;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.order.event.ObjectNotifyEvent;
import cn.obbetor.android.client.module.account.event.AccountDataEvent;

/**
 * Home title bar. Registers on the event bus in its constructor and updates the avatar on account
 * events.
 */
public class HomeTitleView extends LinearLayout implements View.OnClickListener {

    private HomeTitleClickListener listener;

    protected View leftButtonLayout;
    protected View rightButton;
    protected View messageButton;
    protected ImageView leftButton;
    protected ImageView unreadBadge;
    /**
     * 首页右边按钮的FrameLayout
     **/
    protected FrameLayout rightButtonFrame;
    protected View currentRightView;
    protected View extraView;
    private Context context;

    public HomeTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registered in the constructor; unregistered when detached and registered again when
        // reattached.
        AppConstants.GLOBAL_EVENT_BUS.registerWhileAttached(this);
        this.context = context;
        initViews();
    }

    private void resetRightButton() {
        currentRightView.setVisibility(View.GONE);
        refreshAvatar();
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.view_home_title, this);
        leftButtonLayout = findViewById(R.id.fl_btn_left);
        leftButton = (ImageView) findViewById(R.id.btn_left);
        rightButton = findViewById(R.id.btn_right);
        rightButtonFrame = (FrameLayout) findViewById(R.id.fl_btn_right1);
        messageButton = findViewById(R.id.btn_mess);
        unreadBadge = (ImageView) findViewById(R.id.tv_unread_num);

        // Every later show or hide of the right button goes through this alias.
        currentRightView = rightButton;

        leftButtonLayout.setOnClickListener(this);
        messageButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        resetRightButton();
    }

    public void refreshAvatar() {
        if (AccountManager.isLoggedIn()) {
            // The woman icon appears only with a non-null user that reports female. Any other
            // logged-in case gets the man icon.
            if (AccountManager.getUserInfo() != null && AccountManager.getUserInfo().isFemale()) {
                leftButton.setImageResource(R.drawable.nav_icon_personal_woman);
            } else {
                leftButton.setImageResource(R.drawable.nav_icon_personal_man);
            }
        } else {
            leftButton.setImageResource(R.drawable.nav_icon_personal_default);
        }
    }

    public void setListener(HomeTitleClickListener listener) {
        this.listener = listener;
    }

    public boolean isVisibleTitle() {
        return this.getVisibility() == View.VISIBLE;
    }

    public void showAdLoading() {
        rightButtonFrame.setVisibility(View.VISIBLE);
    }

    public void showAdGuide() {
        currentRightView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_btn_left:
                if (listener != null) {
                    listener.onLeftClick();
                }
                break;
            case R.id.btn_right:
                if (listener != null) {
                    listener.onRightClick();
                }
                break;
            // The message button is given a listener, but clicking it does nothing.
            case R.id.btn_mess:
                break;
            default:
                break;
        }

    }

    public interface HomeTitleClickListener {
        public void onLeftClick();

        public void onRightClick();
    }

    // 事件处理

    @Event(runOn = ThreadType.MAIN)
    public void onUserChanged(AccountDataEvent event) {
        refreshAvatar();
    }

    @Event(runOn = ThreadType.MAIN)
    public void onGenderChanged(ObjectNotifyEvent event) {
        // Here gender 1 means the man icon, and any other value means the woman icon. This differs
        // from refreshAvatar's isFemale check.
        if (AccountManager.getAccountInfo() != null) {
            if (AccountManager.getAccountInfo().gender == 1) {
                leftButton.setImageResource(R.drawable.nav_icon_personal_man);
            } else {
                leftButton.setImageResource(R.drawable.nav_icon_personal_woman);
            }
        }
    }

    public void setUnreadCount(int count) {
        // Only the badge's visibility changes. Zero and negative counts hide it.
        if (count > 0) {
            unreadBadge.setVisibility(View.VISIBLE);
        } else {
            unreadBadge.setVisibility(GONE);
        }
    }

    public void hideRightButton() {
        currentRightView.setVisibility(View.GONE);
    }
}

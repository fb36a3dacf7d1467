/*
 * Hosts an online customer-service chat ("在线客服") in an XMWebView from a third-party library.
 * onCreate sets the layout and then calls setupViews. setupViews wires the title bar so that back
 * finishes the activity, while the close button and progress bar stay hidden. It then configures
 * the web view and loads the chat interface with the logged-in user's id and display name. If
 * initialisation fails, a toast is shown. Finally the view is passed to the base class through
 * setWebView.
 */
package cn.obbetor.android.client.module.share;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.module.account.data.UserAccount;

import com.torvovio.fast.hollyucjar.XMWebView;
import com.torvovio.fast.hollyucjar.XMWebViewActivity;

import java.util.HashMap;
import java.util.Map;

public class HollyChatActivity extends XMWebViewActivity {

    private TextView titleView;
    private View     backButton;
    private View     closeButton;
    private ProgressBar loadingProgress;
    private XMWebView   webView2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupViews, because every findViewById there looks up
        // views in it.
        setContentView(R.layout.layout_hollychat);

        setupViews();


    }

    private void setupViews() {

        titleView = (TextView) findViewById(R.id.title);
        backButton = findViewById(R.id.btn_back);
        closeButton  = findViewById(R.id.btn_close);
        loadingProgress = (ProgressBar) findViewById(R.id.web_loadingProgress);

        titleView.setText("在线客服");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        closeButton.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.GONE);

        webView2 = (XMWebView) findViewById(R.id.webview);
        // Starts the page at 100% scale.
        webView2.setInitialScale(100);
        webView2.setHorizontalScrollBarEnabled(false);//水平不显示小方块
        webView2.setVerticalScrollBarEnabled(false); //垂直不显示小方块

        Map<String, String> params = new HashMap<>();
        // With no logged-in account the map stays empty, and the chat loads without visitorId or
        // nickName.
        UserAccount account = AccountManager.getUserInfo();
        if(account != null) {
            params.put("visitorId", account.userId);
            // Falls back to the phone number when the name is empty.
            params.put("nickName", TextUtils.isEmpty(account.name)?account.phone:account.name);
        }
        // Runs only when the library reports a failed load. It shows a toast and leaves the screen
        // open.
        XMWebView.FailureCallback failureCallback = new XMWebView.FailureCallback() {
            @Override
            public void onFailure() {
                ToastUtil.showMessage("初始化失败，请退出重试！");
            }
        };
        webView2.loadInterface("HOLLY_ACCOUNT_ID_PLACEHOLDER", "HOLLY_CHANNEL_KEY_PLACEHOLDER", params, failureCallback);
        setWebView(webView2);
    }



}

/*
 * Shows a red-packet screen from push data in the "notify" extra. It has buttons to share to
 * WeChat Moments or to a friend, and a close button. The layout and view fields are named by the
 * ViewMapping annotations and applied through ViewMapUtil.map. The background image and title come
 * from the bonus info when it is present. Each share click decides at click time between the
 * push's ShareContent and its separate wx_ fields.
 */
package cn.obbetor.android.client.module.share;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config2.ShareManager;
import cn.obbetor.android.client.model.beans.PushData;
import cn.obbetor.android.client.route.home.homeview.RedPacketText;
import cn.obbetor.android.client.route.home.homeview.ShareContent;

import com.bumptech.glide.Glide;

@ViewMapping(R.layout.activity_bonus)
public class PushBonusActivity extends Activity {

    @ViewMapping(R.id.ll_close)
    private ImageView closeView;

    @ViewMapping(R.id.tv_friend_group)
    private LinearLayout monentsShare;

    @ViewMapping(R.id.tv_title)
    private TextView titleView;

    @ViewMapping(R.id.tv_wechat)
    private LinearLayout wechatView;

    @ViewMapping(R.id.backImg)
    private ImageView backImgView;

    /**
     * The wx_ fields and url stay null when the intent has no PushData. Sharing then passes nulls
     * to ShareManager.
     */
    private ShareManager shareHelper;
    private String wx_title;
    private String wx_summary;
    private String wx_thumb_url;
    private String url;

    private ShareContent mShareInfo;

    private RedPacketText bonusInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ViewMapUtil.map(this));

        shareHelper = ShareManager.getInstance();

        // A missing or non-PushData extra leaves dest null. The screen still opens, with no image
        // or title set.
        PushData dest = (PushData) getIntent().getSerializableExtra("notify");
        if (dest != null) {
            bonusInfo = dest.mBonusInfo;
            mShareInfo = dest.mShareInfo;
            wx_title = dest.wx_title;
            wx_summary = dest.wx_summary;
            wx_thumb_url = dest.wx_thumb_url;
            url = dest.url;
        }

        // The top image is loaded only when the bonus info has a non-empty image url. Otherwise
        // the layout's own background stays.
        if (bonusInfo != null && !TextUtils.isEmpty(bonusInfo.imgTopRed)) {
            Glide.with(this).load(bonusInfo.imgTopRed).into(backImgView);
        }

        // When dest is null, the title is left unset.
        if (bonusInfo != null && !TextUtils.isEmpty(bonusInfo.textRedDec)) {
            // Reading through dest is safe here, because bonusInfo is only ever set from dest, so
            // a non-null bonusInfo means dest is non-null.
            titleView.setText(dest.mBonusInfo.textRedDec);
        }
        else if (dest != null) {
            // Falls back to the push content when the bonus info or its description is missing.
            titleView.setText(dest.content);
        }

        monentsShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Prefers the ShareContent fields. The wx_ fields are used only when the push
                // carried no ShareContent.
                if (mShareInfo == null) {
                    shareHelper.shareToMoments(wx_title, wx_summary, wx_thumb_url, url);
                }
                else {
                    shareHelper.shareToMoments(mShareInfo.shareTitle, mShareInfo.shareDesc, mShareInfo.shareImg, mShareInfo.url);
                }
            }
        });

        wechatView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (mShareInfo == null) {
                    shareHelper.shareToFriend(wx_title, wx_summary, wx_thumb_url, url);
                }
                else {
                    shareHelper.shareToFriend(mShareInfo.shareTitle, mShareInfo.shareDesc, mShareInfo.shareImg, mShareInfo.url);
                }
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

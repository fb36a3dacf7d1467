/*
 * Shows a share prompt built from the PushData in the "notify" extra, with buttons for WeChat
 * Moments, a friend and close. It works like PushBonusActivity but has no image or bonus info. The
 * title is the ShareContent title when one is present, otherwise the push's wx_summary. Each share
 * click decides between the ShareContent fields and the wx_ fields.
 */
package cn.obbetor.android.client.module.share;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config2.ShareManager;
import cn.obbetor.android.client.model.beans.PushData;
import cn.obbetor.android.client.route.home.homeview.ShareContent;

@ViewMapping(R.layout.activity_push_share)
public class PushShareActivity extends Activity {

	@ViewMapping(R.id.ll_close)
	private LinearLayout closeView;

	@ViewMapping(R.id.tv_friend_group)
	private TextView monentsShare;

	@ViewMapping(R.id.tv_title)
	private TextView titleView;

	@ViewMapping(R.id.tv_wechat)
	private TextView wechatView;

	private ShareContent mShareInfo;

	private ShareManager shareHelper;

	private String wx_title;
	private String wx_summary;
	private String wx_thumb_url;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ViewMapUtil.map(this));

		shareHelper = ShareManager.getInstance();

		// A missing extra leaves every field null. The title is then set to null, and shares pass
		// nulls to ShareManager.
		PushData dest = (PushData) getIntent()
				.getSerializableExtra("notify");
		if (dest != null) {
			mShareInfo = dest.mShareInfo;
			wx_title = dest.wx_title;
			wx_summary = dest.wx_summary;
			wx_thumb_url = dest.wx_thumb_url;
			url = dest.url;
		}
		// With no ShareContent, the summary serves as the title, since no separate wx_ title is
		// shown.
		if(mShareInfo==null){
			titleView.setText(wx_summary);
		}else{
			titleView.setText(mShareInfo.shareTitle);
		}
		
		monentsShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The choice is made when the button is clicked. ShareContent wins whenever the
				// push supplied it.
				if(mShareInfo==null){
					shareHelper.shareToMoments(wx_title, wx_summary,
							wx_thumb_url, url);
				}else{
					shareHelper.shareToMoments(mShareInfo.shareTitle,
							mShareInfo.shareDesc, mShareInfo.shareImg,
							mShareInfo.url);
				}
			}
		});

		wechatView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(mShareInfo==null){
					shareHelper.shareToFriend(wx_title, wx_summary,
							wx_thumb_url, url);
				}else{
					shareHelper.shareToFriend(mShareInfo.shareTitle,
							mShareInfo.shareDesc, mShareInfo.shareImg,
							mShareInfo.url);
				}
			}
		});
		// Close only finishes the activity and shares nothing.
		closeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}

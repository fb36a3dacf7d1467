/*
 * Shows two QR code images in a swipeable pager with two tabs above it, and offers sharing through
 * a dialog opened by the title bar's right button. Tab clicks move the pager, and page changes
 * update the tabs' selection and the indicator offset. Both rely on the pages being added in tab
 * order: the share_qrcode_app image at index 0 and the share_qrcode_wx image at 1. Sharing goes
 * through the ShareManager singleton, which reports results back to this activity as its listener.
 */
package cn.obbetor.android.client.module.share;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.art.android.eplus.ui.util.DensityUtils;

import cn.obbetor.android.base.statistics.StatisticsHelper;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config2.AppInfoPrefs;
import cn.obbetor.android.client.config2.ShareManager;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.view.AccountItemView;
import cn.obbetor.android.client.ui.view.QrCodeView;
import cn.obbetor.android.client.ui.view.ScrollerTabView;
import cn.obbetor.android.client.ui.widgets.ButtonDialog;
import cn.obbetor.android.client.util.DialogUtils;

import java.util.ArrayList;

public class ShareActivity extends BaseActivity implements View.OnClickListener, ShareManager.ShareResultListener {

    /**
     * Holds the two page views for the adapter; the pager adds and removes these same instances
     * and never recreates them.
     */
    private ArrayList<View> pageViews = new ArrayList<View>();
    private ViewPager viewPager;
    private ScrollerTabView tabView;
    private AccountItemView momentTab;
    private AccountItemView followTab;
    private ShareManager shareManager;
    private AppInfoPrefs shareHelper;
    private EdjLogger logger = EdjLogger.forTag(ShareActivity.class.getSimpleName());

    private void shareToMoments() {
        shareManager.shareTextToMoments(getApplicationContext().getString(R.string.wechat_moment_title),
                shareHelper.getMicBlogMessage());
        // Logged as soon as the call returns, whatever the share outcome; the result arrives
        // separately through the listener callbacks.
        StatisticsHelper.onEvent(ShareActivity.this, "C-friends");
    }

    private void shareBySms() {
        try {
            // The empty "smsto:" address opens the SMS app with no recipient filled in and with
            // the body prefilled.
            Uri smsToUri = Uri.parse("smsto:");
            Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
            mIntent.putExtra("sms_body", shareHelper.getSmsBodyText());
            startActivity(mIntent);
        } catch (Exception e) {
            e.printStackTrace();
            // A failed launch, such as no app handling the intent, is reported by sending message
            // 109 to the inherited handler.
            handler.sendEmptyMessage(109);
        }
        // This sits outside the try, so the statistics event is recorded even when the launch
        // failed.
        StatisticsHelper.onEvent(this, "C-sms");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnRight) {
            // The flag lives on the shared singleton, so it is reset here before every dialog.
            shareManager.setFromBrowser(false);
            shareManager.showQrCodeDialog("", new ShareManager.ShareDialogListener() {
                @Override
                public void onFriendGroupClick() {
                    shareToMoments();
                }

                @Override
                public void onSmsClick() {
                    shareBySms();
                }
            });
        }
    }

    /**
     * Each page view is its own page key, so isViewFromObject is an identity check and the views
     * are simply attached and detached on demand.
     */
    class QrPageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pageViews.get(position));
            return pageViews.get(position);
        }
    }

    /**
     * These indexes must match the order in which onCreate fills pageViews.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.equals(momentTab.getView())) {
                viewPager.setCurrentItem(0);
            } else if (view.equals(followTab.getView())) {
                viewPager.setCurrentItem(1);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_my_account);
        setTitleText(getString(R.string.edj_share_title));
        setLeftButtonIcon(R.drawable.btn_title_back);
        setTitleBar("", getString(R.string.common_share));
        rightButton.setOnClickListener(this);

        shareManager = ShareManager.getInstance();
        // Registering here is how onShareSuccess and the other callbacks below reach this
        // activity.
        shareManager.setListener(this);
        tabView = findViewById(R.id.scroll_view);
        tabView.setIndicatorColors(getResources().getColor(R.color.color_09a6ed),
                getResources().getColor(R.color.color_09a6ed));
        // There are two tabs to match the two pages, and the inset is 30dp converted to pixels.
        tabView.setTabCount(2);
        tabView.setInset(DensityUtils.dpToPx(getApplicationContext(), 30));
        LinearLayout itemContainer = (LinearLayout) findViewById(R.id.ll_item_container);
        momentTab = new AccountItemView(this, "");
        // The first tab starts selected and the indicator starts at position 0, matching the
        // pager's initial item.
        momentTab.setSelected(true);
        momentTab.setClickListener(tabClickListener);
        followTab = new AccountItemView(this, "关注微信公众号");
        followTab.setClickListener(tabClickListener);
        itemContainer.addView(momentTab.getView(), AccountItemView.createLayoutParams());
        itemContainer.addView(followTab.getView(), AccountItemView.createLayoutParams());
        tabView.setPosition(0);
        viewPager = (ViewPager) findViewById(R.id.container);
        Bitmap appQrBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.share_qrcode_app);
        QrCodeView appQrCodeView = new QrCodeView(getApplicationContext(), appQrBitmap);
        Bitmap wxQrBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.share_qrcode_wx);
        QrCodeView wxQrCodeView = new QrCodeView(getApplicationContext(), wxQrBitmap);
        pageViews.add(appQrCodeView);
        pageViews.add(wxQrCodeView);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Passing the partial offset lets the indicator slide between tabs during a swipe,
                // not only on selection.
                tabView.setPositionOffset(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                // Only positions 0 and 1 exist; any other index leaves the tabs unchanged.
                if (position == 0) {
                    momentTab.setSelected(true);
                    followTab.setSelected(false);
                } else if (position == 1) {
                    followTab.setSelected(true);
                    momentTab.setSelected(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        shareHelper = new AppInfoPrefs(this.getApplicationContext());

        // The adapter is installed from a runnable posted to the decor view, which then posts
        // again through the inherited handler. As a result, pages are instantiated only after
        // onCreate has returned and the window is attached.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        viewPager.setAdapter(new QrPageAdapter());
                        viewPager.setCurrentItem(0);
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Shows a one-button dialog that only dismisses itself; the source argument is not used.
     */
    @Override
    public void onShareSuccess(String source) {
        DialogUtils.showResourceOneButtonDialog(this, R.string.share_success_title, R.string.share_success_content,
                R.string.ok, new ButtonDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onClick(Dialog dialog, ButtonDialog.ButtonType type) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Failure and cancellation give no feedback on this screen.
     */
    @Override
    public void onShareFailed(String source) {

    }

    @Override
    public void onShareCancelled() {

    }
}

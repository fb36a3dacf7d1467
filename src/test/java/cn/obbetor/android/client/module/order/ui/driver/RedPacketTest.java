/*
 * This Robolectric test opens home for a signed-in user with the stub.award property set. It
 * follows the award flow across three stages: the banner on the home content panel, the red packet
 * dialog with its coupon list, and the coupon list screen that a tap on the coupon starts. Each
 * asynchronous check is wrapped in Screens.run. The private texts helper collects every TextView's
 * text under a view, so the asserts can find a label anywhere in a banner or row.
 */
package cn.obbetor.android.client.module.order.ui.driver;

import static cn.obbetor.android.client.Screens.find;
import static cn.obbetor.android.client.Screens.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.SignedIn;
import cn.obbetor.android.client.model.net.CouponResponse;
import cn.obbetor.android.client.ui.view.DaijiaContentView;
import cn.obbetor.android.client.module.account.CouponsListActivity;
import cn.obbetor.android.client.module.account.LoginActivity;
import cn.obbetor.android.client.ui.view.CouponsListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * On opening the home screen a signed-in user sees the server's home banner and gets its award
 * packet: the red packet shows its coupon, and the coupon the user taps is in the account's
 * coupon list.
 */
@RunWith(RobolectricTestRunner.class)
public class RedPacketTest {

    @Test
    public void homeShowsTheBannerAndTheRedPacketWhoseCouponIsTheUsers() {
        // Set before home is built, so the award is in the answers home receives when it opens.
        System.setProperty("stub.award", "true");
        SignedIn.as("13800007777");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The login screen that signed the user in is still finishing over home when the answer comes.
        Robolectric.buildActivity(LoginActivity.class).setup().get().finish();
        DaijiaContentView content = find(home.getWindow().getDecorView(), DaijiaContentView.class);
        // The banner counts as shown only when both the ad area and the single banner are VISIBLE
        // and one collected text contains 违章查询; the message lists the texts found.
        assertTrue("banner shown: " + texts(content.singleBanner), run(50, () -> content.orderAdLayout.getVisibility() == View.VISIBLE
                && content.singleBanner.getVisibility() == View.VISIBLE && texts(content.singleBanner).contains("违章查询")));
        assertTrue("red packet shown", run(50, () -> ShadowDialog.getLatestDialog() instanceof RedSkyPacketDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        Dialog packet = ShadowDialog.getLatestDialog();
        ListView coupons = packet.findViewById(R.id.lvRedPacket);
        // Exactly one coupon; getView with a null convertView builds a fresh row whose texts can
        // be read.
        assertEquals(1, coupons.getAdapter().getCount());
        View coupon = coupons.getAdapter().getView(0, null, coupons);
        assertTrue(texts(coupon).toString(), texts(coupon).contains("10元代驾券"));

        // The tap must close the dialog and start the coupon list from home, which
        // getNextStartedActivity then returns.
        coupons.performItemClick(coupon, 0, 0);
        assertTrue("closed", !packet.isShowing());
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(CouponsListActivity.class.getName(), next.getComponent().getClassName());
        // The captured intent builds the list screen with the same extras the app sent.
        CouponsListActivity screen = Robolectric.buildActivity(CouponsListActivity.class, next).setup().get();
        ListView list = find(screen.getWindow().getDecorView(), CouponsListView.class);
        // Header and footer views are included in a ListView adapter's count, so they are
        // subtracted to leave data rows only.
        assertTrue("coupon in the account", run(50, () -> list.getAdapter() != null
                && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1));
        // The first data row follows the headers, so its adapter index equals the header count.
        CouponResponse kept = (CouponResponse) list.getAdapter().getItem(list.getHeaderViewsCount());
        assertEquals("10", kept.couponMoney);
    }

    /**
     * Depth first, a view's own text before its children's; a view that is neither a TextView nor
     * a ViewGroup adds nothing, so a row with two labels yields both in child order.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}

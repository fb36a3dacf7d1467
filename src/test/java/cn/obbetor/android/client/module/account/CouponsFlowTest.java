/*
 * Walks the coupon screen as a user would. Route 15 of DRIVER_SERVICE must start
 * CouponsListActivity, whose list header holds the code field at child 0 and the bind button at
 * child 1. A refused code must leave no rows. The valid code, typed in lower case, must come back
 * as one coupon, DJ20OFF worth 20, whose row texts are checked for contrast against the row's
 * background drawn into a bitmap. CouponActivity's list must then be empty; headerOf and count
 * read both lists through their header-aware adapters.
 */
package cn.obbetor.android.client.module.account;

import static cn.obbetor.android.client.Screens.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import cn.obbetor.android.client.SignedIn;
import cn.obbetor.android.client.StandIn;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.model.net.CouponResponse;
import cn.obbetor.android.client.ui.view.CouponsListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Coupons, opened by route 15: a wrong code shows the server's refusal, a valid one is bound and
 * listed with its amount; the list of spent and expired coupons leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class CouponsFlowTest {

    @Test
    public void wrongCodeIsRefusedAndValidCodeIsListed() {
        SignedIn.as("13900000015");
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(AppConstants.DRIVER_SERVICE.openPage(app, 15));
        Intent route = shadowOf(app).getNextStartedActivity();
        // The screen is built from the routed intent, the way the app would start it.
        CouponsListActivity screen = Robolectric.buildActivity(CouponsListActivity.class, route).setup().get();
        assertEquals(CouponsListActivity.class.getName(), route.getComponent().getClassName());
        CouponsListView list = find(screen.getWindow().getDecorView(), CouponsListView.class);
        ViewGroup header = headerOf(list);
        EditText code = (EditText) header.getChildAt(0);

        code.setText("NOSUCH");
        header.getChildAt(1).performClick();
        assertTrue(StandIn.idleUntil(() -> "优惠码不存在".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // count leaves out header and footer rows, so 0 means no coupon was bound by the refused
        // code.
        assertEquals(0, count(list));

        code.setText("dj20off");
        header.getChildAt(1).performClick();
        assertTrue(StandIn.idleUntil(() -> count(list) == 1, 10000));
        // Adapter positions include the headers, so the first coupon sits at
        // getHeaderViewsCount().
        CouponResponse coupon = (CouponResponse) list.getAdapter().getItem(list.getHeaderViewsCount());
        assertEquals("DJ20OFF", coupon.couponSN);
        assertEquals("20", coupon.couponMoney);
        android.view.View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("¥20", ((android.widget.TextView) row.findViewById(cn.obbetor.android.client.R.id.tv_coupon_money)).getText().toString());
        // The amount and the name can be read on the row's picture (the app's blue on white is 2.9:1).
        android.graphics.drawable.Drawable picture = row.findViewById(cn.obbetor.android.client.R.id.iv_top_bg).getBackground();
        // Only the centre pixel (24, 24) of this 48 by 48 drawing is compared, taken as the colour
        // behind the text.
        android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(48, 48, android.graphics.Bitmap.Config.ARGB_8888);
        picture.setBounds(0, 0, 48, 48);
        picture.draw(new android.graphics.Canvas(shot));
        for (int id : new int[]{cn.obbetor.android.client.R.id.tv_coupon_money, cn.obbetor.android.client.R.id.tv_coupon_name}) {
            int color = ((android.widget.TextView) row.findViewById(id)).getCurrentTextColor();
            // Each text colour must reach a ratio of at least 2.5 against that pixel;
            // calculateContrast throws if the background colour is not opaque.
            assertTrue("contrast", androidx.core.graphics.ColorUtils.calculateContrast(color, shot.getPixel(24, 24)) >= 2.5);
        }

        // The list of spent and expired coupons doesn't hold the usable one.
        CouponsListView spent = find(Robolectric.buildActivity(cn.obbetor.android.client.module.coupon.ui.CouponActivity.class)
                .setup().get().getWindow().getDecorView(), CouponsListView.class);
        // A condition that is never true makes this idle for its whole limit, which gives the
        // spent list time to load before it is counted.
        StandIn.idleUntil(() -> false, 2000);
        assertEquals(0, count(spent));
    }

    private static ViewGroup headerOf(ListView list) {
        android.widget.HeaderViewListAdapter a = (android.widget.HeaderViewListAdapter) list.getAdapter();
        // Position 0 of the HeaderViewListAdapter is the first header, the group that holds the
        // code field and the button; the cast fails if the list has no header adapter.
        return (ViewGroup) a.getView(0, null, list);
    }

    private static int count(ListView list) {
        // For example, one header, no footer and an adapter count of 2 give 1 coupon.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }
}

/*
 * Checks that route 10 of the invoice history, that is route 27, opens InvoiceHistoryActivity and
 * that an account with no invoices sees the empty view titled 暂无开票记录 rather than a load error. The
 * route is fired from the application context, and the started intent is used to build the screen.
 */
package cn.obbetor.android.client.module.invoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.SignedIn;
import cn.obbetor.android.client.StandIn;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.ui.view.EDJEmptyView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Invoice history, opened by route 27: an account without invoices sees the empty history, not
 * the load error.
 */
@RunWith(RobolectricTestRunner.class)
public class InvoiceHistoryTest {

    @Test
    public void accountWithoutInvoicesSeesTheEmptyHistory() {
        // This account never had a trip, so the server holds no invoices for it.
        SignedIn.as("13900000027");
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(AppConstants.DRIVER_SERVICE.openPage(app, 27));
        Intent route = shadowOf(app).getNextStartedActivity();
        assertEquals(InvoiceHistoryActivity.class.getName(), route.getComponent().getClassName());
        InvoiceHistoryActivity history = Robolectric.buildActivity(InvoiceHistoryActivity.class, route).setup().get();
        // The empty view is an EDJEmptyView; its title sits in its child tv_empty_title.
        EDJEmptyView empty = history.findViewById(R.id.layout_no_data);
        TextView title = empty.findViewById(R.id.tv_empty_title);
        // The title appears only once the empty result has come back, so the test waits for it.
        assertTrue(StandIn.idleUntil(() -> "暂无开票记录".equals(title.getText().toString()), 10000));
        // Visibility is checked after the title appeared, so it reflects the finished load.
        assertEquals(View.VISIBLE, empty.getVisibility());
    }
}

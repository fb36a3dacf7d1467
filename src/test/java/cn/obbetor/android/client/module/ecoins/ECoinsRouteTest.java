/*
 * Checks that route 16 opens the e-coin transactions screen and that an account with no e-coin
 * movements sees the empty-list layout with its title. The route is fired from the application
 * context. The started intent is checked for its target class and then used to build the screen.
 */
package cn.obbetor.android.client.module.ecoins;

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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Route 16 opens the e-coin transactions; an account that earned none sees the empty list.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ECoinsRouteTest {

    @Test
    public void routeOpensTheEcoinTransactions() {
        // This account has no trips, so the server holds no e-coin movements for it.
        SignedIn.as("13900000016");
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(AppConstants.DRIVER_SERVICE.openPage(app, 16));
        // getNextStartedActivity removes the intent from the queue, so it can only be read once
        // here.
        Intent route = shadowOf(app).getNextStartedActivity();
        assertEquals(ECoinsActivity.class.getName(), route.getComponent().getClassName());
        ECoinsActivity screen = Robolectric.buildActivity(ECoinsActivity.class, route).setup().get();
        View empty = screen.findViewById(R.id.layout_no_trans_record);
        TextView title = empty.findViewById(R.id.tv_empty_title);
        // The title is filled in after the load finishes, so the test waits for it rather than
        // reading it at once.
        assertTrue(StandIn.idleUntil(() -> "暂无e币明细".equals(title.getText().toString()), 10000));
        // Visibility is checked only after the title appeared, so it reflects the finished load.
        assertEquals(View.VISIBLE, empty.getVisibility());
    }
}

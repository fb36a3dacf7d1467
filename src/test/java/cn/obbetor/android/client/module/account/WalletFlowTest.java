/*
 * Walks the wallet as a user would. Route 28 opens MyWalletActivity, which shows 100.00, and 一卡充
 * opens CardActivateActivity. There, activation is tried with a five-digit password, a wrong
 * sixteen-digit one and the right one, and each outcome is read from the latest dialog's text.
 * After a pause and resume the wallet must show 200.00, and 交易明细 must list one card top-up of
 * 100.00 that leaves 200.00. The second test shows that a logged-out wallet starts login for a
 * result and finishes when that login is cancelled.
 */
package cn.obbetor.android.client.module.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.Screens;
import cn.obbetor.android.client.SignedIn;
import cn.obbetor.android.client.StandIn;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.model.beans.TransactionInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The wallet, opened by route 28: its balance, a top-up by activating a prepaid card through the
 * entries a person taps by their words (一卡充, 激活, 交易明细; a short
 * password and a wrong card are refused), the raised balance and the card's transaction with its kind.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletFlowTest {

    @Test
    public void activatingACardRaisesTheBalanceAndIsListed() {
        SignedIn.as("13900000028");
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(AppConstants.DRIVER_SERVICE.openPage(app, 28));
        ActivityController<MyWalletActivity> walletScreen =
                Robolectric.buildActivity(MyWalletActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        MyWalletActivity wallet = walletScreen.get();
        TextView money = wallet.findViewById(R.id.id_tv_money);
        // The balance is waited for, since it is loaded after setup.
        assertTrue(StandIn.idleUntil(() -> "100.00".equals(money.getText().toString()), 10000));

        tap(wallet.getWindow().getDecorView(), "一卡充");
        // The wallet started the card screen, so the wallet's own shadow holds the intent.
        Intent cardRoute = shadowOf(wallet).getNextStartedActivity();
        assertEquals(CardActivateActivity.class.getName(), cardRoute.getComponent().getClassName());
        CardActivateActivity card = Robolectric.buildActivity(CardActivateActivity.class, cardRoute).setup().get();
        EditText number = card.findViewById(R.id.id_et_card_number);
        EditText password = card.findViewById(R.id.id_et_card_pwd);

        number.setText("88880001");
        password.setText("12345");
        tap(card.getWindow().getDecorView(), "激活");
        // This is checked without a wait, so the five-digit password must be refused before any
        // request is made.
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("请输入正确的密码"));

        // Sixteen digits pass the length check, so this refusal has to come from the server.
        password.setText("0000000000000000");
        card.findViewById(R.id.id_tv_activite).performClick();
        assertTrue(StandIn.idleUntil(() -> texts(ShadowDialog.getLatestDialog()).contains("卡号或密码错误"), 10000));

        password.setText("1234567890123456");
        card.findViewById(R.id.id_tv_activite).performClick();
        assertTrue(StandIn.idleUntil(() -> texts(ShadowDialog.getLatestDialog()).contains("充值额度已充值到您的账户内"), 10000));

        // The pause and resume stand for returning from the card screen, after which the balance
        // must read 200.00.
        walletScreen.pause().resume();
        assertTrue(StandIn.idleUntil(() -> "200.00".equals(money.getText().toString()), 10000));

        tap(wallet.getWindow().getDecorView(), "交易明细");
        Intent detailRoute = shadowOf(wallet).getNextStartedActivity();
        assertEquals(TransactionDetailActivity.class.getName(), detailRoute.getComponent().getClassName());
        TransactionDetailActivity detail = Robolectric.buildActivity(TransactionDetailActivity.class, detailRoute).setup().get();
        ListView rows = detail.findViewById(R.id.lv_transaction);
        // The adapter may be null until the list loads; the count leaves out header and footer
        // rows.
        assertTrue(StandIn.idleUntil(() -> rows.getAdapter() != null
                && rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 1, 10000));
        TransactionInfo topUp = (TransactionInfo) rows.getAdapter().getItem(rows.getHeaderViewsCount());
        assertEquals("100.00", topUp.amount);
        assertEquals("200.00", topUp.balance);
        View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
        // The row's kind label must read 充值卡充值 for a card top-up.
        assertEquals("充值卡充值", ((TextView) row.findViewById(R.id.trans_type)).getText().toString());
    }

    @Test
    public void leavingTheLoginThatALoggedOutWalletOpensLeavesTheWalletToo() {
        // This test does not sign in, so it starts the server and logs out itself.
        StandIn.start();
        AccountManager.logout();
        ActivityController<MyWalletActivity> walletScreen = Robolectric.buildActivity(MyWalletActivity.class).setup();
        MyWalletActivity wallet = walletScreen.get();
        // When logged out, the wallet starts LoginActivity for a result during setup.
        ShadowActivity.IntentForResult login = shadowOf(wallet).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());

        // 返回 on the login screen: it closes with no result, and the wallet comes back
        walletScreen.pause().stop();
        shadowOf(wallet).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        walletScreen.restart().start().resume();
        // A cancelled login must finish the wallet, and no second login may be started.
        assertTrue(wallet.isFinishing());
        assertNull(shadowOf(wallet).getNextStartedActivityForResult());
    }

    /** Taps the shown control that reads the given word, as a person would. */
    private static void tap(View root, String word) {
        View text = Screens.find(root, word);
        // Fails if the word is absent or hidden, or if its view is laid out with no height.
        assertTrue(word + " shown", text != null && text.isShown() && text.getHeight() > 0);
        Screens.clickable(text).performClick();
    }

    /**
     * A null dialog gives "", so the contains checks fail instead of throwing.
     */
    private static String texts(Dialog dialog) {
        StringBuilder out = new StringBuilder();
        if (dialog != null) {
            collect(dialog.getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView) {
            // Each text ends with |; for example, texts A and B give "A|B|".
            out.append(((TextView) view).getText()).append('|');
        }
        // Recurses depth-first, so texts appear in view-tree order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}

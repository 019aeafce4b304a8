/*
 * Drives the recharge screen through buying its first package with Alipay, with PayTask's outcome
 * switched through its static test hook. It then checks the order row and the balance on the
 * server and on screen. The tests show that a payment reported on the device alone adds nothing:
 * only an order whose server state is set to 4 raises the balance once loadCoins fetches it again.
 */
package com.calnelor.app.ojiasns.wallet;

import static com.calnelor.app.ojiasns.account.AccountServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.brilavia.android.base.BaseApplication;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.account.AccountServerRule;
import com.calnelor.app.ojiasns.server.WalletEndpoints;
import com.calnelor.app.ojiasns.wallet.dialog.ChannelChooseDialog;
import com.calnelor.app.ojiasns.wallet.fragment.ObRechargeFragment;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class WalletOrderTest {

    @Rule
    public AccountServerRule rule = new AccountServerRule();

    /**
     * The controller is kept so that tearDown can take the activity through pause, stop and
     * destroy after each test.
     */
    private ActivityController<ObRechargeActivity_> controller;

    @After
    public void tearDown() {
        // The paid flag is static, so it is reset here; otherwise a true set by one test would
        // carry over to the next.
        PayTask.setPaidForTest(false);
        controller.pause().stop().destroy();
    }

    /** Opens the recharge screen, buys its first package with Alipay and waits for the toast. */
    private ObRechargeActivity_ buyFirstPackage(String toast) throws Exception {
        controller = Robolectric.buildActivity(ObRechargeActivity_.class).setup();
        ObRechargeActivity_ activity = controller.get();
        LinearLayout packages = (LinearLayout) activity.findViewById(R.id.list_layout);
        // The three packages are loaded from the server, so the test waits until all of them are
        // present.
        waitUntil(() -> packages.getChildCount() == 3);
        packages.getChildAt(0).findViewById(R.id.recharge).performClick();
        // Clicking recharge opens the channel dialog, which appears asynchronously.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ChannelChooseDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.alipay_layout).performClick();
        // DialogHelper drops a toast that comes within 400 ms of the last click.
        Thread.sleep(450);
        waitUntil(() -> ShadowToast.showedToast(toast));
        assertTrue(ShadowToast.showedToast(toast));
        return activity;
    }

    private TextView balance(ObRechargeActivity_ activity) {
        return (TextView) activity.findViewById(R.id.balance);
    }

    @Test
    public void aPackageLeftAtAlipayStaysUnpaid() throws Exception {
        ObRechargeActivity_ activity = buyFirstPackage("已取消支付");

        // The purchase left exactly one order row, and it is the first row.
        Map<String, Object> order = rule.server.store.table("orders").get(0);
        // With PayTask left unpaid, the order keeps state 0 and the balance stays 0, both on the
        // server and on screen.
        assertEquals(0, order.get("state"));
        assertEquals(0, WalletEndpoints.balance(rule.server.store, rule.me));
        assertEquals("余额： 0.0 偶币", balance(activity).getText().toString());
    }

    @Test
    public void onlyTheServersMarkOfPaidAddsTheCoins() throws Exception {
        // Even though PayTask reports a payment, the balance must stay 0 until the server's order
        // is marked.
        PayTask.setPaidForTest(true);
        ObRechargeActivity_ activity = buyFirstPackage("等待支付中...");
        assertEquals(0, WalletEndpoints.balance(rule.server.store, rule.me));

        // Setting state 4 directly in the store plays the server-side notice of payment.
        rule.server.store.table("orders").get(0).put("state", 4); // the payment platform's notice
        ((ObRechargeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content)).loadCoins();
        waitUntil(() -> balance(activity).getText().toString().contains("6.0"));
        assertEquals("余额： 6.0 偶币", balance(activity).getText().toString());
    }
}

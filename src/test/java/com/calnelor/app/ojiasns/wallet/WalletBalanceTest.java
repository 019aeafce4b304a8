/*
 * Seeds the server with one paid order worth 600 and one spend of 150 for the signed-in user. It
 * then opens BalanceActivity and expects the balance to read 600 minus 150, that is 450, divided
 * by 100 and shown as "￥ 4.50".
 */
package com.calnelor.app.ojiasns.wallet;

import static com.calnelor.app.ojiasns.account.AccountServerRule.waitUntil;
import static com.calnelor.app.ojiasns.server.Store.row;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.brilavia.android.base.BaseApplication;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.account.AccountServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class WalletBalanceTest {

    @Rule
    public AccountServerRule rule = new AccountServerRule();

    @Test
    public void theWalletShowsWhatWasPaidInLessWhatWasSpent() throws Exception {
        // State 4 is the value that WalletOrderTest writes to mark an order as paid.
        rule.server.store.insert("orders", row("userId", rule.me, "prodName", "6偶币", "ocoin", 600L, "freeOcoin", 0L,
                "state", 4, "createTime", 1000L));
        rule.server.store.insert("ocoinSpent", row("userId", rule.me, "title", "送出礼物", "ocoin", 150L, "createTime", 2000L));

        BalanceActivity_ wallet = Robolectric.buildActivity(BalanceActivity_.class).setup().get();
        TextView balance = (TextView) wallet.findViewById(R.id.ob_balance);
        // The balance arrives from the server after setup, so both its visibility and its text are
        // polled.
        waitUntil(() -> balance.isShown() && balance.getText().toString().equals("￥ 4.50"));

        assertEquals("￥ 4.50", balance.getText().toString());
        assertEquals(true, balance.isShown());
    }
}

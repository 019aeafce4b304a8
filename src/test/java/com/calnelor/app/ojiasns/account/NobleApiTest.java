/*
 * Tests that ordering a nobility through NobleApi creates an unpaid order, and that the user holds
 * the rank only after the order is paid. rankInfo requests rank info with arguments 9 and 0 and
 * pumps the looper until the model arrives. It is called three times so the held name can be
 * compared before ordering, after ordering and after payment. The payment is made directly on the
 * server store, not through the app.
 */
package com.calnelor.app.ojiasns.account;

import static com.calnelor.app.ojiasns.account.AccountServerRule.waitUntil;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.brilavia.android.base.BaseApplication;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.model2.NobleModel;
import com.calnelor.app.ojiasns.model2.NobleOrder;
import com.calnelor.app.ojiasns.server.AccountEndpoints;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class NobleApiTest {

    @Rule
    public AccountServerRule rule = new AccountServerRule();

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Returns the first model delivered. A failure would leave the list empty and get(0) would
     * throw after the 10 s wait.
     */
    private NobleModel rankInfo() throws Exception {
        List<NobleModel> got = new ArrayList<>();
        NobleApi.getNobleRankInfo(activity, 9, 0, new BaseJsonListener<NobleModel>() {
            @Override
            public void onResult(int status, NobleModel model) {
                got.add(model);
            }
        });
        waitUntil(() -> !got.isEmpty());
        return got.get(0);
    }

    @Test
    public void anOrderedNobilityIsHeldOnlyOncePaid() throws Exception {
        NobleModel before = rankInfo();
        assertEquals(6, before.nobilities.size());
        // Takes the code of the first product of the second nobility. That nobility's name is what
        // the user should hold once paid.
        String code = before.nobilities.get(1).products.get(0).code;
        List<NobleOrder> orders = new ArrayList<>();

        NobleApi.createNobleOrder(activity, "9", code, new BaseJsonListener<NobleOrder>() {
            @Override
            public void onResult(int status, NobleOrder order) {
                orders.add(order);
            }
        });
        waitUntil(() -> !orders.isEmpty());

        // Looks up the created order by the id in the app's response, so the check sees the
        // server's own copy.
        Map<String, Object> order = rule.server.store.byId("orders", orders.get(0).orderId);
        assertEquals(0, order.get("state"));
        // A new order has state 0, and the held name stays empty until payment.
        assertEquals("", rankInfo().hasNobilityName);
        AccountEndpoints.payNobility(rule.server.store, order); // the test's own payment
        assertEquals(before.nobilities.get(1).name, rankInfo().hasNobilityName);
    }
}

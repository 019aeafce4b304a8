/*
 * Runs the Alipay path from the noble screen, with the in-process server and a PayTask whose
 * outcome the test sets. Each test calls payFirstTier. It opens the screen for author 7, picks the
 * first tier for one month and chooses Alipay in the channel dialog. It then waits until a
 * WalletRecord with the expected title has been posted on the default EventBus; Records collects
 * those titles. listen registers before each test and unpaid unregisters after it, and unpaid also
 * resets PayTask's paid flag so that one test's outcome does not carry into the next.
 */
package com.calnelor.app.ojiasns.activity;

import static com.calnelor.app.ojiasns.account.AccountServerRule.waitUntil;
import static com.calnelor.app.ojiasns.server.Store.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.alipay.sdk.app.PayTask;
import com.brilavia.android.base.BaseApplication;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.account.AccountServerRule;
import com.calnelor.app.ojiasns.server.AccountEndpoints;
import com.calnelor.app.ojiasns.wallet.dialog.ChannelChooseDialog;
import com.calnelor.app.ojiasns.wallet.model.WalletRecord;
import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Paying a 男爵 of one month for author 7 with Alipay, from the noble screen as the gift screen opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class BuyNoblePaymentTest {

    @Rule
    public AccountServerRule rule = new AccountServerRule();

    /** What the payment flow tells the app (titles of the WalletRecords it posts). */
    public static class Records {
        /**
         * A CopyOnWriteArrayList, so onEvent can add titles from another thread while waitUntil
         * reads the list.
         */
        final List<String> titles = new CopyOnWriteArrayList<>();

        /**
         * greenrobot EventBus matches this subscriber by the onEvent name and its WalletRecord
         * parameter type.
         */
        public void onEvent(WalletRecord record) {
            titles.add(record.title);
        }
    }

    private final Records records = new Records();

    @Before
    public void listen() {
        EventBus.getDefault().register(records);
    }

    @After
    public void unpaid() {
        EventBus.getDefault().unregister(records);
        // The flag is set through a static method on PayTask, so it is reset here to keep it from
        // reaching later tests in the same JVM.
        PayTask.setPaidForTest(false);
    }

    private BuyNobleActivity payFirstTier(String record) throws Exception {
        Fresco.initialize(RuntimeEnvironment.getApplication());
        rule.server.store.insert("users", row("id", 100009L, "nick", "作者", "head", "", "authorId", 7L));
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        BuyNobleActivity.startByAuthor(from, 7L);
        BuyNobleActivity screen = Robolectric.buildActivity(BuyNobleActivity_.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        GridView tiers = screen.jueGrid;
        waitUntil(() -> tiers.getAdapter().getCount() == 6);
        tiers.getAdapter().getView(0, null, tiers).findViewById(R.id.image).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.oneWrapper).performClick();
        // The channel dialog appears asynchronously after the tier choice, and ShadowDialog keeps
        // the most recent dialog.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ChannelChooseDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.alipay_layout).performClick();
        // Waits for the expected title; the next line then requires it to be the only record, so
        // any extra or different record fails the test.
        waitUntil(() -> records.titles.contains(record));
        assertEquals(List.of(record), records.titles);
        // The screen is returned so callers can check whether it is finishing.
        return screen;
    }

    private Map<String, Object> order() {
        // Each test creates only one order, so row 0 is the one just placed.
        return rule.server.store.table("orders").get(0);
    }

    @Test
    public void aNobilityLeftAtAlipayStaysUnpaidAndTheScreenStays() throws Exception {
        BuyNobleActivity screen = payFirstTier("已取消支付");

        // The order keeps state 0, and monthCount 1 matches the oneWrapper choice.
        assertEquals(0, order().get("state"));
        assertEquals(1, order().get("monthCount"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void paidAtAlipayTheScreenAsksTheServerAndClosesOnItsNotice() throws Exception {
        // Set before paying so PayTask reports success; the flow then posts "等待支付中..." instead of
        // "已取消支付".
        PayTask.setPaidForTest(true);
        BuyNobleActivity screen = payFirstTier("等待支付中...");
        assertFalse(screen.isFinishing());

        // Marks the order paid straight in the store; the screen, still open, must learn of this
        // from the server and finish.
        AccountEndpoints.payNobility(rule.server.store, order()); // the payment platform's notice
        waitUntil(screen::isFinishing);
        assertTrue(screen.isFinishing());
    }
}

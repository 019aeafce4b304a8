/*
 * Tests the gift-giving screen against the rule's store. Each test seeds a balance with a paid
 * recharge order and opens the screen the way GiftGiveActivity.open does for author 1. It then
 * clicks gift tiles and count buttons and checks the toast, whether the screen finished, the
 * giftLog rows and the wallet balance. Amounts are in hundredths of an oCoin: recharged(800) shows
 * as 8.0, and one 5-oCoin coffee leaves 300.
 */
package com.calnelor.app.ojiasns.bar;

import static com.calnelor.app.ojiasns.account.AccountServerRule.waitUntil;
import static com.calnelor.app.ojiasns.server.Store.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilavia.android.base.BaseApplication;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.account.AccountServerRule;
import com.calnelor.app.ojiasns.common.widget.BadgeView;
import com.calnelor.app.ojiasns.server.WalletEndpoints;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** The gift screen as the author page opens it: author 1 is 墨言; gift 3 is the 咖啡 of 5 oCoins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class GiftGiveActivityTest {

    @Rule
    public final AccountServerRule rule = new AccountServerRule();

    @Before
    public void initImages() {
        // ImageLoader.getInstance() is a process-wide singleton; it is initialised here, before
        // the test builds any screen.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
    }

    /** The test's own payment: a paid recharge order of the given hundredths of an oCoin. */
    private void recharged(long hundredths) {
        // With no other orders, the balance checked later starts at this amount; freeOcoin 0 means
        // none of it is free coin.
        rule.server.store.insert("orders", row("userId", rule.me, "prodName", "偶币", "ocoin", hundredths,
                "freeOcoin", 0L, "state", 4, "createTime", System.currentTimeMillis()));
    }

    /**
     * Calls GiftGiveActivity.open for author 1 with the nick 墨言, waits until a start is queued,
     * then builds GiftGiveActivity_ from that Intent.
     */
    private GiftGiveActivity open() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        GiftGiveActivity.open(from, 0, 1L, "墨言");
        // peek leaves the Intent queued, so getNextStartedActivity below can still take it.
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        GiftGiveActivity activity = Robolectric.buildActivity(GiftGiveActivity_.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        return activity;
    }

    /**
     * Every gift given is read back from the store's giftLog table.
     */
    private List<Map<String, Object>> given() {
        return rule.server.store.table("giftLog");
    }

    /**
     * Picks the tile with view id 3, the coffee, and opens the count choice with give. It checks
     * the number panel is visible, then takes the first option, which gives one coffee: 800
     * becomes 300.
     */
    private static void giveOneCoffee(GiftGiveActivity activity) throws Exception {
        activity.findViewById(3).performClick();
        activity.findViewById(R.id.give).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.number).getVisibility());
        activity.findViewById(R.id.first).performClick();
        Thread.sleep(450); // DialogHelper drops a toast that comes within 400 ms of the last click
    }

    @Test
    public void aGiftIsPaidFromTheBalance() throws Exception {
        recharged(800);
        GiftGiveActivity activity = open();
        assertEquals("墨言", ((TextView) activity.findViewById(R.id.gift_user)).getText().toString());
        // 800 hundredths shows as 8.0.
        assertEquals("8.0", ((TextView) activity.findViewById(R.id.ouj_coin)).getText().toString());

        giveOneCoffee(activity);
        waitUntil(activity::isFinishing);
        assertEquals("赠送礼物成功", ShadowToast.getTextOfLatestToast());
        assertEquals(300, WalletEndpoints.balance(rule.server.store, rule.me));
        assertEquals(1, given().size());
        assertEquals(3L, given().get(0).get("giftId"));
        assertEquals(1L, given().get(0).get("authorId"));
    }

    /**
     * 400 hundredths is 4 oCoins, below the 5 a coffee costs. The refusal toast is 偶币余额不足, nothing
     * is logged, and the balance stays 400.
     */
    @Test
    public void aGiftBeyondTheBalanceIsRefused() throws Exception {
        recharged(400);
        GiftGiveActivity activity = open();
        giveOneCoffee(activity);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("偶币余额不足", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertTrue(given().isEmpty());
        assertEquals(400, WalletEndpoints.balance(rule.server.store, rule.me));
    }

    @Test
    public void aTypedCountIsGiven() throws Exception {
        recharged(2000);
        GiftGiveActivity activity = open();
        activity.findViewById(2).performClick(); // 棒棒糖, 1 oCoin
        activity.findViewById(R.id.give).performClick();
        activity.findViewById(R.id.selfName).performClick();
        for (int key : new int[] {R.id.selfZero, R.id.selfOne, R.id.selfTwo}) { // a leading 0 is not taken
            activity.findViewById(key).performClick();
        }
        assertEquals("12", ((TextView) activity.findViewById(R.id.selfNumber)).getText().toString());

        activity.findViewById(R.id.selfSure).performClick();
        waitUntil(activity::isFinishing);
        // 12 lollipops at 1 oCoin cost 1200 hundredths, so 2000 − 1200 leaves 800.
        assertEquals(12, given().get(0).get("count"));
        assertEquals(800, WalletEndpoints.balance(rule.server.store, rule.me));
    }

    @Test
    public void aTypedCountTooLongForANumberIsRefused() throws Exception {
        recharged(2000);
        GiftGiveActivity activity = open();
        activity.findViewById(2).performClick();
        activity.findViewById(R.id.give).performClick();
        activity.findViewById(R.id.selfName).performClick();
        for (int i = 0; i < 11; i++) {
            activity.findViewById(R.id.selfNine).performClick();
        }
        assertEquals("99999999999", ((TextView) activity.findViewById(R.id.selfNumber)).getText().toString());
        // The pause waits out the same 400 ms toast rule as in giveOneCoffee, so the refusal toast
        // is not dropped.
        Thread.sleep(450);

        activity.findViewById(R.id.selfSure).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("请选择要送的礼物数量", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertTrue(given().isEmpty());
        assertEquals(2000, WalletEndpoints.balance(rule.server.store, rule.me));
    }

    @Test
    public void aFreeFlowerLowersTheDaysFlowers() throws Exception {
        GiftGiveActivity activity = open();
        ViewGroup flower = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.gift_items)).getChildAt(0);
        BadgeView badge = findBadge(flower);
        assertEquals("3", badge.getText().toString());

        flower.performClick();
        // The flower is given on a single click, without the count choice, so the logged row is
        // what the test waits for.
        waitUntil(() -> !given().isEmpty());
        assertEquals("2", badge.getText().toString());
        assertEquals(1L, given().get(0).get("giftId"));
        assertEquals(1L, given().get(0).get("authorId"));
    }

    /**
     * Depth-first search that returns the first BadgeView in the tree under view, or null when
     * there is none.
     */
    private static BadgeView findBadge(View view) {
        if (view instanceof BadgeView) {
            return (BadgeView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                BadgeView badge = findBadge(((ViewGroup) view).getChildAt(i));
                if (badge != null) {
                    return badge;
                }
            }
        }
        return null;
    }
}

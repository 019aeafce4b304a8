/*
 * Tests author 1's rank screens against the rule's server. gave() writes giftLog rows with a
 * chosen age, and start() launches a screen from a plain Activity. page(), rows() and tips() find
 * the ranked RecyclerView among nested fragments and compare its nicks, scores and tips line. Rank
 * pages are told apart by fragment class plus the int 'type' argument, which counts as 0 when a
 * fragment has no arguments.
 */
package com.calnelor.app.ojiasns.bar;

import static com.calnelor.app.ojiasns.account.AccountServerRule.waitUntil;
import static com.calnelor.app.ojiasns.server.Store.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilavia.android.base.BaseApplication;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.account.AccountServerRule;
import com.calnelor.app.ojiasns.activity.BuyNobleActivity_;
import com.calnelor.app.ojiasns.bar.fragment.FlowerRankChildFragment_;
import com.calnelor.app.ojiasns.bar.fragment.GiftRankChildFragment_;
import com.calnelor.app.ojiasns.bar.fragment.RongyuRankChildFragment_;
import com.calnelor.app.ojiasns.bar.fragment.RongyuRankFragment_;
import com.calnelor.app.ojiasns.bar.fragment.ShouhuRankFragment_;
import com.calnelor.app.ojiasns.server.AccountEndpoints;
import com.calnelor.app.ojiasns.session.UserPreferences;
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

/** The ranks of author 1 (墨言), as its author page and a post's author row open them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class MainRankActivityTest {

    @Rule
    public final AccountServerRule rule = new AccountServerRule();

    private long other;

    @Before
    public void prepare() {
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        // Signs up the second giver, who appears as 书友 in the expected rows, while rule.me appears
        // as 我.
        other = AccountEndpoints.signUp(rule.server.store, "13900000002", "secret", "书友");
        new UserPreferences(RuntimeEnvironment.getApplication()).edit().id().put(rule.me).apply();
    }

    /** A gift (id 1: a flower) that uid gave author 1 some days ago. */
    private void gave(long uid, long giftId, int count, float oPoint, int daysAgo) {
        // time is now minus daysAgo whole days in milliseconds. The 1000L makes the last
        // multiplication long, so from 25 days up the product does not overflow int.
        rule.server.store.insert("giftLog", row("uid", uid, "authorId", 1L, "bookId", 0L, "giftId", giftId,
                "count", count, "oPoint", oPoint, "time", System.currentTimeMillis() - daysAgo * 24 * 3600 * 1000L));
    }

    /**
     * An age of 0 days puts the gift in the current week.
     */
    private void gave(long uid, long giftId, int count, float oPoint) {
        gave(uid, giftId, count, oPoint, 0);
    }

    /**
     * Builds the target screen from the Intent that starter queued on a fresh plain Activity.
     */
    private Activity start(Class<? extends Activity> screen, Starter starter) throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        starter.start(from);
        return Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /**
     * Lets each test pass a static start call that may throw, written as a lambda.
     */
    interface Starter {
        void start(Activity from) throws Exception;
    }

    /**
     * Depth-first over fm's fragments. It returns the first whose class is exactly type and whose
     * 'type' argument equals rankType, otherwise it recurses into child managers.
     */
    private static <T extends Fragment> T page(FragmentManager fm, Class<T> type, int rankType) {
        for (Fragment f : fm.getFragments()) {
            if (f.getClass() == type && (f.getArguments() == null ? 0 : f.getArguments().getInt("type")) == rankType) {
                return type.cast(f);
            }
            // A fragment with no host is not attached, so its child manager is not searched.
            T child = f.getHost() == null ? null : page(f.getChildFragmentManager(), type, rankType);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** Waits for the page and its list of rows, and returns the given column of each row. */
    private static String rows(Activity activity, Class<? extends Fragment> type, int rankType, int rows, int column)
            throws Exception {
        FragmentManager fm = fm(activity);
        // Waits until the page exists and its adapter holds exactly rows items. rows counts
        // adapter items, so the gift rank passes 3 for two givers.
        waitUntil(() -> page(fm, type, rankType) != null && list(page(fm, type, rankType)).getAdapter().getItemCount() == rows);
        RecyclerView list = list(page(fm, type, rankType));
        // The list is measured with unspecified sizes and laid out at 480 by 1600 by hand, so its
        // children exist to be read.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView cell = (TextView) list.getChildAt(i).findViewById(column);
            // A comma goes before every text but the first, giving for example '书友,我'.
            shown.append(cell == null ? "" : (shown.length() == 0 ? "" : ",") + cell.getText()); // not the footer
        }
        return shown.toString();
    }

    private static FragmentManager fm(Activity activity) {
        return ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager();
    }

    private static RecyclerView list(Fragment page) {
        return (RecyclerView) page.getView().findViewById(R.id.recyclerView);
    }

    private static String tips(Activity activity, Class<? extends Fragment> type, int rankType) {
        FragmentManager fm = fm(activity);
        // Reads the tips line of the matching page; the page must already exist.
        return ((TextView) page(fm, type, rankType).getView().findViewById(R.id.tips)).getText().toString();
    }

    @Test
    public void theHonourTabRanksTheGiversByTheOCoinsSpentThisWeekTheWeekBeforeAndInAll() throws Exception {
        gave(other, 3, 1, 5);
        gave(rule.me, 2, 2, 2);
        gave(rule.me, 4, 1, 20, 10);
        Activity activity = start(MainRankActivity_.class, from -> MainRankActivity.start(from, 1L));

        assertEquals("书友,我", rows(activity, RongyuRankChildFragment_.class, 1, 2, R.id.author_text));
        assertEquals("5,2", rows(activity, RongyuRankChildFragment_.class, 1, 2, R.id.score_text));
        assertEquals("你名列榜单第2名，还差3点可上升排名", tips(activity, RongyuRankChildFragment_.class, 1));
        // the row that measures nicks is laid over the page but never shown
        ViewGroup root = (ViewGroup) page(fm(activity), RongyuRankChildFragment_.class, 1).getView().findViewById(R.id.root);
        for (int i = 0; i < root.getChildCount(); i++) {
            // Every root child must either hold the tips view or not be shown.
            assertTrue(root.getChildAt(i).findViewById(R.id.tips) != null || !root.getChildAt(i).isShown());
        }
        // The week, previous-week and total radios live in the parent RongyuRankFragment_, which
        // page() finds with type 0.
        View tabs = page(fm(activity), RongyuRankFragment_.class, 0).getView();
        tabs.findViewById(R.id.prev_week_radio).performClick();
        assertEquals("20", rows(activity, RongyuRankChildFragment_.class, 2, 1, R.id.score_text));
        tabs.findViewById(R.id.total_radio).performClick();
        assertEquals("我,书友", rows(activity, RongyuRankChildFragment_.class, 3, 2, R.id.author_text));
        assertEquals("22,5", rows(activity, RongyuRankChildFragment_.class, 3, 2, R.id.score_text));
    }

    @Test
    public void theFlowerTabRanksTheFlowersGiven() throws Exception {
        gave(other, 1, 1, 0);
        gave(rule.me, 1, 1, 0);
        gave(rule.me, 1, 1, 0);
        Activity activity = start(MainRankActivity_.class, from -> MainRankActivity.start(from, 1L));
        activity.findViewById(R.id.flower_radio).performClick();

        assertEquals("我,书友", rows(activity, FlowerRankChildFragment_.class, 1, 2, R.id.author_text));
        assertEquals("你名列榜单第1名", tips(activity, FlowerRankChildFragment_.class, 1));
    }

    @Test
    public void theGuardTabListsTheNobilityHoldersAndOffersNobilityToOthers() throws Exception {
        // insert returns the stored order row, and payNobility is handed that row to give other
        // nobility 10 for one month under author 1.
        AccountEndpoints.payNobility(rule.server.store, rule.server.store.insert("orders",
                row("uid", other, "authorId", 1L, "nobilityId", 10L, "monthCount", 1))); // the test's own payment
        Activity activity = start(MainRankActivity_.class,
                from -> MainRankActivity.startWithTab(from, 1L, R.id.shouhu_radio));

        assertEquals("书友", rows(activity, ShouhuRankFragment_.class, 0, 1, R.id.author_text));
        FragmentManager fm = fm(activity);
        // Clicking the tips view starts BuyNobleActivity_ for the same author, 1.
        page(fm, ShouhuRankFragment_.class, 0).getView().findViewById(R.id.tips).performClick();
        Intent buy = shadowOf(activity).getNextStartedActivity();
        assertEquals(BuyNobleActivity_.class.getName(), buy.getComponent().getClassName());
        assertEquals(1L, buy.getLongExtra("authorId", 0));
    }

    @Test
    public void theGiftRankRanksTheGiversOfOneGift() throws Exception {
        gave(other, 2, 5, 5);
        gave(rule.me, 2, 9, 9);
        gave(other, 3, 20, 100);
        Activity activity = start(GiftRankMainActivity_.class, from -> GiftRankMainActivity.start(from, 1L, 2L));

        assertEquals("我,书友", rows(activity, GiftRankChildFragment_.class, 3, 3, R.id.author_text));
        assertEquals("9,5", rows(activity, GiftRankChildFragment_.class, 3, 3, R.id.score_text));
    }
}

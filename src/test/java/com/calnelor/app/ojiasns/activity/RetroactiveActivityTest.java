/*
 * Covers the sign screen for bar 1: today's sign, filling a missed day with sign cards, the offer
 * of a nobility when no cards are left, and the sign rank screen. Before every test, signToday
 * makes the user a fan of bar 1 forty days back and signs today through PostSender.signInBar, so
 * each test starts with one sign. open builds RetroactiveActivity_ for bar 1 and author 1 and
 * waits for the card count. tapYesterday selects yesterday's cell in MonthView with a synthetic
 * touch, and filledDays counts the user's stored fill signs. Rank pages are told apart by their
 * "type" argument.
 */
package com.calnelor.app.ojiasns.activity;

import static com.calnelor.app.ojiasns.account.AccountServerRule.waitUntil;
import static com.calnelor.app.ojiasns.server.Store.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.brilavia.android.base.BaseApplication;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.account.AccountServerRule;
import com.calnelor.app.ojiasns.account.PostSender;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.widget.MonthView;
import com.calnelor.app.ojiasns.fragment.SignRankFragment;
import com.calnelor.app.ojiasns.server.AccountEndpoints;
import com.calnelor.app.ojiasns.server.Store;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Signing in bar 1 (the bar of author 1's book), joined 40 days ago: the month, filling days and the sign rank. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class RetroactiveActivityTest {

    @Rule
    public final AccountServerRule rule = new AccountServerRule();

    @Before
    public void signToday() throws Exception {
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        // Forty days in milliseconds; the trailing 1000L makes the product a long, because
        // 40*24*3600*1000 = 3,456,000,000 would overflow int.
        rule.server.store.insert("barFans", row("uid", rule.me, "barId", 1L,
                "time", System.currentTimeMillis() - 40 * 24 * 3600 * 1000L));
        Activity bar = Robolectric.buildActivity(Activity.class).setup().get();
        List<Serializable> signed = new ArrayList<>();
        // The listener only records the status, so the wait below knows the reply has arrived.
        PostSender.signInBar(bar, 1, new BaseJsonListener<Serializable>() { // as the bar's sign button does
            @Override
            public void onResult(int status, Serializable result) {
                signed.add(status);
            }
        });
        waitUntil(() -> !signed.isEmpty());
    }

    private RetroactiveActivity open() throws Exception {
        RetroactiveActivity screen = Robolectric.buildActivity(RetroactiveActivity_.class,
                new Intent(RuntimeEnvironment.getApplication(), RetroactiveActivity_.class)
                        .putExtra("barId", 1L).putExtra("authorId", 1L)).setup().get();
        // A non-empty card count text marks that the screen's data has loaded.
        waitUntil(() -> text(screen, R.id.had_card_count_tv).length() > 0);
        return screen;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps yesterday in the calendar, going to the month before when today is the first (then true). */
    private static boolean tapYesterday(RetroactiveActivity screen) throws Exception {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        // Yesterday's day of month is larger than today's only across a month boundary: on March
        // 1, yesterday is the 28th or 29th, and either is greater than 1.
        boolean monthBefore = day.get(Calendar.DAY_OF_MONTH) > Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        if (monthBefore) {
            screen.findViewById(R.id.left_arrow).performClick();
            // No view marks the new month as loaded, so the wait simply lets 500 ms pass.
            long settled = System.currentTimeMillis() + 500;
            waitUntil(() -> System.currentTimeMillis() > settled); // lets the month before arrive
        }
        MonthView month = (MonthView) screen.findViewById(R.id.monthView);
        // The width is fixed at 700 px; the touch below assumes 100 px columns and 100 px rows,
        // with the days starting one row down.
        month.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY), 0);
        month.layout(0, 0, 700, month.getMeasuredHeight());
        Calendar first = (Calendar) day.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // Cell index = blanks before the first (its DAY_OF_WEEK minus 1, as Calendar.SUNDAY is 1)
        // + day - 1; for a month starting on a Wednesday (4) and day 10, that is 3 + 9 = 12.
        int cell = first.get(Calendar.DAY_OF_WEEK) - 1 + day.get(Calendar.DAY_OF_MONTH) - 1;
        long now = SystemClock.uptimeMillis();
        // Touches the cell centre: for cell 12, x = 12 % 7 * 100 + 50 = 550 and y = (12 / 7 + 1) *
        // 100 + 50 = 250.
        month.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP,
                cell % 7 * 100 + 50, (cell / 7 + 1) * 100 + 50, 0));
        return monthBefore;
    }

    private long filledDays() {
        // Only rows of type 2 count as fills; the rank test seeds an ordinary sign with type 1.
        return rule.server.store.find("signs", s -> s.get("userId").equals(rule.me) && s.get("type").equals(2)).size();
    }

    @Test
    public void showsTodaysSignAndPlaceAndTheSignCards() throws Exception {
        RetroactiveActivity screen = open();

        // One sign today gives a streak and a total of 1, first place, and no cards yet.
        assertEquals("连续签到1天  累计签到1天", text(screen, R.id.sub_registration_days_tv));
        assertEquals("今日签到第：1 名", text(screen, R.id.registration_rank_tv));
        assertEquals("现有补签卡0张", text(screen, R.id.had_card_count_tv));
        // Today is already signed, so the button is disabled.
        assertEquals(false, screen.findViewById(R.id.registration_btn).isEnabled());
    }

    @Test
    public void withoutCardsFillingOffersANobility() throws Exception {
        RetroactiveActivity screen = open();
        tapYesterday(screen);
        // Selecting yesterday, which is unsigned, enables the button.
        assertEquals(true, screen.findViewById(R.id.registration_btn).isEnabled());

        screen.findViewById(R.id.registration_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("补签卡数量不足，开通爵位可获得补签卡",
                ((TextView) dialog.findViewById(R.id.common_dialog_msg)).getText().toString());
        // The dialog's button starts BuyNobleActivity_, and no fill sign is stored.
        dialog.findViewById(R.id.common_dialog_btn).performClick();
        Intent buy = shadowOf(screen).getNextStartedActivity();
        assertEquals(BuyNobleActivity_.class.getName(), buy.getComponent().getClassName());
        assertEquals(0, filledDays());
    }

    @Test
    public void aNobilitysCardsFillADayAtTheCostShownAndTheStreakGrows() throws Exception {
        Store store = rule.server.store;
        // The order is built by hand and paid straight in the store, without going through the
        // purchase screen.
        AccountEndpoints.payNobility(store, store.insert("orders", row("uid", rule.me, "authorId", 1L,
                "nobilityId", 40L, "monthCount", 1))); // the test's own payment: 侯爵, 4 sign cards
        RetroactiveActivity screen = open();
        assertEquals("现有补签卡4张", text(screen, R.id.had_card_count_tv));
        boolean monthBefore = tapYesterday(screen);
        // The cost is read from the screen with only its digits kept, so the test does not fix it:
        // a cost of 2 expects "现有补签卡2张" afterwards.
        int cost = Integer.parseInt(text(screen, R.id.need_card_count_tv).replaceAll("\\D", ""));

        screen.findViewById(R.id.registration_btn).performClick();
        String left = "现有补签卡" + (4 - cost) + "张";
        waitUntil(() -> text(screen, R.id.had_card_count_tv).equals(left));
        assertEquals(left, text(screen, R.id.had_card_count_tv));
        assertEquals(1, filledDays());
        if (monthBefore) {
            // If yesterday fell in the previous month, go back to the current month before reading
            // the streak.
            screen.findViewById(R.id.right_arrow).performClick();
        }
        // Filling yesterday next to today's sign raises both the streak and the total to 2.
        waitUntil(() -> text(screen, R.id.sub_registration_days_tv).startsWith("连续签到2天"));
        assertEquals("连续签到2天  累计签到2天", text(screen, R.id.sub_registration_days_tv));
    }

    @Test
    public void theSignRankListsTodaysSignsInOrderAndAllSigns() throws Exception {
        // signUp returns the new user's id, which the sign row below uses.
        long other = AccountEndpoints.signUp(rule.server.store, "13900000002", "secret", "书友");
        // This other user's sign shows only on the type 3 page, not in today's type 1 list, as the
        // assertions show.
        rule.server.store.insert("signs", row("userId", other, "barId", 1L, "day", 0L, "type", 1, "signSeriesCount", 1));
        RetroactiveActivity screen = open();
        screen.findViewById(R.id.registration_rank_rank).performClick();
        Activity rank = Robolectric.buildActivity(SignRankActivity_.class, shadowOf(screen).getNextStartedActivity())
                .setup().get();

        assertEquals("我", rows(rank, 1, 1));
        assertEquals("你名列榜单第1名", tips(rank, 1));
        ((SignRankActivity) rank).viewPager.setCurrentItem(2);
        // Pager index 2 holds the type 3 page; switching to it creates that page.
        assertEquals("我,书友", rows(rank, 3, 2));
    }

    private static SignRankFragment page(Activity rank, int type) {
        for (Fragment f : ((SignRankActivity) rank).getSupportFragmentManager().getFragments()) {
            // Rank pages share one fragment class and differ only by the "type" argument.
            if (f instanceof SignRankFragment && f.getArguments().getInt("type") == type) {
                return (SignRankFragment) f;
            }
        }
        return null;
    }

    private static String rows(Activity rank, int type, int count) throws Exception {
        // Waits until the page exists and holds exactly count rows, so reading starts after the
        // data has arrived.
        waitUntil(() -> page(rank, type) != null && list(page(rank, type)).getAdapter().getItemCount() == count);
        RecyclerView list = list(page(rank, type));
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Joins each laid-out row's author_text with commas, giving for example "我,书友".
            shown.append(i == 0 ? "" : ",").append(((TextView) list.getChildAt(i).findViewById(R.id.author_text)).getText());
        }
        return shown.toString();
    }

    private static RecyclerView list(Fragment page) {
        return (RecyclerView) page.getView().findViewById(R.id.recyclerView);
    }

    private static String tips(Activity rank, int type) {
        return ((TextView) page(rank, type).getView().findViewById(R.id.tips)).getText().toString();
    }
}

/*
 * Robolectric tests of the author page: its header, book, fans and gifts, following, sending a
 * flower, and the rows that lead to other screens. prepare() signs the test user in, and signs up
 * a second user who follows author 1 and has given him one gift. open() launches the page as
 * startAuthorPage would and waits for the server's answer before any test reads it.
 */
package com.calnelor.app.ojiasns.bar;

import static com.calnelor.app.ojiasns.account.AccountServerRule.waitUntil;
import static com.calnelor.app.ojiasns.server.Store.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilavia.android.base.BaseApplication;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.account.AccountServerRule;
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

import java.time.Duration;
import java.util.Map;

/** The page of author 1 (墨言, user 900001, writing 青山遗梦 in bar 1), as a post's author row opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class AuthorActivityTest {

    @Rule
    public final AccountServerRule rule = new AccountServerRule();

    /**
     * The id of the second user that prepare() signs up: the one follower and gift giver the page
     * starts with.
     */
    private long other;

    @Before
    public void prepare() {
        // ImageLoader's singleton throws if it is used before init, so it is set up before any
        // page opens.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        new UserPreferences(RuntimeEnvironment.getApplication()).edit().id().put(rule.me).apply();
        other = AccountEndpoints.signUp(rule.server.store, "13900000002", "secret", "书友");
        // This follow gives author 1's account 900001 one fan, so the page opens at 粉丝  1 and a
        // follow raises it to 2.
        rule.server.store.insert("follows", row("uid", other, "targetUid", 900001L));
        // One gift of id 2 and count 3, to no book (bookId 0). It makes the single row in
        // giftLayout with count 3, and the first row of the gift records.
        rule.server.store.insert("giftLog", row("uid", other, "authorId", 1L, "bookId", 0L, "giftId", 2L,
                "count", 3, "oPoint", 3f, "time", System.currentTimeMillis()));
    }

    /**
     * The page is built from the intent that startAuthorPage recorded. The wait on the name field
     * makes sure the server's answer is shown before a test reads the page.
     */
    private AuthorActivity open() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        AuthorActivity.startAuthorPage(from, null, 1L, "");
        AuthorActivity page = Robolectric.buildActivity(AuthorActivity_.class, shadowOf(from).getNextStartedActivity())
                .setup().get();
        waitUntil(() -> text(page, R.id.name).length() > 0);
        return page;
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Returns the intent the click started, or null if it started nothing yet.
     */
    private static Intent next(Activity page, int id) {
        page.findViewById(id).performClick();
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void showsTheAuthorHisBookHisFansAndTheGiftsHeGot() throws Exception {
        AuthorActivity page = open();

        assertEquals("墨言", text(page, R.id.name));
        assertEquals("粉丝  1", text(page, R.id.fans_count));
        assertEquals("青山遗梦", text(page, R.id.book_name));
        // The seeded gift went to book 0, so book 1's flower count starts at 0.
        assertEquals("0", text(page, R.id.book_flower_count));
        assertEquals("3", text(page, R.id.flowers_badge)); // the day's free flowers
        ViewGroup gifts = (ViewGroup) page.findViewById(R.id.giftLayout);
        assertEquals(1, gifts.getChildCount());
        assertEquals("3", ((TextView) gifts.getChildAt(0).findViewById(R.id.gift_count)).getText().toString());
    }

    @Test
    public void theFollowButtonFollowsTheAuthor() throws Exception {
        AuthorActivity page = open();
        page.findViewById(R.id.follow).performClick();
        // The fan count is waited on because the follow goes through the server. Afterwards the
        // button is activated and the store holds two follows of 900001.
        waitUntil(() -> text(page, R.id.fans_count).equals("粉丝  2"));

        assertEquals("粉丝  2", text(page, R.id.fans_count));
        assertEquals(true, page.findViewById(R.id.follow).isActivated());
        assertEquals(2, rule.server.store.find("follows", f -> f.get("targetUid").equals(900001L)).size());
    }

    @Test
    public void aFlowerGoesToTheLatestBook() throws Exception {
        AuthorActivity page = open();
        page.findViewById(R.id.sentFlowerImageView).performClick();
        // The seeded row is the only one with giftId 2, so any other giftId means the flower's
        // record has been written, at index 1.
        waitUntil(() -> !rule.server.store.table("giftLog").stream().allMatch(l -> l.get("giftId").equals(2L)));

        Map<String, Object> flower = rule.server.store.table("giftLog").get(1);
        assertEquals(1L, flower.get("giftId"));
        assertEquals(1L, flower.get("bookId"));
        assertEquals(rule.me, flower.get("uid"));
        // A flower is recorded as gift 1 to the author's book 1 and uses up one of the day's
        // three, leaving 2.
        assertEquals("2", text(page, R.id.flowers_badge));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the flower flies to the book
        assertEquals("1", text(page, R.id.book_flower_count));
    }

    @Test
    public void theRowsLeadToTheRanksTheGiftsAndTheGiftScreen() throws Exception {
        AuthorActivity page = open();

        Intent ranks = next(page, R.id.bar_honor);
        assertEquals(MainRankActivity_.class.getName(), ranks.getComponent().getClassName());
        assertEquals(1L, ranks.getLongExtra("authorId", 0));
        page.findViewById(R.id.bar_gift).performClick();
        // The gift screen starts only after an asynchronous step. peekNextStartedActivity waits
        // for it without using up the intent that is read on the next line.
        waitUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent give = shadowOf(page).getNextStartedActivity();
        assertEquals(GiftGiveActivity_.class.getName(), give.getComponent().getClassName());
        assertEquals("墨言", give.getStringExtra("authorName"));

        Intent gifts = next(page, R.id.authorGift);
        Activity records = Robolectric.buildActivity(AuthorGiftActivity_.class, gifts).setup().get();
        RecyclerView list = (RecyclerView) records.findViewById(R.id.recyclerView);
        // The gift records arrive asynchronously. Row 0 then shows the giver's nick 书友 with 赠送,
        // and the count 3 seeded in prepare().
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        assertEquals("书友赠送", ((TextView) list.getChildAt(0).findViewById(R.id.to_someone_name_tv)).getText().toString());
        assertEquals("X 3", ((TextView) list.getChildAt(0).findViewById(R.id.count_tv)).getText().toString());
    }
}

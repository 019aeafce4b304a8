/*
 * Drives the other-reader screens under Robolectric against the server that AccountServerRule
 * provides. Setup signs up a second reader, makes them a fan of bar 1, and stores three posts: one
 * thread by me, one thread by them, and one reply of theirs under my thread. Each test starts a
 * screen from a bare Activity and builds every next screen from the Intent the previous one
 * started. Before clicking further, it waits for the server's data to appear among the view texts.
 * Assertions check both what the screens show and the rows the store holds afterwards, such as
 * those in follows.
 */
package com.calnelor.app.ojiasns.bar;

import static com.calnelor.app.ojiasns.account.AccountServerRule.waitUntil;
import static com.calnelor.app.ojiasns.bar.BarScreenTest.texts;
import static com.calnelor.app.ojiasns.server.Store.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.account.AccountServerRule;
import com.calnelor.app.ojiasns.activity.FragmentActivity_;
import com.calnelor.app.ojiasns.model2.User;
import com.calnelor.app.ojiasns.server.AccountEndpoints;
import com.calnelor.app.ojiasns.session.UserPreferences;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Another reader's pages: their profile from a bar, following them, their threads and replies. */
@RunWith(RobolectricTestRunner.class)
public class BarUserPageTest {

    /**
     * JUnit makes a new test instance for each test method, so each test gets a fresh rule with
     * its own server, store and signed-in id rule.me.
     */
    @Rule
    public AccountServerRule rule = new AccountServerRule();

    /**
     * A plain activity that the screens under test are started from;
     * shadowOf(from).getNextStartedActivity() hands back the Intent each start queued.
     */
    private final Activity from = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Id of the second reader signed up in setup; the follow assertions match targetUid against
     * it.
     */
    private long other;

    @Before
    public void aReaderWhoWritesAndReplies() {
        // Puts rule.me into UserPreferences before any screen is built, because the follows rows
        // asserted later are expected under uid rule.me.
        new UserPreferences(from).edit().id().put(rule.me).nick().put("我").apply();
        // 书友 is the nick that the profile and floor pages are later expected to show for this
        // reader.
        other = AccountEndpoints.signUp(rule.server.store, "13900000002", "secret", "书友");
        // Makes the other reader a fan of bar 1; openFromTheBar later waits for the text 小说吧 on
        // their profile.
        rule.server.store.insert("barFans", row("uid", other, "barId", 1L));
        // now, now + 1 and now + 2 give the three posts distinct, increasing createTime and
        // lastReplyTime values.
        long now = System.currentTimeMillis();
        // Both threads carry mainPostId 0, while the reply below carries this thread's id, so the
        // id the store assigns is kept.
        long mine = (long) rule.server.store.insert("posts", row("barId", 1L, "uid", rule.me, "mainPostId", 0L,
                "title", "我的帖", "content", "", "createTime", now, "lastReplyTime", now)).get("id");
        rule.server.store.insert("posts", row("barId", 1L, "uid", other, "mainPostId", 0L,
                "title", "他的帖", "content", "正文", "createTime", now + 1, "lastReplyTime", now + 1));
        // The reply has an empty title and its own content; the replies page is later expected to
        // show both 他的回复 and the replied-to title 我的帖.
        rule.server.store.insert("posts", row("barId", 1L, "uid", other, "mainPostId", mine,
                "title", "", "content", "他的回复", "createTime", now + 2, "lastReplyTime", now + 2));
    }

    /**
     * Opens bar 1 and waits for the other reader's thread to be listed. It then clicks the nick in
     * that row and returns the UserActivity_ the click started, once its scroll view shows 小说吧.
     */
    private UserActivity_ openFromTheBar() throws Exception {
        BarActivity.start(from, 1L, null, 0L);
        BarActivity_ bar = Robolectric.buildActivity(BarActivity_.class, shadowOf(from).getNextStartedActivity())
                .setup().get();
        // The thread list is the RecyclerView inside the fragment_content container.
        RecyclerView threads = (RecyclerView) bar.findViewById(R.id.fragment_content).findViewById(R.id.recyclerView);
        // The list fills asynchronously from the server, so the test waits for the rows before
        // scanning child views.
        waitUntil(() -> texts(threads).contains("他的帖"));
        // Only children that exist are scanned. The click goes to user_nick in the row whose texts
        // include 他的帖, so it opens the other reader, not me.
        for (int i = 0; i < threads.getChildCount(); i++) {
            if (texts(threads.getChildAt(i)).contains("他的帖")) {
                threads.getChildAt(i).findViewById(R.id.user_nick).performClick();
            }
        }
        UserActivity_ user = Robolectric.buildActivity(UserActivity_.class, shadowOf(bar).getNextStartedActivity())
                .setup().get();
        waitUntil(() -> texts(user.findViewById(R.id.scroll_view)).contains("小说吧"));
        return user;
    }

    /**
     * Before the follow, the profile shows 书友 and '粉丝  0' with two spaces. After the click, the
     * button becomes activated, the text reads '粉丝  1', and exactly one follows row links rule.me
     * to other.
     */
    @Test
    public void aWritersNickInTheBarOpensTheirProfileWhereTheyAreFollowed() throws Exception {
        UserActivity_ user = openFromTheBar();
        List<String> shown = texts(user.findViewById(R.id.scroll_view));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("书友", "粉丝  0")));

        user.findViewById(R.id.follow).performClick();
        // The follow completes asynchronously; the button's activated state is what signals it is
        // done.
        waitUntil(() -> user.findViewById(R.id.follow).isActivated());

        assertTrue(texts(user.findViewById(R.id.scroll_view)).contains("粉丝  1"));
        assertEquals(1, rule.server.store.find("follows", f -> f.get("uid").equals(rule.me)
                && f.get("targetUid").equals(other)).size());
    }

    /** The texts of the page the screen shows. */
    private static List<String> page(UserPersonalActivity_ screen) {
        // Returns the texts of the first fragment, among all those the activity's support manager
        // holds, whose getUserVisibleHint() is true.
        for (Fragment page : screen.getSupportFragmentManager().getFragments()) {
            if (page.getUserVisibleHint()) {
                return texts(page.getView());
            }
        }
        // When no fragment has the hint set, the test fails with this message.
        throw new AssertionError("no page shown");
    }

    /**
     * The threads and replies entries of the profile each start a UserPersonalActivity_. The
     * threads page must list 他的帖 and must not list my 我的帖; the replies page shows the reply
     * together with the title of the thread it answers.
     */
    @Test
    public void theirThreadsAndRepliesHaveTheirOwnPages() throws Exception {
        UserActivity_ user = openFromTheBar();

        user.findViewById(R.id.user_post).performClick();
        UserPersonalActivity_ threads = Robolectric.buildActivity(UserPersonalActivity_.class,
                shadowOf(user).getNextStartedActivity()).setup().get();
        waitUntil(() -> page(threads).contains("他的帖"));
        // getNextStartedActivity consumes the queued Intent, so each build takes the start made by
        // the click just before it.
        user.findViewById(R.id.user_post_reply).performClick();
        UserPersonalActivity_ replies = Robolectric.buildActivity(UserPersonalActivity_.class,
                shadowOf(user).getNextStartedActivity()).setup().get();
        waitUntil(() -> page(replies).contains("他的回复"));

        assertTrue(page(threads).toString(), !page(threads).contains("我的帖"));
        assertTrue("the thread replied to", page(replies).contains("我的帖"));
    }

    @Test
    public void myPostsPageListsMyFollowersAndMyBars() throws Exception {
        rule.server.store.insert("follows", row("uid", other, "targetUid", rule.me));
        rule.server.store.insert("barFans", row("uid", rule.me, "barId", 2L));
        // The name is read from the store rather than written out, so the check follows whatever
        // bar 2 is seeded with.
        String bar = (String) rule.server.store.byId("bars", 2).get("name");
        User me = new User();
        me.id = rule.me;
        UserPostActivity.startWithTab(from, null, me, 0); // as the mine tab's posts entry does
        UserPersonalActivity_ mine = Robolectric.buildActivity(UserPersonalActivity_.class,
                shadowOf(from).getNextStartedActivity()).setup().get();

        mine.favourTab.performClick();
        // Each wait is followed by the same check, with the page texts as the failure message.
        waitUntil(() -> page(mine).contains("书友"));
        assertTrue(page(mine).toString(), page(mine).contains("书友"));
        mine.barsTab.performClick();
        waitUntil(() -> page(mine).contains(bar));
        assertTrue(page(mine).toString(), page(mine).contains(bar));
    }

    /**
     * Opens my thread, clicks the nick on the floor holding 他的回复, and builds the FragmentActivity_
     * that click starts. That page lists the other reader's threads with 书友 and a follow button
     * that is not activated. The reply view switches it to their replies, and following leaves
     * exactly one follows row from me to them.
     */
    @Test
    public void aFloorWritersNickInAThreadOpensTheirPageWithTabsAndAFollowButton() throws Exception {
        // Setup keeps my thread's id only in a local variable, so the id is found again by its
        // title.
        long mine = (long) rule.server.store.find("posts", p -> "我的帖".equals(p.get("title"))).get(0).get("id");
        PostDetailActivity.start(from, null, mine);
        PostDetailActivity_ detail = Robolectric.buildActivity(PostDetailActivity_.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        RecyclerView floors = (RecyclerView) detail.findViewById(R.id.fragment_content).findViewById(R.id.recyclerView);
        waitUntil(() -> texts(floors).contains("他的回复"));
        for (int i = 0; i < floors.getChildCount(); i++) {
            if (texts(floors.getChildAt(i)).contains("他的回复")) {
                floors.getChildAt(i).findViewById(R.id.user_nick).performClick();
            }
        }
        FragmentActivity_ page = Robolectric.buildActivity(FragmentActivity_.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        // Found from the activity root; the follow and reply views sit inside this list, so they
        // are found through list.findViewById.
        RecyclerView list = (RecyclerView) page.findViewById(R.id.recyclerView);
        waitUntil(() -> texts(list).contains("他的帖"));
        assertTrue(texts(list).contains("书友"));
        assertTrue("not yet followed", !list.findViewById(R.id.follow).isActivated());

        list.findViewById(R.id.reply).performClick();
        // Switching to replies reloads the list, so the test waits for 他的回复 before clicking
        // follow.
        waitUntil(() -> texts(list).contains("他的回复"));
        list.findViewById(R.id.follow).performClick();
        waitUntil(() -> list.findViewById(R.id.follow).isActivated());

        assertEquals(1, rule.server.store.find("follows", f -> f.get("uid").equals(rule.me)
                && f.get("targetUid").equals(other)).size());
    }
}

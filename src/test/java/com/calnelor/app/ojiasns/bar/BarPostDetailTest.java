/*
 * Drives a thread's detail screen end to end against the rule's server. Every test starts from a
 * thread with one floor, and that floor has one comment. Each test then acts through the real
 * views and checks both what the list shows and which rows the server's store holds. Local helpers
 * open the screen and wait for the first floor, find a list row by its text, and fill the reply
 * box; send and texts come from BarScreenTest. Screens are built from the intent a launcher
 * activity recorded, so each recorded intent must be taken before the next launch from the same
 * activity.
 */
package com.calnelor.app.ojiasns.bar;

import static com.calnelor.app.ojiasns.account.AccountServerRule.waitUntil;
import static com.calnelor.app.ojiasns.bar.BarScreenTest.send;
import static com.calnelor.app.ojiasns.bar.BarScreenTest.texts;
import static com.calnelor.app.ojiasns.server.Store.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brilavia.android.base.ui.LinearListView;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.account.AccountServerRule;
import com.android.volley.VolleyError;
import com.brilavia.android.base.AppStore;
import com.calnelor.app.ojiasns.account.PostSender;
import com.calnelor.app.ojiasns.activity.FragmentActivity_;
import com.calnelor.app.ojiasns.bar.model.SendPostResponse;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.server.AccountEndpoints;
import com.calnelor.app.ojiasns.session.UserPreferences;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** A thread's page: its floors and their comments, replying, liking, reporting, moderating. */
@RunWith(RobolectricTestRunner.class)
public class BarPostDetailTest {

    /**
     * A new rule instance serves each test: rule.me is the signed-in user's id, and
     * rule.server.store is the table store that setup writes to and the assertions read.
     */
    @Rule
    public AccountServerRule rule = new AccountServerRule();

    /**
     * Blank activity used as the context for preferences and senders, and as the launcher whose
     * started intents are read back with shadowOf(from).
     */
    private final Activity from = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Ids of the thread and its first floor, set by the setup method before each test.
     */
    private long thread;
    private long floor;

    @Before
    public void aThreadWithAFloorAndAComment() throws Exception {
        // The device identity is written before any post is sent or any screen is opened.
        new UserPreferences(from).edit().id().put(rule.me).nick().put("我").apply();
        // A main post id of 0 makes a thread in bar 1; the floor below passes the thread's id
        // instead, with an empty title.
        thread = send(from, 1, 0, "主帖标题", "主帖正文");
        floor = send(from, 1, thread, "", "一楼的话");
        // The comment goes straight into the store rather than through the screen, so it is
        // already there on the first load; its postId ties it to the floor.
        rule.server.store.insert("comments", row("postId", floor, "uid", rule.me, "content", "说得好",
                "createTime", System.currentTimeMillis()));
    }

    private static RecyclerView list(Activity detail) {
        // The list is looked up inside the fragment_content container, the same way the bar
        // screen's list is found.
        return (RecyclerView) detail.findViewById(R.id.fragment_content).findViewById(R.id.recyclerView);
    }

    private PostDetailActivity_ open(Intent intent) throws Exception {
        // setup() takes the activity through create, start and resume before the wait begins.
        PostDetailActivity_ detail = Robolectric.buildActivity(PostDetailActivity_.class, intent).setup().get();
        // Returns only once the first floor's text is laid out, so callers act on a loaded first
        // page.
        waitUntil(() -> texts(list(detail)).contains("一楼的话"));
        return detail;
    }

    private PostDetailActivity_ open() throws Exception {
        // Launches through PostDetailActivity.start with null as the second argument, then builds
        // the activity from the intent recorded on the launcher.
        PostDetailActivity.start(from, null, thread);
        return open(shadowOf(from).getNextStartedActivity());
    }

    /** The row that shows the text, scrolling the list from its top. */
    private static View rowShowing(RecyclerView list, String text) {
        // Starting from the top means the search covers only the rows that fit the 4000-pixel
        // layout height from position 0; a row further down is not attached, and the lookup fails.
        list.scrollToPosition(0);
        // Called for its layout side effect, which attaches the children that the loop reads.
        texts(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        // The message carries every text on screen, so a failure shows what was there instead.
        throw new AssertionError(text + " not in " + texts(list));
    }

    @Test
    public void aThreadOpenedFromItsBarShowsItsFloorsAndTheirComments() throws Exception {
        BarActivity.start(from, 1L, null, 0L);
        BarActivity_ bar = Robolectric.buildActivity(BarActivity_.class, shadowOf(from).getNextStartedActivity())
                .setup().get();
        RecyclerView threads = (RecyclerView) bar.findViewById(R.id.fragment_content).findViewById(R.id.recyclerView);
        waitUntil(() -> texts(threads).contains("主帖标题"));
        // Tapping the thread row records the detail intent on the bar activity, which the next
        // line reads.
        rowShowing(threads, "主帖标题").performClick();

        List<String> shown = texts(list(open(shadowOf(bar).getNextStartedActivity())));

        assertTrue(shown.toString(), shown.contains("主帖标题"));
        assertTrue(shown.contains("主帖正文"));
        assertTrue(shown.contains("一楼的话"));
        // The comment is matched as part of a longer text, so a row that joins it with other words
        // still counts.
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.contains("说得好")));
    }

    private static void reply(Activity detail, String text) {
        ((EditText) detail.findViewById(R.id.input_text)).setText(text);
        // The same send button serves both kinds of reply; whether the text becomes a floor or a
        // comment depends on what was tapped before.
        detail.findViewById(R.id.input_send_btn).performClick();
    }

    @Test
    public void theReplyBoxAddsAFloorAndTappingAFloorAnswersUnderIt() throws Exception {
        PostDetailActivity_ detail = open();

        // With nothing tapped, the reply becomes a new floor of the thread.
        reply(detail, "二楼来了");
        waitUntil(() -> texts(list(detail)).contains("二楼来了"));
        list(detail).scrollToPosition(0);
        // A single copy of the title shows that the head was not added a second time when the list
        // grew.
        assertEquals("the next page is added below", 1, Collections.frequency(texts(list(detail)), "主帖标题"));
        // Tapping the first floor aims the next reply at it, so the second reply becomes a comment
        // under that floor.
        rowShowing(list(detail), "一楼的话").performClick();
        reply(detail, "同意");
        // The row is looked up afresh on each check, because a refresh can rebind rows to new
        // views.
        waitUntil(() -> texts(rowShowing(list(detail), "一楼的话")).stream().anyMatch(t -> t.contains("同意")));

        // The store confirms each kind: the floor is a post whose mainPostId is the thread, and
        // the comment is a comments row whose postId is the floor.
        assertEquals(1, rule.server.store.find("posts", p -> "二楼来了".equals(p.get("content"))
                && p.get("mainPostId").equals(thread)).size());
        assertEquals(1, rule.server.store.find("comments", c -> "同意".equals(c.get("content"))
                && c.get("postId").equals(floor)).size());
    }

    @Test
    public void theThreadAndAFloorAreLikedOnce() throws Exception {
        PostDetailActivity_ detail = open();

        // The thread is liked from the input bar's support button; the floor is liked from its own
        // row's button.
        detail.findViewById(R.id.input_support).performClick();
        rowShowing(list(detail), "一楼的话").findViewById(R.id.post_support).performClick();
        // Only the floor's button is waited on; the thread's like is checked in the store alone.
        waitUntil(() -> !rowShowing(list(detail), "一楼的话").findViewById(R.id.post_support).isEnabled());

        assertEquals("1", ((TextView) rowShowing(list(detail), "一楼的话")
                .findViewById(R.id.post_support)).getText().toString());
        // Exactly one support row exists per post, matched by postId.
        assertEquals(1, rule.server.store.find("supports", s -> s.get("postId").equals(thread)).size());
        assertEquals(1, rule.server.store.find("supports", s -> s.get("postId").equals(floor)).size());
    }

    @Test
    public void theThreadAndAFloorAreReported() throws Exception {
        PostDetailActivity_ detail = open();

        ViewGroup menu = (ViewGroup) detail.findViewById(R.id.toolbar_menu);
        // The thread's report entry sits behind the last item of the toolbar menu, which opens a
        // dialog.
        menu.getChildAt(menu.getChildCount() - 1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.report).performClick();
        // The floor is reported only after the thread's report has shown its toast, so the two
        // report rows are stored in that order, and the final assertions rely on it.
        waitUntil(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
        rowShowing(list(detail), "一楼的话").findViewById(R.id.post_more).performClick();
        // The floor's more button opens a popup window rather than a dialog, so its view comes
        // from the application's latest popup.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.post_report).performClick();
        waitUntil(() -> rule.server.store.table("reports").size() == 2);

        assertEquals(thread, rule.server.store.table("reports").get(0).get("postId"));
        assertEquals(floor, rule.server.store.table("reports").get(1).get("postId"));
    }

    @Test
    public void onlyTheThreadWritersFloorsShowWhenAskedFor() throws Exception {
        // A second account writes a floor directly into the store, so the list holds floors by two
        // writers.
        long other = AccountEndpoints.signUp(rule.server.store, "13900000002", "secret", "书友");
        rule.server.store.insert("posts", row("barId", 1L, "uid", other, "mainPostId", thread, "title", "",
                "content", "路过", "createTime", System.currentTimeMillis()));
        PostDetailActivity_ detail = open();
        assertTrue(texts(list(detail)).contains("路过"));

        ViewGroup menu = (ViewGroup) detail.findViewById(R.id.toolbar_menu);
        // The first toolbar menu item switches the list to show only the thread writer's floors.
        menu.getChildAt(0).performClick();
        waitUntil(() -> !texts(list(detail)).contains("路过"));

        assertTrue(texts(list(detail)).contains("一楼的话"));
        // The activity's showAll field reads true after the switch.
        assertTrue(detail.showAll);
    }

    @Test
    public void theFirstFloorOfAThreadWithoutFloorsLeavesOneHead() throws Exception {
        // A new thread in bar 1 with no floors; the shared open() is not used here because it
        // waits for the setup floor's text.
        long bare = send(from, 1, 0, "无人回复", "空帖");
        PostDetailActivity.start(from, null, bare);
        PostDetailActivity_ detail = Robolectric.buildActivity(PostDetailActivity_.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        waitUntil(() -> texts(list(detail)).contains("空帖"));

        reply(detail, "沙发");
        waitUntil(() -> texts(list(detail)).contains("沙发"));
        list(detail).scrollToPosition(0);

        // The title appears once, so adding the first floor did not add a second head.
        assertEquals(1, Collections.frequency(texts(list(detail)), "无人回复"));
    }

    /** Makes the signed-in user a manager of bar 1, on the server and on the device (as signing in leaves it). */
    private void manageBar1() {
        // The server decides permissions from the manageBarIds list on the user's row.
        rule.server.store.one("users", u -> u.get("id").equals(rule.me)).put("manageBarIds", List.of(1L));
        // The device copy holds the same ids as a string with a comma before and after each one,
        // here ",1,".
        new UserPreferences(from).edit().manageBarIds().put(",1,").apply();
    }

    @Test
    public void aManagerLocksTheThreadAndSilencesAFloorsWriterWhoseNextPostIsRefused() throws Exception {
        long other = AccountEndpoints.signUp(rule.server.store, "13900000002", "secret", "书友");
        // The floor to be silenced belongs to the second account, not to the signed-in manager.
        rule.server.store.insert("posts", row("barId", 1L, "uid", other, "mainPostId", thread, "title", "",
                "content", "捣乱", "createTime", System.currentTimeMillis()));
        manageBar1();
        PostDetailActivity_ detail = open();

        // Managing the thread goes through the post_manager button on the head row, then a choice
        // dialog and a confirmation dialog.
        rowShowing(list(detail), "主帖标题").findViewById(R.id.post_manager).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.manager_lock).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_btn).performClick();
        // The store's lockType is compared as an Integer 1, and the test continues once it is set.
        waitUntil(() -> Integer.valueOf(1).equals(rule.server.store.byId("posts", thread).get("lockType")));
        assertEquals(1, rule.server.store.byId("posts", thread).get("lockType"));

        // Managing a floor goes through a long press on its row.
        rowShowing(list(detail), "捣乱").performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.manager_ban).performClick();
        // The ban length is picked by index from the alert dialog's items, then confirmed.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 24小时
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_btn).performClick();
        waitUntil(() -> !rule.server.store.table("silences").isEmpty());
        // The silence row names the floor's writer.
        assertEquals(other, rule.server.store.table("silences").get(0).get("uid"));

        // Switches the app's stored uid and token to the silenced account, so the next post is
        // sent as that user.
        AppStore.setUid(String.valueOf(other));
        AppStore.setToken(AccountEndpoints.signIn(rule.server.store, other));
        List<String> refused = new ArrayList<>();
        // The listener records "sent" on success or the error message on failure; the one-element
        // list then proves that exactly one callback came and that it was the refusal carrying the
        // server's message.
        PostSender.sendPost(from, 1, 0, "又来", "再捣乱", null, new BaseJsonListener<SendPostResponse>() {
            @Override
            public void onResult(int status, SendPostResponse response) {
                refused.add("sent");
            }

            @Override
            public void onFailure(int errorCode, VolleyError error) {
                refused.add(error.getMessage());
            }
        });
        waitUntil(() -> !refused.isEmpty());
        assertEquals(List.of("你已被禁言"), refused);
    }

    @Test
    public void aReaderWhoManagesNoBarCannotDeleteAFloor() throws Exception {
        // The server's user row is left without managed bars, so the manager menu still opens on
        // the device but the server turns the delete down.
        new UserPreferences(from).edit().manageBarIds().put(",1,").apply(); // the device alone says so
        PostDetailActivity_ detail = open();

        rowShowing(list(detail), "一楼的话").performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.manager_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_btn).performClick();
        waitUntil(() -> "没有管理权限".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("没有管理权限", ShadowToast.getTextOfLatestToast());
        // The floor is still in the store after the refusal.
        assertEquals(1, rule.server.store.find("posts", p -> p.get("id").equals(floor)).size());
    }

    @Test
    public void aModeratorDeletesACommentAndAFloor() throws Exception {
        manageBar1();
        PostDetailActivity_ detail = open();

        // The floor's comments sit in a LinearListView inside its row; child 0 is the comment made
        // in setup.
        LinearListView comments = (LinearListView) rowShowing(list(detail), "一楼的话").findViewById(R.id.post_reply_list);
        // The long press goes to the comment's content view, not to the floor row.
        comments.getChildAt(0).findViewById(R.id.content).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.manager_del).performClick();
        // it asks about the floor, then about the comment on top: only the comment's is confirmed
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_btn).performClick();
        // Waiting on the list makes sure the screen has dropped the comment before the store is
        // checked.
        waitUntil(() -> texts(list(detail)).stream().noneMatch(t -> t.contains("说得好")));
        assertTrue(rule.server.store.table("comments").isEmpty());
        assertEquals("the floor stays", 1, rule.server.store.find("posts", p -> p.get("id").equals(floor)).size());

        // The second delete targets the floor row itself and removes the post.
        rowShowing(list(detail), "一楼的话").performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.manager_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_btn).performClick();
        waitUntil(() -> !texts(list(detail)).contains("一楼的话"));
        assertTrue(rule.server.store.find("posts", p -> p.get("id").equals(floor)).isEmpty());
    }

    @Test
    public void aModeratorDeletingACommentIsAskedOnlyAboutTheComment() throws Exception {
        manageBar1();
        PostDetailActivity_ detail = open();

        LinearListView comments = (LinearListView) rowShowing(list(detail), "一楼的话").findViewById(R.id.post_reply_list);
        comments.getChildAt(0).findViewById(R.id.content).performLongClick();
        // Dialogs already shown are counted first, so the check measures only what the delete
        // choice opens.
        int shown = ShadowDialog.getShownDialogs().size();
        ShadowDialog.getLatestDialog().findViewById(R.id.manager_del).performClick();
        // One new dialog means the delete asked once, about the comment alone.
        assertEquals("one confirmation", shown + 1, ShadowDialog.getShownDialogs().size());

        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_btn).performClick();
        waitUntil(() -> rule.server.store.table("comments").isEmpty());
        // Deleting the comment removes neither the thread nor the floor.
        assertEquals(1, rule.server.store.find("posts", p -> p.get("id").equals(thread)).size());
        assertEquals(1, rule.server.store.find("posts", p -> p.get("id").equals(floor)).size());
    }

    @Test
    public void aFloorsCommentsOpenInFullAndTakeANewOne() throws Exception {
        // Three more comments are added, so the floor holds four including the one from setup.
        for (int i = 2; i <= 4; i++) {
            rule.server.store.insert("comments", row("postId", floor, "uid", rule.me, "content", "评论" + i,
                    "createTime", System.currentTimeMillis()));
        }
        PostDetailActivity_ detail = open();
        // post_reply_more on the floor row opens the full comment screen, which is built from the
        // detail's recorded intent.
        rowShowing(list(detail), "一楼的话").findViewById(R.id.post_reply_more).performClick();
        CommentActivity_ comments = Robolectric.buildActivity(CommentActivity_.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        waitUntil(() -> texts(list(comments)).contains("评论4"));
        // The toolbar title names the floor by its number, "1楼" for the first floor.
        assertEquals("1楼", ((TextView) comments.findViewById(R.id.toolbar_title_name)).getText().toString());

        // The comment screen's reply box adds a comment to that floor without any tap on a row
        // first.
        reply(comments, "第五条");
        waitUntil(() -> texts(list(comments)).contains("第五条"));

        // The full screen shows the floor's own text together with every comment.
        assertTrue(texts(list(comments)).containsAll(Arrays.asList("一楼的话", "说得好", "评论2", "评论3")));
        assertEquals(1, rule.server.store.find("comments", c -> "第五条".equals(c.get("content"))
                && c.get("postId").equals(floor)).size());
    }

    @Test
    public void aLongThreadsFloorsAllShowOnThePageOfAllFloors() throws Exception {
        // Twenty more floors, numbered 2 to 21 in their text, give the thread 21 floors.
        for (int i = 2; i <= 21; i++) {
            rule.server.store.insert("posts", row("barId", 1L, "uid", rule.me, "mainPostId", thread, "title", "",
                    "content", "第" + i + "层", "createTime", System.currentTimeMillis()));
        }
        PostDetailActivity_ detail = open();
        RecyclerView floors = list(detail);
        // The have_more view sits at the end of the list, so the list is scrolled to its last item
        // and laid out before the lookup.
        floors.scrollToPosition(floors.getAdapter().getItemCount() - 1);
        texts(floors);
        floors.findViewById(R.id.have_more).performClick();
        FragmentActivity_ all = Robolectric.buildActivity(FragmentActivity_.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        RecyclerView page = (RecyclerView) all.findViewById(R.id.recyclerView);
        waitUntil(() -> texts(page).contains("第21层"));
        // The 21st floor shows while the first is absent, so the first load stopped short of the
        // oldest floor.
        assertTrue("newest first, a page at a time", !texts(page).contains("一楼的话"));
        page.scrollToPosition(page.getAdapter().getItemCount() - 1);
        texts(page);
        // footer_tips at the end of the page loads the next page.
        page.findViewById(R.id.footer_tips).performClick();
        // An item count of 22 is the 21 floors plus one more item.
        waitUntil(() -> page.getAdapter().getItemCount() == 22);
        page.scrollToPosition(page.getAdapter().getItemCount() - 1);

        // After the second load, the first floor is reachable at the end of the page.
        assertTrue(texts(page).contains("一楼的话"));
    }
}

/*
 * Exercises a bar's screen through its list: the head row, the thread rows and their controls.
 * Data is written either through the app's sender or straight into the rule's store. send and
 * texts are package-wide and also serve the detail and writing tests: send posts through
 * PostSender and waits for the new id, while texts lays a view out at a fixed phone width and
 * gathers its visible texts in view order. Rows are found by adapter position: 0 is the head, 1
 * holds the sort control or the books, and threads start at 2.
 */
package com.calnelor.app.ojiasns.bar;

import static com.calnelor.app.ojiasns.account.AccountServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.account.AccountServerRule;
import com.calnelor.app.ojiasns.account.PostSender;
import com.calnelor.app.ojiasns.bar.model.SendPostResponse;
import com.calnelor.app.ojiasns.server.Store;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.session.UserPreferences;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** A bar's page as the user opens it: its head, its threads, following it and liking a thread. */
@RunWith(RobolectricTestRunner.class)
public class BarScreenTest {

    @Rule
    public AccountServerRule rule = new AccountServerRule();

    /**
     * Launcher activity whose started intents open the bar screen.
     */
    private final Activity from = Robolectric.buildActivity(Activity.class).setup().get();

    /** What signing in leaves on the device. */
    @Before
    public void signedIn() {
        new UserPreferences(from).edit().id().put(rule.me).nick().put("我").apply();
    }

    /**
     * A mainPostId of 0 sends a new thread to the bar; any other id sends a floor under that
     * thread.
     */
    static long send(Activity from, long barId, long mainPostId, String title, String content) throws Exception {
        List<Long> ids = new ArrayList<>();
        // The callback adds the response's postId to the list captured from the enclosing method.
        PostSender.sendPost(from, barId, mainPostId, title, content, null, new BaseJsonListener<SendPostResponse>() {
            @Override
            public void onResult(int status, SendPostResponse response) {
                ids.add(response.postId);
            }
        });
        // Returns the first id the callback reported.
        waitUntil(() -> !ids.isEmpty());
        return ids.get(0);
    }

    /** The texts the view shows, after laying it out on a phone-sized screen. */
    static List<String> texts(View view) {
        // The width is fixed at 480 pixels and the height may reach 4000, so a RecyclerView
        // attaches only the rows that fit in that height.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        // Layout uses the measured height, so children get positions and lists bind their rows.
        view.layout(0, 0, 480, view.getMeasuredHeight());
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Invisible and gone views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // Subclasses of TextView, such as EditText and Button, are collected too.
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            // Children are visited depth first and in order, so the order of the result follows
            // the order on screen, which the sort assertions depend on.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Opens bar 1 as the home tab does and waits until it shows the text. */
    private BarActivity_ open(String shown) throws Exception {
        BarActivity.start(from, 1L, null, 0L);
        BarActivity_ bar = Robolectric.buildActivity(BarActivity_.class, shadowOf(from).getNextStartedActivity())
                .setup().get();
        waitUntil(() -> texts(list(bar)).contains(shown));
        return bar;
    }

    private static RecyclerView list(Activity bar) {
        return (RecyclerView) bar.findViewById(R.id.fragment_content).findViewById(R.id.recyclerView);
    }

    @Test
    public void aBarShowsItsCountsAndThreadsLatestReplyOrNewestFirst() throws Exception {
        long older = send(from, 1, 0, "第一帖", "正文一");
        send(from, 1, 0, "第二帖", "正文二");
        // A floor under the older thread makes it the thread with the latest reply.
        send(from, 1, older, "", "回复");
        // A thread in bar 2 must not appear in bar 1.
        send(from, 2, 0, "别的吧", "不在此吧");

        BarActivity_ bar = open("正文二");
        List<String> shown = texts(list(bar));

        // The head counts two threads in bar 1; neither the floor nor the other bar's thread is
        // counted.
        assertTrue(shown.toString(), shown.contains("帖子: 2"));
        // By default, the older thread, which has the latest reply, comes first.
        assertTrue(shown.toString(), shown.indexOf("第一帖") < shown.indexOf("第二帖"));
        assertTrue(shown.contains("正文一"));
        assertFalse(shown.contains("别的吧"));

        // The sort control in row 1 opens a dialog, and its send button applies the choice.
        row(list(bar), 1).findViewById(R.id.sortWrapper).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.send).performClick();
        waitUntil(() -> texts(list(bar)).indexOf("第二帖") < texts(list(bar)).indexOf("第一帖"));
        assertTrue("newest thread first", texts(list(bar)).indexOf("第二帖") < texts(list(bar)).indexOf("第一帖"));
    }

    private static View row(RecyclerView list, int position) {
        // Laying the list out first makes sure the holder at that position is bound; a position
        // beyond the laid-out height has no holder, and the next line throws.
        texts(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void theHeadFollowsTheBarAndSignsIn() throws Exception {
        BarActivity_ bar = open("小说");
        View head = row(list(bar), 0);
        // Following is done with the head's attention button; the head is looked up again
        // afterwards because it may be rebound.
        head.findViewById(R.id.attention).performClick();
        waitUntil(() -> texts(row(list(bar), 0)).contains("粉丝: 1"));
        row(list(bar), 0).findViewById(R.id.sign).performClick();
        waitUntil(() -> texts(row(list(bar), 0)).contains("已签到"));

        // The signed-in user has one barFans row and one signs row; the signs table stores the
        // user under userId.
        assertEquals(1, rule.server.store.find("barFans", f -> f.get("uid").equals(rule.me)).size());
        assertEquals(1, rule.server.store.find("signs", s -> s.get("userId").equals(rule.me)).size());
        assertTrue("a fan's button shows the fan's title", texts(row(list(bar), 0)).contains("见 习"));
    }

    @Test
    public void aBooksBarShowsItsBooksAndOpensItsHonourRankAndItsAuthorsHome() throws Exception {
        BarActivity_ bar = open("青山遗梦");
        // This bar's data includes books, and row 1 shows a genre.
        assertTrue(texts(row(list(bar), 1)).contains("玄幻"));

        // The honour button opens a web page activity.
        bar.findViewById(R.id.bar_honor).performClick();
        assertEquals(com.calnelor.app.ojiasns.activity.WebActivity_.class.getName(),
                shadowOf(bar).getNextStartedActivity().getComponent().getClassName());
        // The head image opens the author's home, passing the author's uid 900001 as the uid
        // extra.
        row(list(bar), 0).findViewById(R.id.headImage).performClick();
        assertEquals("墨言's account", 900001L, shadowOf(bar).getNextStartedActivity().getLongExtra("uid", 0));
    }

    @Test
    public void aTapOnTheHeadOfABarTheServerDoesNotKnowOpensNothing() throws Exception {
        // Bar 99 is unknown to the server, and the screen shows an error toast for it.
        BarActivity.start(from, 99L, null, 0L);
        BarActivity_ bar = Robolectric.buildActivity(BarActivity_.class, shadowOf(from).getNextStartedActivity())
                .setup().get();
        waitUntil(() -> "吧不存在".equals(ShadowToast.getTextOfLatestToast()));
        // The head row still exists and can be tapped, but without bar data the tap starts
        // nothing.
        row(list(bar), 0).findViewById(R.id.headImage).performClick();

        assertNull(shadowOf(bar).getNextStartedActivity());
    }

    /** Binding a voice row stops its animation (AudioPlayer.stopAnimation): the row must carry one. */
    @Test
    public void aVoiceThreadShowsItsLengthAndPlayIconInTheList() throws Exception {
        // The voice thread's audio URL points at the rule's server, and its audioTime is 1600.
        rule.server.store.insert("posts", Store.row("barId", 1L, "uid", rule.me, "mainPostId", 0L, "title", "语音帖",
                "content", "", "audio", rule.server.baseUrl() + "/voice.amr", "audioTime", 1600,
                "createTime", System.currentTimeMillis()));
        BarActivity_ bar = open("语音帖");
        TextView voice = (TextView) row(list(bar), 2).findViewById(R.id.post_audio);

        // An audioTime of 1600 shows as "2″", so 1.6 becomes 2 whole units.
        assertEquals("2″", voice.getText().toString());
        // The left compound drawable of the length view must be an AnimationDrawable.
        assertTrue(voice.getCompoundDrawables()[0] instanceof android.graphics.drawable.AnimationDrawable);
    }

    @Test
    public void likingAThreadInTheListCountsItOnce() throws Exception {
        long thread = send(from, 1, 0, "第一帖", "正文一");
        BarActivity_ bar = open("第一帖");
        // Row 2 is the only thread in the list.
        TextView like = (TextView) row(list(bar), 2).findViewById(R.id.post_support);
        like.performClick();
        waitUntil(() -> "1".equals(((TextView) row(list(bar), 2).findViewById(R.id.post_support)).getText().toString()));

        // After one like the button is disabled, so the like cannot be repeated from the list.
        assertFalse(row(list(bar), 2).findViewById(R.id.post_support).isEnabled());
        assertEquals(1, rule.server.store.find("supports", s -> s.get("postId").equals(thread)).size());
    }
}

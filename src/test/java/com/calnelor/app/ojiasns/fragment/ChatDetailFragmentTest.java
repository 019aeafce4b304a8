/*
 * Seeds the rule's fake server store with a user the signed-in account follows. That user has a
 * thread and a reply to it. The test opens the message screen, taps the chat row and builds the
 * FragmentActivity_ that this tap started. It then waits for the trends list and checks that the
 * reply comes first and the thread second.
 */
package com.calnelor.app.ojiasns.fragment;

import static com.calnelor.app.ojiasns.account.AccountServerRule.waitUntil;
import static com.calnelor.app.ojiasns.server.Store.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brilavia.android.base.BaseApplication;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.account.AccountServerRule;
import com.calnelor.app.ojiasns.activity.FragmentActivity_;
import com.calnelor.app.ojiasns.activity.MessageActivity;
import com.calnelor.app.ojiasns.activity.MessageActivity_;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;

/** The chat tab's trends row of the message screen, opening the trends of the users one follows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ChatDetailFragmentTest {

    @Rule
    public AccountServerRule rule = new AccountServerRule();

    @Test
    public void theTrendsRowListsTheThreadsAndFloorsOfFollowedUsersNewestFirst() throws Exception {
        // Universal Image Loader rejects display calls until it is initialised, so it is
        // configured before any screen is built.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        long now = System.currentTimeMillis();
        rule.server.store.insert("users", row("id", 100008L, "nick", "书友", "head", ""));
        rule.server.store.insert("follows", row("uid", rule.me, "targetUid", 100008L));
        // insert returns the stored row, including its generated id. A mainPostId of 0 marks this
        // post as a thread.
        Map<String, Object> thread = rule.server.store.insert("posts", row("barId", 1L, "uid", 100008L, "mainPostId", 0L,
                "title", "书荒了", "content", "求推荐", "createTime", now));
        // The reply points at the thread's id and is stamped 1 ms later, so newest first puts it
        // at the top.
        rule.server.store.insert("posts", row("barId", 1L, "uid", 100008L, "mainPostId", thread.get("id"),
                "content", "自己顶", "createTime", now + 1));

        MessageActivity messages = Robolectric.buildActivity(MessageActivity_.class).setup().get();
        messages.findViewById(R.id.chat_layout).performClick();
        // The intent the message screen started is fed to the new activity, which stands in for
        // the real navigation.
        FragmentActivity_ screen = Robolectric.buildActivity(FragmentActivity_.class,
                shadowOf(messages).getNextStartedActivity()).setup().get();
        assertEquals("动态消息", ((TextView) screen.findViewById(R.id.toolbar_title_name)).getText().toString());
        Fragment trends = screen.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        RecyclerView list = (RecyclerView) trends.getView().findViewById(R.id.recyclerView);
        // Posts load asynchronously, so the test polls until both rows are in the adapter.
        waitUntil(() -> list.getAdapter().getItemCount() >= 2);
        list.measure(0, 0);
        // A 1600 px height gives both rows a child view to read.
        list.layout(0, 0, 480, 1600);

        View floor = list.getChildAt(0);
        assertEquals("书友", text(floor, R.id.nick));
        assertEquals("自己顶", text(floor, R.id.content));
        // A reply row also shows its thread's author, followed by a colon, and the thread's title.
        assertEquals("书友:", text(floor, R.id.name));
        assertEquals("书荒了", text(floor, R.id.title));
        assertEquals("求推荐", text(list.getChildAt(1), R.id.content));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}

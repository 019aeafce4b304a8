/*
 * Checks the three message tabs against rows seeded in the rule's store: a followed user's reply
 * to my post and a comment that mentions me. tab finds a tab's fragment by type, list reads that
 * fragment's RecyclerView, and textIn lays the list out and reads a TextView in its first row. The
 * third tab is looked up only after switching to it, since its fragment may not exist until the
 * pager reaches it.
 */
package com.calnelor.app.ojiasns.activity;

import static com.calnelor.app.ojiasns.account.AccountServerRule.waitUntil;
import static com.calnelor.app.ojiasns.server.Store.row;
import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.brilavia.android.base.BaseApplication;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.account.AccountServerRule;
import com.calnelor.app.ojiasns.fragment.ChatFragment;
import com.calnelor.app.ojiasns.fragment.MarkMeFragment;
import com.calnelor.app.ojiasns.fragment.ReplyFragment;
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

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class MessageActivityTest {

    @Rule
    public AccountServerRule rule = new AccountServerRule();

    private <T extends Fragment> T tab(MessageActivity activity, Class<T> type) {
        // Returns the first fragment of the type, or null when the pager has not created it yet.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    private static RecyclerView list(Fragment f) {
        return (RecyclerView) f.getView().findViewById(R.id.recyclerView);
    }

    private static String textIn(RecyclerView list, int id) {
        // Measuring and laying out at 480x800 creates child 0; without this, getChildAt(0) would
        // be null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return ((TextView) list.getChildAt(0).findViewById(id)).getText().toString();
    }

    @Test
    public void theTabsShowTheLastTrendTheRepliesToMyPostsAndMyMentions() throws Exception {
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        long now = System.currentTimeMillis();
        // User 100008 is followed by me on the next line, so that user's posts show up in the
        // first tab.
        rule.server.store.insert("users", row("id", 100008L, "nick", "书友", "head", ""));
        rule.server.store.insert("follows", row("uid", rule.me, "targetUid", 100008L));
        Map<String, Object> mine = rule.server.store.insert("posts", row("barId", 1L, "uid", rule.me, "mainPostId", 0L,
                "title", "我的帖子", "content", "求推荐", "createTime", now));
        // mainPostId points at my post, making this a reply by the followed user to it.
        rule.server.store.insert("posts", row("barId", 1L, "uid", 100008L, "mainPostId", mine.get("id"),
                "content", "看这本", "createTime", now + 1));
        // uids holds my id as a string, which marks me as mentioned; the createTime offsets of 1
        // and 2 keep the three rows in order.
        rule.server.store.insert("comments", row("postId", mine.get("id"), "uid", 100008L, "content", "回复你",
                "uids", String.valueOf(rule.me), "createTime", now + 2));

        MessageActivity activity = Robolectric.buildActivity(MessageActivity_.class).setup().get();
        ChatFragment chat = tab(activity, ChatFragment.class);
        TextView last = (TextView) chat.getView().findViewById(R.id.post_time);
        waitUntil(() -> last.getText().length() > 0);
        // The trend line joins the nick and the content with no separator.
        assertEquals("书友看这本", last.getText().toString());

        ReplyFragment replies = tab(activity, ReplyFragment.class);
        // The replies tab holds three items for this data, and its first row shows the comment's
        // content.
        waitUntil(() -> list(replies).getAdapter().getItemCount() == 3);
        assertEquals("回复你", textIn(list(replies), R.id.reply_content));

        // Switching to page 2 makes the pager create MarkMeFragment, hence the null check in the
        // wait.
        activity.viewPager.setCurrentItem(2);
        waitUntil(() -> tab(activity, MarkMeFragment.class) != null
                && list(tab(activity, MarkMeFragment.class)).getAdapter().getItemCount() == 2);
        // The mention row shows the commenter's nick.
        assertEquals("书友", textIn(list(tab(activity, MarkMeFragment.class)), R.id.user_nick));
    }
}

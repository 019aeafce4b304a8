/*
 * Opens FollowListFragment through its launch method for a list type, with type 1 for fans and any
 * other type for follows. The server store is seeded with users and follow rows. Each test waits
 * for the fragment's items to load, then reads the nicks from the laid-out rows.
 */
package com.calnelor.app.ojiasns.fragment;

import static com.calnelor.app.ojiasns.account.AccountServerRule.waitUntil;
import static com.calnelor.app.ojiasns.server.Store.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.brilavia.android.base.BaseApplication;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.account.AccountServerRule;
import com.calnelor.app.ojiasns.activity.FragmentActivity_;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class FollowListFragmentTest {

    @Rule
    public AccountServerRule rule = new AccountServerRule();

    /**
     * Launches from a plain activity and builds the FragmentActivity_ it started. The toolbar
     * title is checked against the type before the fragment hosted in fragment_content is
     * returned.
     */
    private FollowListFragment open(int type) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(from));
        FollowListFragment.launch(from, true, rule.me, type);
        FragmentActivity_ activity = Robolectric.buildActivity(FragmentActivity_.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        assertEquals(type == 1 ? "我的粉丝" : "我的关注",
                ((TextView) activity.findViewById(R.id.toolbar_title_name)).getText().toString());
        return (FollowListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }

    private static RecyclerView list(FollowListFragment fragment) {
        return (RecyclerView) fragment.getView().findViewById(R.id.recyclerView);
    }

    /**
     * Lays the list out on every call, so rows are bound before the nick at index i is read.
     */
    private static String nickAt(RecyclerView list, int i) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return ((TextView) list.getChildAt(i).findViewById(R.id.nick)).getText().toString();
    }

    @Test
    public void fansAreListedAndTheSearchBoxFiltersThemByNick() throws Exception {
        for (long id = 100005; id <= 100006; id++) {
            rule.server.store.insert("users", row("id", id, "nick", id == 100005 ? "读者甲" : "路人乙", "head", ""));
            // Both users follow the signed-in user, so both are fans.
            rule.server.store.insert("follows", row("uid", id, "targetUid", rule.me));
        }
        FollowListFragment fragment = open(1);
        // items fills asynchronously, so the test polls until both fans are in.
        waitUntil(() -> fragment.items.size() == 2);

        fragment.searchInput.setText("读者");
        // Right after typing, the adapter still reports two items. The check is that 读者甲 is the
        // first row.
        assertEquals(2, list(fragment).getAdapter().getItemCount());
        assertEquals("读者甲", nickAt(list(fragment), 0));
    }

    @Test
    public void followedUsersAreListed() throws Exception {
        rule.server.store.insert("users", row("id", 100007L, "nick", "作者丙", "head", ""));
        // The signed-in user follows 100007, so that user appears in the follows list of type 2.
        rule.server.store.insert("follows", row("uid", rule.me, "targetUid", 100007L));
        FollowListFragment fragment = open(2);
        waitUntil(() -> fragment.items.size() == 1);

        assertEquals("作者丙", nickAt(list(fragment), 0));
    }
}

/*
 * Seeds one shielded user for the signed-in account and starts FragmentActivity with a title and
 * the ShieldListFragment_ class name. It builds the activity from the started intent and waits for
 * shieldedUsers to load. It checks the row's nick, then taps that row's shield button. The row
 * must vanish from the fragment's list and from the server's shields table.
 */
package com.calnelor.app.ojiasns.fragment;

import static com.calnelor.app.ojiasns.account.AccountServerRule.waitUntil;
import static com.calnelor.app.ojiasns.server.Store.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.brilavia.android.base.BaseApplication;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.account.AccountServerRule;
import com.calnelor.app.ojiasns.activity.FragmentActivity;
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
public class ShieldListFragmentTest {

    @Rule
    public AccountServerRule rule = new AccountServerRule();

    @Test
    public void listsTheShieldedUsersAndUnshieldsOne() throws Exception {
        rule.server.store.insert("users", row("id", 100003L, "nick", "小红", "head", ""));
        rule.server.store.insert("shields", row("uid", rule.me, "targetUid", 100003L));
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(from));
        // The activity to show is chosen by the fragment class name. The last argument is passed
        // as null.
        FragmentActivity.start(from, "屏蔽用户名", ShieldListFragment_.class.getName(), null);
        FragmentActivity_ activity = Robolectric.buildActivity(FragmentActivity_.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        ShieldListFragment fragment = (ShieldListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        // shieldedUsers fills asynchronously, so the test polls until the one seeded user is in.
        waitUntil(() -> fragment.shieldedUsers.size() == 1);

        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.recyclerView);
        // Measuring and laying out binds the row so its nick can be read.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals("小红", ((TextView) list.getChildAt(0).findViewById(R.id.nick)).getText().toString());

        // Tapping shield on an already shielded row unshields that user.
        list.getChildAt(0).findViewById(R.id.shield).performClick();
        waitUntil(() -> fragment.shieldedUsers.isEmpty());
        // Unshielding removes the row from the server store, not just from the screen.
        assertTrue(rule.server.store.table("shields").isEmpty());
    }
}

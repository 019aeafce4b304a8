/*
 * Seeds one followed bar for the signed-in user, launches BarListFragment from a plain activity
 * and builds the FragmentActivity_ it started. The test waits until the bar's name appears in the
 * window. It checks that the heading is shown and that an unfollowed bar's name is not. It then
 * taps the first row and expects BarActivity_ to start with barId 2.
 */
package com.calnelor.app.ojiasns.fragment;

import static com.calnelor.app.ojiasns.account.AccountServerRule.shows;
import static com.calnelor.app.ojiasns.account.AccountServerRule.waitUntil;
import static com.calnelor.app.ojiasns.server.Store.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.account.AccountServerRule;
import com.calnelor.app.ojiasns.activity.FragmentActivity_;
import com.calnelor.app.ojiasns.bar.BarActivity_;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeBarListTest {

    @Rule
    public AccountServerRule rule = new AccountServerRule();

    @Test
    public void theFollowedBarsAreListedAndOpen() throws Exception {
        // Bar 2 is the only bar the signed-in user follows.
        rule.server.store.insert("barFans", row("uid", rule.me, "barId", 2L, "time", 1L));
        Activity mine = Robolectric.buildActivity(Activity.class).setup().get();
        BarListFragment.launch(mine);
        FragmentActivity_ list = Robolectric.buildActivity(FragmentActivity_.class,
                shadowOf(mine).getNextStartedActivity()).setup().get();
        View shown = list.getWindow().getDecorView();
        // The list loads asynchronously, so the test polls the whole decor view until the expected
        // bar name appears.
        waitUntil(() -> shows(shown, "杂志"));

        assertTrue(shows(shown, "关注的吧") && shows(shown, "杂志"));
        assertFalse(shows(shown, "小说"));
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recyclerView);
        // The first row is the followed bar, so its click must carry that bar's id.
        rows.getChildAt(0).performClick();
        Intent bar = shadowOf(list).getNextStartedActivity();
        assertEquals(BarActivity_.class.getName(), bar.getComponent().getClassName());
        assertEquals(2L, bar.getLongExtra("barId", 0));
    }
}

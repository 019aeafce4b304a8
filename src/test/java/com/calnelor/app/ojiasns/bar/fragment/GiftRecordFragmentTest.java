/*
 * Seeds three gift rows from the signed-in user (two to author 1, one to author 2), shows
 * GiftRecordFragment with authorId 1 in its arguments, and checks that only author 1's two rows
 * are loaded and that the first row is labelled 我赠送.
 */
package com.calnelor.app.ojiasns.bar.fragment;

import static com.calnelor.app.ojiasns.account.AccountServerRule.waitUntil;
import static com.calnelor.app.ojiasns.server.Store.row;
import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.brilavia.android.base.BaseApplication;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.account.AccountServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class GiftRecordFragmentTest {

    @Rule
    public final AccountServerRule rule = new AccountServerRule();

    @Test
    public void listsTheFlowersAnAuthorGot() throws Exception {
        // two flowers from the signed-in user to author 1, one to author 2
        for (long authorId : new long[]{1, 1, 2}) {
            // Apart from authorId the rows are identical, so filtering by author 1 must leave
            // exactly 2 of the 3.
            rule.server.store.insert("giftLog", row("uid", rule.me, "authorId", authorId, "bookId", 0L, "giftId", 1L,
                    "count", 1, "oPoint", 0f, "time", System.currentTimeMillis()));
        }
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = GiftRecordFragment.newInstance();
        Bundle args = new Bundle();
        // The author is handed to the fragment only through this argument key.
        args.putLong("authorId", 1);
        fragment.setArguments(args);
        // commitNow attaches the fragment at once, so getView is not null on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.recyclerView);
        // The records field is polled instead of the view because the answer arrives
        // asynchronously.
        waitUntil(() -> ((GiftRecordFragment) fragment).records.size() > 0);
        list.measure(0, 0);
        // An explicit layout pass binds the rows, so findViewHolderForAdapterPosition(0) has a
        // holder to return.
        list.layout(0, 0, 1080, 1920);

        assertEquals(2, ((GiftRecordFragment) fragment).records.size());
        TextView name = (TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.to_someone_name_tv);
        assertEquals("我赠送", name.getText().toString());
    }
}

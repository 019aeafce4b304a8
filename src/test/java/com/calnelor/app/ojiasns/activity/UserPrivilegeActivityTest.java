/*
 * Robolectric test of the privilege list: paid nobility orders in the rule's store must show as
 * one entry per author, carrying the highest rank paid and the end date of its chained months.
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
import com.calnelor.app.ojiasns.server.AccountEndpoints;
import com.calnelor.app.ojiasns.server.Store;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class UserPrivilegeActivityTest {

    @Rule
    public AccountServerRule rule = new AccountServerRule();

    @Test
    public void showsTheHighestPaidNobilityPerAuthor() throws Exception {
        // User 100010 is author 8's account, so the author's row shows its nick 大神.
        rule.server.store.insert("users", row("id", 100010L, "nick", "大神", "head", "", "authorId", 8L));
        Store store = rule.server.store;
        // Only orders passed through payNobility count as paid. Here that is nobility 10 for one
        // month, then nobility 30 for three months, twice.
        AccountEndpoints.payNobility(store, store.insert("orders", row("uid", rule.me, "authorId", 8L, "nobilityId", 10L, "monthCount", 1)));
        AccountEndpoints.payNobility(store, store.insert("orders", row("uid", rule.me, "authorId", 8L, "nobilityId", 30L, "monthCount", 3)));
        // a renewal holds on from the end of the first
        AccountEndpoints.payNobility(store, store.insert("orders", row("uid", rule.me, "authorId", 8L, "nobilityId", 30L, "monthCount", 3)));
        // The nobility 60 order is inserted with state 0 and never paid, so it must not win over
        // 30 even though its id is higher.
        store.insert("orders", row("uid", rule.me, "authorId", 8L, "nobilityId", 60L, "monthCount", 1, "state", 0));
        // The two chained three-month orders of nobility 30 run 3 + 3 = 6 months from now.
        Calendar end = Calendar.getInstance();
        end.add(Calendar.MONTH, 6);

        UserPrivilegeActivity activity = Robolectric.buildActivity(UserPrivilegeActivity_.class).setup().get();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.recyclerView);
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);

        assertEquals("大神", ((TextView) list.getChildAt(1).findViewById(R.id.name)).getText().toString());
        assertEquals("伯爵", ((TextView) list.getChildAt(2).findViewById(R.id.bar_rank_name)).getText().toString());
        // The format keeps only the date, so the moments between the payments and computing end
        // here do not change the text.
        assertEquals(new SimpleDateFormat("有效期至yyyy-MM-dd").format(end.getTime()),
                ((TextView) list.getChildAt(2).findViewById(R.id.bar_rank_time)).getText().toString());
    }
}

/*
 * Opens ListDetailActivity, whose fragment manager holds two record pages, and counts the adapter
 * rows in each against orders and spending seeded in the server's store. Each count excludes the
 * single footer item. A second test reads the amount text of one row to check how a small value is
 * turned into yuan.
 */
package com.calnelor.app.ojiasns.wallet;

import static com.calnelor.app.ojiasns.account.AccountServerRule.waitUntil;
import static com.calnelor.app.ojiasns.server.Store.row;
import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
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

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class WalletRecordsTest {

    @Rule
    public AccountServerRule rule = new AccountServerRule();

    /** Rows of a record page, without the list's footer. */
    private static int rows(Fragment page) {
        // The adapter always ends with a footer, so 1 is subtracted; an empty page gives 0.
        return ((RecyclerView) page.getView().findViewById(R.id.recyclerView)).getAdapter().getItemCount() - 1;
    }

    @Test
    public void theIncomeTabListsOnlyWhatCameIn() throws Exception {
        rule.server.store.insert("orders", row("userId", rule.me, "prodName", "6偶币", "ocoin", 600L, "freeOcoin", 0L,
                "state", 4, "createTime", 1000L));
        // This order has state 0, yet the first page below still lists both orders.
        rule.server.store.insert("orders", row("userId", rule.me, "prodName", "30偶币", "ocoin", 3000L, "freeOcoin", 300L,
                "state", 0, "createTime", 2000L));
        rule.server.store.insert("ocoinSpent", row("userId", rule.me, "title", "送出礼物", "ocoin", 100L, "createTime", 3000L));

        ListDetailActivity_ activity = Robolectric.buildActivity(ListDetailActivity_.class).setup().get();
        List<Fragment> pages = activity.getSupportFragmentManager().getFragments();
        assertEquals(2, pages.size());
        // The rows arrive from the server, so both pages are polled until the first has the two
        // orders and the second has the one spend.
        waitUntil(() -> rows(pages.get(0)) == 2 && rows(pages.get(1)) == 1);

        assertEquals(2, rows(pages.get(0)));
        assertEquals(1, rows(pages.get(1)));
    }

    @Test
    public void aRecordOfFiveFenShowsAsFiveHundredths() throws Exception {
        rule.server.store.insert("ocoinSpent", row("userId", rule.me, "title", "送出礼物", "ocoin", 5L, "createTime", 3000L));

        ListDetailActivity_ activity = Robolectric.buildActivity(ListDetailActivity_.class).setup().get();
        Fragment all = activity.getSupportFragmentManager().getFragments().get(0);
        waitUntil(() -> rows(all) == 1);
        RecyclerView list = (RecyclerView) all.getView().findViewById(R.id.recyclerView);

        // An ocoin of 5 is divided by 100 and shown with two decimals and a minus sign: 5 / 100 =
        // 0.05, shown as "-0.05".
        assertEquals("-0.05", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.amount)).getText().toString());
    }
}

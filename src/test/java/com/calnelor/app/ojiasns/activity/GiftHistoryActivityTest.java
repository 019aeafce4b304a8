/*
 * Checks the gift history list, paging through a footer included, against "giftLog" rows seeded in
 * the rule's store. gave inserts one row from the signed-in user to author 1 with gift 2. open
 * builds the screen and returns its list. Tests wait for the first load, then lay the list out so
 * rows and the footer bind. In both tests the adapter count is the number of loaded records plus
 * one footer, and a page holds 40 records.
 */
package com.calnelor.app.ojiasns.activity;

import static com.calnelor.app.ojiasns.account.AccountServerRule.waitUntil;
import static com.calnelor.app.ojiasns.server.Store.row;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.brilavia.android.base.BaseApplication;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.account.AccountServerRule;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class GiftHistoryActivityTest {

    @Rule
    public final AccountServerRule rule = new AccountServerRule();

    @Before
    public void initImages() {
        // Set up before each test, ahead of building the screen, because the loader instance is
        // shared by the whole process.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
    }

    /** A gift the signed-in user gave (author 1 is 墨言, gift 2 the 棒棒糖 of the server's seed). */
    private void gave(int count) {
        // oPoint is one per gift, so gave(3) stores 3.0.
        rule.server.store.insert("giftLog", row("uid", rule.me, "authorId", 1L, "bookId", 0L, "giftId", 2L,
                "count", count, "oPoint", 1f * count, "time", System.currentTimeMillis()));
    }

    private RecyclerView open() {
        GiftHistoryActivity activity = Robolectric.buildActivity(GiftHistoryActivity_.class).setup().get();
        return (RecyclerView) activity.findViewById(R.id.recyclerView);
    }

    @Test
    public void listsTheGiftsTheUserGave() throws Exception {
        gave(3);
        RecyclerView list = open();
        waitUntil(() -> list.getAdapter().getItemCount() > 0);
        // Layout makes the RecyclerView create view holders, so
        // findViewHolderForAdapterPosition(0) returns the record's row and not null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);

        assertEquals(2, list.getAdapter().getItemCount()); // the record and the footer
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        assertEquals("赠送墨言", ((TextView) row.itemView.findViewById(R.id.to_someone_name_tv)).getText().toString());
        assertEquals("棒棒糖", ((TextView) row.itemView.findViewById(R.id.gift_name_tv)).getText().toString());
        // The count text shows the stored count, 3, for example.
        assertEquals("X 3根", ((TextView) row.itemView.findViewById(R.id.count_tv)).getText().toString());
    }

    @Test
    public void theFooterLoadsTheNextPageUntilTheLast() throws Exception {
        // 45 records: a first page of 40 and 5 left for the next page.
        for (int i = 0; i < 45; i++) {
            gave(1);
        }
        RecyclerView list = open();
        waitUntil(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(41, list.getAdapter().getItemCount()); // a page of 40 and the footer

        list.measure(0, 0);
        // A height of 100000 px lays out every row, the footer included; binding the footer is
        // what requests the next page.
        list.layout(0, 0, 1080, 100000); // shows every row, the footer too, which asks for page 1
        waitUntil(() -> list.getAdapter().getItemCount() > 41);
        // 40 + 5 records + 1 footer = 46; the footer stays after the last page.
        assertEquals(46, list.getAdapter().getItemCount());
    }
}

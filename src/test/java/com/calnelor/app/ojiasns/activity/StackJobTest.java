package com.calnelor.app.ojiasns.activity;

import static com.calnelor.app.ojiasns.account.AccountServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.account.AccountServerRule;
import com.calnelor.app.ojiasns.bar.BookDetailActivity_;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StackJobTest {

    @Rule
    public AccountServerRule rule = new AccountServerRule();

    @Test
    public void theStackListsTheServersBooksAndATapOpensTheBooksDetail() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        StackActivity.start(host);
        StackActivity activity = Robolectric.buildActivity(StackActivity_.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        assertEquals("青山遗梦", ((TextView) list.getChildAt(0).findViewById(R.id.book_name)).getText().toString());
        assertEquals("作者：林舟", ((TextView) list.getChildAt(1).findViewById(R.id.author_name)).getText().toString());

        list.getChildAt(1).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookDetailActivity_.class.getName(), detail.getComponent().getClassName());
        assertEquals(2L, detail.getLongExtra("bookId", 0));
        assertEquals(2L, detail.getLongExtra("barId", 0));
    }
}

/*
 * Robolectric tests of the more-books screen for author 1's 男频 tab: the books it lists, the tap
 * through to detail, and a refresh after the server has lost every book. open() launches the
 * screen from the intent BarMoreActivity.start records and returns the built screen.
 */
package com.calnelor.app.ojiasns.bar;

import static com.calnelor.app.ojiasns.account.AccountServerRule.shows;
import static com.calnelor.app.ojiasns.account.AccountServerRule.waitUntil;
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

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BarMoreJobTest {

    @Rule
    public AccountServerRule rule = new AccountServerRule();

    /** The 男频 books of author 1 (book 1's bar), opened as BarMoreActivity.start does. */
    private BarMoreActivity_ open() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        BarMoreActivity.start(from, "男频", 1, 1);
        return Robolectric.buildActivity(BarMoreActivity_.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
    }

    @Test
    public void theAuthorsBooksOfTheTabAreListedAndOpen() throws Exception {
        BarMoreActivity_ more = open();
        View shown = more.getWindow().getDecorView();
        waitUntil(() -> shows(shown, "青山遗梦"));

        // The title, author and state labels appear with the listed book, while 星河纪事, which is
        // also on the server, must stay out.
        assertTrue(shows(shown, "男频") && shows(shown, "作者:墨言") && shows(shown, "连载"));
        assertFalse(shows(shown, "星河纪事"));
        RecyclerView rows = (RecyclerView) more.findViewById(R.id.recyclerView);
        // Tapping the first row's cover opens BookDetailActivity_ for book 1.
        rows.getChildAt(0).findViewById(R.id.coverImg).performClick();
        Intent book = shadowOf(more).getNextStartedActivity();
        assertEquals(BookDetailActivity_.class.getName(), book.getComponent().getClassName());
        assertEquals(1L, book.getLongExtra("bookId", 0));
    }

    @Test
    public void aRefreshAfterTheServerDroppedTheBooksShowsNoneOfThem() throws Exception {
        BarMoreActivity_ more = open();
        View shown = more.getWindow().getDecorView();
        waitUntil(() -> shows(shown, "青山遗梦"));

        // Every book row is removed, so a fresh answer holds none.
        rule.server.store.delete("books", book -> true);
        // the app answers a refresh within 4 s of the last answer from its cache
        Thread.sleep(4_100);
        ((BarMoreFragment) more.getSupportFragmentManager().findFragmentByTag("category")).onRetryClick(null);
        // The 4,100 ms sleep, just past the 4 s window, makes the retry reach the server. With a
        // shorter sleep the cached list would come back and the books would stay.
        waitUntil(() -> !shows(shown, "青山遗梦"));
        assertFalse(shows(shown, "青山遗梦"));
    }
}

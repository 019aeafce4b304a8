/*
 * Robolectric tests of the book stack: the stack screen's list and a tap through to book detail,
 * and the main screen's stack tab with its category pages and finish filter. These are checked
 * both by what is shown and by the finish parameter the list request sends. Each wait polls until
 * an asynchronous load has reached the views.
 */
package com.calnelor.app.ojiasns.activity;

import static com.calnelor.app.ojiasns.account.AccountServerRule.frames;
import static com.calnelor.app.ojiasns.account.AccountServerRule.shows;
import static com.calnelor.app.ojiasns.account.AccountServerRule.waitUntil;
import static com.calnelor.app.ojiasns.server.Store.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.account.AccountServerRule;
import com.calnelor.app.ojiasns.bar.BookDetailActivity_;
import com.calnelor.app.ojiasns.bookstack.fragment.StackOuterFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class StackJobTest {

    @Rule
    public AccountServerRule rule = new AccountServerRule();

    @Test
    public void theStackListsTheServersBooksAndATapOpensTheBooksDetail() throws Exception {
        // A plain host activity records the intent StackActivity.start sends, and the stack screen
        // is then built from that intent, as a real launch would give it.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        StackActivity.start(host);
        StackActivity activity = Robolectric.buildActivity(StackActivity_.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // The adapter is attached only once the server's answer arrives, so the wait checks both
        // for null and for the two rows.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // Without a measure and layout pass, the RecyclerView creates no child views and
        // getChildAt would return null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        assertEquals("青山遗梦", ((TextView) list.getChildAt(0).findViewById(R.id.book_name)).getText().toString());
        assertEquals("作者：林舟", ((TextView) list.getChildAt(1).findViewById(R.id.author_name)).getText().toString());

        // The second row is book 2, so its detail intent carries bookId 2 and barId 2.
        list.getChildAt(1).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookDetailActivity_.class.getName(), detail.getComponent().getClassName());
        assertEquals(2L, detail.getLongExtra("bookId", 0));
        assertEquals(2L, detail.getLongExtra("barId", 0));
    }

    @Test
    public void eachCategoryPageAndFinishFilterOfTheStackTabListsExactlyItsBooks() throws Exception {
        // Book 3 is the only book in category 2 and is marked finished, so it stays under 已完结 and
        // drops out under 连载中.
        rule.server.store.insert("books", row("id", 3L, "name", "都市夜行", "authorName", "林舟", "barId", 2L,
                "categoryid", 2, "categoryname", "都市", "finished", 1, "introduction", "", "coverUrl", ""));
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        main.findViewById(R.id.tab_stack).performClick();
        View screen = main.getWindow().getDecorView();
        waitUntil(() -> shows(screen, "青山遗梦"));
        View stack = null;
        // The loop keeps the view of the last StackOuterFragment it finds. If none is attached,
        // stack stays null and the next line throws.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            stack = f instanceof StackOuterFragment ? f.getView() : stack;
        }
        // the filter row stands open, as the stack starts it
        assertTrue(stack.findViewById(R.id.second_index_layout).isShown());

        // the second category's page: its book alone
        stack.findViewById(101).performClick();
        frames(screen);
        waitUntil(() -> shows(screen, "都市夜行"));
        assertFalse(shows(screen, "青山遗梦") || shows(screen, "星河纪事"));

        // 已完结 keeps it, 连载中 finds none: the list is emptied and says so
        stack.findViewById(202).performClick();
        // Waiting for the finished book after tapping 202 makes sure that filter's answer has
        // landed before 201 is tapped.
        waitUntil(() -> shows(screen, "都市夜行"));
        stack.findViewById(201).performClick();
        waitUntil(() -> shows(screen, "暂无内容"));
        assertFalse(shows(screen, "都市夜行"));
    }

    @Test
    public void tappingTheFinishedStateAsksTheServerForFinishedBooksAlone() throws Exception {
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        main.findViewById(R.id.tab_stack).performClick();
        View screen = main.getWindow().getDecorView();
        waitUntil(() -> shows(screen, "青山遗梦"));
        // A CopyOnWriteArrayList, because the server handler may add values on a different thread
        // from the test's wait, which reads them.
        List<String> finishes = new CopyOnWriteArrayList<>();
        // The handler is set after the first load. It records each request's finish parameter (""
        // when absent) and answers with an empty book list, which the screen shows as 暂无内容.
        rule.server.on("/book/list", call -> {
            finishes.add(call.param("finish", ""));
            return row("books", List.of());
        });

        // from 全部 to 已完结: the list is asked for finished books, never again for all
        main.findViewById(202).performClick();
        waitUntil(() -> finishes.contains("1") && shows(screen, "暂无内容"));
        assertTrue(finishes.contains("1"));
        // If a -1 request was ever seen, the failure message lists every finish value the server
        // received.
        assertFalse(finishes.toString(), finishes.contains("-1"));
    }
}

/*
 * Tests the bookshelf screen against the rule's server tables. It adds a book through BookApi,
 * deletes one of two books from edit mode, and loads a second page while in edit mode. The grid's
 * adapter count includes one footer, so n books show as n + 1 items. Each test measures and lays
 * out the RecyclerView by hand before reading its children, and again after data or scroll
 * changes, so getChildAt returns the current rows.
 */
package com.calnelor.app.ojiasns.activity;

import static com.calnelor.app.ojiasns.account.AccountServerRule.waitUntil;
import static com.calnelor.app.ojiasns.server.Store.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.account.AccountServerRule;
import com.calnelor.app.ojiasns.account.BookApi;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.news.bean.ProtectExist;
import com.calnelor.app.ojiasns.session.UserPreferences;
import com.calnelor.app.ojiasns.viewer.ReadV2Activity_;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BookShelfJobTest {

    @Rule
    public AccountServerRule rule = new AccountServerRule();

    @Test
    public void aBookAddedToTheShelfShowsThereAndATapOpensTheReader() throws Exception {
        new UserPreferences(RuntimeEnvironment.getApplication()).edit().id().put(rule.me).apply();
        // the app's own add call, as the book detail screen makes it
        BookApi.addToShelf(Robolectric.buildActivity(Activity.class).setup().get(), 2L, new BaseJsonListener<ProtectExist>() {
            @Override
            public void onResult(int status, ProtectExist result) {
            }
        });
        waitUntil(() -> !rule.server.store.table("shelf").isEmpty());

        BookShelfActivity activity = Robolectric.buildActivity(BookShelfActivity_.class).setup().get();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // the book and the grid's footer
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2);
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 1600);
        // Child 0 is book 2, whose name in the server's data is the one asserted.
        assertEquals("星河纪事", ((TextView) grid.getChildAt(0).findViewById(R.id.name)).getText().toString());

        grid.getChildAt(0).performClick();
        // Tapping a book starts the reader with both bookId and barId set to 2 for this book.
        Intent read = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReadV2Activity_.class.getName(), read.getComponent().getClassName());
        assertEquals(2L, read.getLongExtra("bookId", 0));
        assertEquals(2L, read.getLongExtra("barId", 0));
    }

    @Test
    public void deletingOneOfTwoShelvedBooksLeavesTheOtherAlone() throws Exception {
        new UserPreferences(RuntimeEnvironment.getApplication()).edit().id().put(rule.me).apply();
        rule.server.store.insert("shelf", row("uid", rule.me, "bookId", 1L));
        rule.server.store.insert("shelf", row("uid", rule.me, "bookId", 2L));
        BookShelfActivity activity = Robolectric.buildActivity(BookShelfActivity_.class).setup().get();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // the books and the grid's footer
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 3);
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 1600);

        // a long press picks the first book (the last shelved), the menu deletes it
        grid.getChildAt(0).performLongClick();
        activity.findViewById(R.id.my_booklist_menu).performClick();
        // The dialog button confirms the delete. The wait then needs the server table down to one
        // row and the adapter down to one book plus the footer.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_btn).performClick();
        waitUntil(() -> rule.server.store.table("shelf").size() == 1 && grid.getAdapter().getItemCount() == 2);
        assertEquals(2, grid.getAdapter().getItemCount());
        // Laid out again so child 0 is rebound to the remaining book, bookId 1.
        grid.layout(0, 0, 480, 1600);
        assertEquals("青山遗梦", ((TextView) grid.getChildAt(0).findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void aBookOfTheNextPageLoadedWhileEditingShowsUnchecked() throws Exception {
        new UserPreferences(RuntimeEnvironment.getApplication()).edit().id().put(rule.me).apply();
        // Books 10 through 30 make 21 books, one more than the page of 20, so exactly one is left
        // for the next page.
        for (long id = 10; id <= 30; id++) {
            rule.server.store.insert("books", row("id", id, "name", "书" + id, "barId", id));
            rule.server.store.insert("shelf", row("uid", rule.me, "bookId", id));
        }
        BookShelfActivity activity = Robolectric.buildActivity(BookShelfActivity_.class).setup().get();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // the first page of 20 books and the grid's footer
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 21);
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 1600);
        // The long press enters edit mode, and the next page is loaded while edit mode stays on.
        grid.getChildAt(0).performLongClick();

        // Position 20 is the footer after 20 books; it must be laid out before its tips view can
        // be found and clicked.
        grid.scrollToPosition(20);
        grid.layout(0, 0, 480, 1600);
        grid.findViewById(R.id.footer_tips).performClick();
        // Twenty-one books plus the footer gives 22.
        waitUntil(() -> grid.getAdapter().getItemCount() == 22);
        grid.scrollToPosition(21);
        grid.layout(0, 0, 480, 1600);
        // The list starts with the last shelved book, so page one holds books 30 down to 11.
        // Position 20 therefore holds 书10, the first one shelved.
        View last = grid.getLayoutManager().findViewByPosition(20);
        assertEquals("书10", ((TextView) last.findViewById(R.id.name)).getText().toString());
        // A book loaded during edit mode starts unchecked, even though the long press earlier
        // selected the first book.
        assertFalse(((CheckBox) last.findViewById(R.id.check_box)).isChecked());
    }
}

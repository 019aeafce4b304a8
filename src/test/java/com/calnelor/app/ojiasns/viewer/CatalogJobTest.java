/*
 * Walks the chapter catalog against the rule's in-process server: from a book detail screen it
 * opens CatalogActivity_, picks a chapter, follows the started ReadV2Activity_, then opens the
 * reader's own catalog and picks another chapter. pick polls until the list shows a row with the
 * given title and clicks it with ListView.performItemClick, so the list's item click listener
 * runs. ReaderPages.shownText collects the text the reader displays; each wait requires the
 * chapter's body text, and the first also needs the pager to hold more than one item.
 */
package com.calnelor.app.ojiasns.viewer;

import static com.calnelor.app.ojiasns.account.AccountServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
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
public class CatalogJobTest {

    @Rule
    public AccountServerRule rule = new AccountServerRule();


    /** Taps the catalog row titled title, once the list shows it. */
    private static void pick(Activity activity, String title) throws InterruptedException {
        // A one-element array lets the lambda pass the found row out, since captured locals must
        // be effectively final.
        View[] row = {null};
        waitUntil(() -> {
            ListView list = activity.findViewById(R.id.sectionListView);
            // The list may not exist yet while loading; the null check makes the poll return false
            // and try again.
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                TextView titleTv = list.getChildAt(i).findViewById(R.id.textView);
                if (titleTv != null && title.equals(titleTv.getText().toString())) {
                    row[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        // The list is looked up again outside the lambda for the same effectively-final reason.
        ListView list = activity.findViewById(R.id.sectionListView);
        // The position and id are taken from the list itself so the click listener gets values
        // matching the tapped row.
        int position = list.getPositionForView(row[0]);
        list.performItemClick(row[0], position, list.getItemIdAtPosition(position));
    }

    @Test
    public void theCatalogListsTheServersChaptersAndOpensThePickedOneInTheReader() throws Exception {
        Activity book = Robolectric.buildActivity(BookDetailActivity_.class,
                new Intent().putExtra("bookId", 1L).putExtra("barId", 1L)).setup().get();
        book.findViewById(R.id.catelogFrm).performClick();
        // The catalog screen is built from the intent the detail screen started, since Robolectric
        // does not launch it.
        Activity catalog = Robolectric.buildActivity(CatalogActivity_.class, shadowOf(book).getNextStartedActivity())
                .setup().get();

        // the book's catalog: a picked chapter opens a fresh reader on it, the catalog closes
        pick(catalog, "第2章");
        Intent read = shadowOf(catalog).getNextStartedActivity();
        assertEquals(ReadV2Activity_.class.getName(), read.getComponent().getClassName());
        // Picking a chapter in the book's catalog starts the reader and finishes the catalog.
        assertTrue(catalog.isFinishing());
        Activity reader = Robolectric.buildActivity(ReadV2Activity_.class, read).setup().get();
        String[] shown = {""};
        RecyclerView pager = reader.findViewById(R.id.recycler_view_pager);
        // Assigning shown[0] inside the condition keeps the last text seen, which the next
        // assertion prints if it fails.
        waitUntil(() -> (shown[0] = ReaderPages.shownText(reader.getWindow().getDecorView(), false)).contains("青山遗梦第2章")
                && pager.getAdapter().getItemCount() > 1);
        // The page text must begin with the chapter title on its own line.
        assertTrue(shown[0], shown[0].startsWith("第2章\n"));

        // the reader's own catalog: a picked chapter is loaded in the same reader, the list closes
        reader.findViewById(R.id.catalogTv).performClick();
        pick(reader, "第3章");
        waitUntil(() -> (shown[0] = ReaderPages.shownText(reader.getWindow().getDecorView(), false)).contains("青山遗梦第3章"));
        assertTrue(shown[0], shown[0].startsWith("第3章\n"));
        // The reader's catalog list is gone once a chapter is picked, so the lookup returns null.
        assertEquals(null, reader.findViewById(R.id.sectionListView));
    }
}

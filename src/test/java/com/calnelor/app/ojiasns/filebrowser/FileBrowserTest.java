/*
 * Drives FileBrowserActivity_ over a folder tree created on Robolectric's external storage. The
 * helpers lay out the list and read or click rows by their name text. The test polls with
 * PhotoSelectorTest.waitFor until the list fills, opens a folder and picks a file, then checks the
 * activity's result.
 */
package com.calnelor.app.ojiasns.filebrowser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import com.brilavia.android.base.BaseApplication;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.photoselector.PhotoSelectorTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class FileBrowserTest {

    /**
     * The list is laid out at 480x800 so it binds rows. Only rows that fit in that height are
     * read, and their names are joined with single spaces.
     */
    private static String names(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.append(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText()).append(' ');
        }
        return names.toString().trim();
    }

    /**
     * Clicks every visible row whose name matches. If no row matches, nothing happens.
     */
    private static void open(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = (TextView) list.getChildAt(i).findViewById(R.id.name);
            if (row.getText().toString().equals(name)) {
                row.performClick();
            }
        }
    }

    @Test
    public void walksIntoAFolderAndReturnsThePickedFile() throws Exception {
        File books = new File(Environment.getExternalStorageDirectory(), "books");
        new File(books, "notes").mkdirs();
        new File(books, "b.txt").createNewFile();
        new File(books, "a.epub").createNewFile();
        new File(books, ".hidden").createNewFile();

        FileBrowserActivity_ activity = Robolectric.buildActivity(FileBrowserActivity_.class).setup().get();
        RecyclerView list = activity.recyclerView;
        // The list fills asynchronously, so the test polls until the top-level folder appears.
        PhotoSelectorTest.waitFor(() -> names(list).contains("books"));

        open(list, "books");
        // Inside books, the folder comes first, then the files in name order. The dot-prefixed
        // file is not listed.
        PhotoSelectorTest.waitFor(() -> names(list).equals("notes a.epub b.txt"));
        // The toolbar title shows the absolute path of the folder being browsed.
        assertEquals(books.getAbsolutePath(), ((TextView) activity.findViewById(R.id.toolbar_title_name)).getText().toString());

        open(list, "b.txt");
        // Picking a file finishes with RESULT_OK and puts the file's absolute path in the "path"
        // extra.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(new File(books, "b.txt").getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra("path"));
    }
}

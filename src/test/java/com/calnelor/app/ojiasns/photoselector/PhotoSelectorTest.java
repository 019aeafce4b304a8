/*
 * Tests the multi-photo picker, its full-screen viewer, and the single picker against a fake image
 * store registered under MediaStore.AUTHORITY. Before each test three empty temporary files p0 to
 * p2 become rows with ids 1 to 3 and date_added 0, 100 and 200, and the image loader is
 * initialised; after each test it is destroyed. waitFor drains the main looper until a condition
 * holds, and cell lays out the RecyclerView so the holder at a position exists. The tests cover
 * the selection limit and result order, the viewer returning its photo through the picker, and the
 * single picker returning on a tap.
 */
package com.calnelor.app.ojiasns.photoselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import com.brilavia.android.base.BaseApplication;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.photoselector.model.PhotoModel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class PhotoSelectorTest {
    /** The device's image store: one row of each photo, oldest first (date_added order). */
    public static class Images extends ContentProvider {
        /**
         * Static, so the provider instance Robolectric creates sees the rows the test added;
         * cleared in setup because it outlives each test.
         */
        static final List<Map<String, Object>> rows = new ArrayList<>();

        /**
         * Selection, args and order are ignored, so every row comes back in list order; each
         * projected column is copied from the row map by name, null when the row lacks it.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Map<String, Object> row : rows) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final File[] files = new File[3];

    @Before
    public void fillTheMediaStore() throws Exception {
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        Images.rows.clear();
        // Registered after the rows are cleared so the activities' MediaStore queries resolve to
        // Images and see only this test's rows.
        Robolectric.setupContentProvider(Images.class, MediaStore.AUTHORITY);
        for (int i = 0; i < files.length; i++) {
            files[i] = folder.newFile("p" + i + ".jpg");
            Map<String, Object> row = new HashMap<>();
            // The cast applies before the addition, so ids are Long values 1, 2 and 3.
            row.put(MediaStore.Images.Media._ID, (long) i + 1);
            row.put(MediaStore.Images.Media.DATA, files[i].getAbsolutePath());
            row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
            // Dates 0, 100 and 200 make p2 the newest and p0 the oldest row.
            row.put("date_added", 100L * i);
            // Only the row's size column is set; the files themselves are empty.
            row.put(MediaStore.Images.Media.SIZE, 20000L);
            Images.rows.add(row);
        }
    }

    @After
    public void stopImageLoader() {
        ImageLoader.getInstance().destroy();
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The 10 second deadline bounds the loop; the final assert then fails the test if the
        // condition never became true.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            // Idling runs tasks posted to the main thread, and the short sleep gives background
            // loading threads time to post theirs.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static View cell(RecyclerView list, int position) {
        // The list has no real window here, so it is measured at 480 by 800 and laid out to bind
        // holders; findViewHolderForAdapterPosition returns null for a position not laid out, and
        // reading itemView would then throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @SuppressWarnings("unchecked")
    @Test
    public void listsTheStoreAndReturnsTheChosenPhotosUpToTheLimit() throws Exception {
        // A limit of 2 lets the third tap below test the refusal.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoSelectorActivity_.class).putExtra("maxSelect", 2);
        PhotoSelectorActivity_ activity = Robolectric.buildActivity(PhotoSelectorActivity_.class, intent).setup().get();
        // All three rows from the fake store must have reached the adapter before any cell is
        // tapped.
        waitFor(() -> activity.recyclerView.getAdapter().getItemCount() == 3);

        ((CheckBox) cell(activity.recyclerView, 0).findViewById(R.id.checkbox)).performClick();
        ((CheckBox) cell(activity.recyclerView, 2).findViewById(R.id.checkbox)).performClick();
        // After two checks the confirm label shows the count against the limit, 2 of 2.
        assertEquals("确定(2/2)", activity.confirmButton.getText().toString());
        // Position 1 is the third pick; with the limit reached it must stay unchecked and the
        // limit toast appears.
        CheckBox third = (CheckBox) cell(activity.recyclerView, 1).findViewById(R.id.checkbox);
        third.performClick();
        assertFalse(third.isChecked());
        assertEquals("最多只能选择2张图片", ShadowToast.getTextOfLatestToast());

        activity.confirmButton.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The extra is deserialised as a raw Serializable, hence the unchecked cast.
        ArrayList<PhotoModel> chosen = (ArrayList<PhotoModel>) shadowOf(activity).getResultIntent().getSerializableExtra("photoList");
        assertEquals(2, chosen.size());
        assertEquals("file://" + files[2].getAbsolutePath(), chosen.get(0).originalPath);
        assertEquals("file://" + files[0].getAbsolutePath(), chosen.get(1).originalPath);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void confirmingInTheViewerReturnsThePhotoOnScreenThroughThePicker() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoSelectorActivity_.class).putExtra("maxSelect", 9);
        PhotoSelectorActivity_ picker = Robolectric.buildActivity(PhotoSelectorActivity_.class, intent).setup().get();
        waitFor(() -> picker.recyclerView.getAdapter().getItemCount() == 3);

        // Tapping the photo rather than its checkbox opens the viewer instead of toggling
        // selection.
        cell(picker.recyclerView, 1).findViewById(R.id.photo).performClick();
        ShadowActivity.IntentForResult toViewer = shadowOf(picker).getNextStartedActivityForResult();
        // The picker starts the viewer for a result under request code 50003; the viewer is then
        // built from that intent by hand.
        assertEquals(50003, toViewer.requestCode);
        PhotoViewActivity_ viewer = Robolectric.buildActivity(PhotoViewActivity_.class, toViewer.intent).setup().get();
        // "2 / 3" is the viewer's index label for position 1 of three, shown once its pages are
        // ready.
        waitFor(() -> "2 / 3".equals(viewer.indexText.getText().toString()));
        viewer.confirmButton.performClick();

        // Results are not passed between activities automatically, so the viewer's result intent
        // is delivered to the picker, which then sets its own result.
        shadowOf(picker).receiveResult(toViewer.intent, Activity.RESULT_OK, shadowOf(viewer).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        ArrayList<PhotoModel> chosen = (ArrayList<PhotoModel>) shadowOf(picker).getResultIntent().getSerializableExtra("photoList");
        // Only the photo on screen is returned, although nothing was checked in the picker.
        assertEquals(1, chosen.size());
        assertEquals("file://" + files[1].getAbsolutePath(), chosen.get(0).originalPath);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void theSinglePickerReturnsTheTappedPhotoAtOnce() throws Exception {
        // Built without an intent, so no extras reach this screen.
        PhotoSingleSelectorActivity activity = Robolectric.buildActivity(PhotoSingleSelectorActivity.class).setup().get();
        waitFor(() -> activity.recyclerView.getAdapter().getItemCount() == 3);

        // The single picker has no confirm step: the tap alone sets the result.
        cell(activity.recyclerView, 1).findViewById(R.id.photo).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<PhotoModel> chosen = (ArrayList<PhotoModel>) shadowOf(activity).getResultIntent().getSerializableExtra("photoList");
        assertEquals(1, chosen.size());
        assertEquals("file://" + files[1].getAbsolutePath(), chosen.get(0).originalPath);
    }
}

/*
 * Tests MediaQuery's three queries against a fake image store that, unlike the picker test's,
 * honours a bucket selection and a sort column. The six fixture rows are chosen so that only three
 * count as photos: two Camera images and one Screens image that exist on disk and are above 10k,
 * while a 500-byte jpg, a text file and a missing file must be dropped. From the expected results,
 * all photos come newest first by date_added, albums start with a recent album followed by the
 * buckets, and a bucket query returns only that bucket's qualifying photos.
 */
package com.calnelor.app.ojiasns.photoselector.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.calnelor.app.ojiasns.photoselector.model.Album;
import com.calnelor.app.ojiasns.photoselector.model.PhotoModel;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaQueryTest {

    /** The device's image store: rows of _id, _data, bucket_display_name, date_added, _size. */
    public static class Images extends ContentProvider {
        /**
         * Static so the provider instance Robolectric creates reads the rows the fixture wrote;
         * cleared before every test.
         */
        public static final List<Map<String, Object>> rows = new ArrayList<>();

        /**
         * Any non-null selection is treated as a bucket filter on args[0], whatever its text;
         * order is used as a map key, so it only works when the caller passes a bare Long column
         * such as date_added, and sorting is always ascending.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> row : rows) {
                // With no selection every row is kept, including the ones MediaQuery is expected
                // to discard.
                if (selection == null || row.get("bucket_display_name").equals(args[0])) {
                    found.add(row);
                }
            }
            if (order != null) {
                found.sort(Comparator.comparingLong(r -> (Long) r.get(order)));
            }
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Map<String, Object> row : found) {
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

    private File camera1, camera2, screen, tiny;

    @Before
    public void fillTheStore() throws Exception {
        // Clearing before registration keeps rows from an earlier test out of this one.
        Images.rows.clear();
        Robolectric.setupContentProvider(Images.class, MediaStore.AUTHORITY);
        camera1 = folder.newFile("c1.jpg");
        // The upper-case .PNG extension still counts as an image, since camera2 appears in the
        // expected results.
        camera2 = folder.newFile("c2.PNG");
        screen = folder.newFile("s1.png");
        tiny = folder.newFile("t.jpg");
        add(1, camera1, "Camera", 100, 20000);
        add(2, screen, "Screens", 300, 50000);
        // 10241 bytes is just over 10 × 1024, so this row stays in while the 500-byte one drops
        // out.
        add(3, camera2, "Camera", 200, 10241);
        add(4, tiny, "Camera", 400, 500);                                  // under 10k
        add(5, folder.newFile("notes.txt"), "Docs", 500, 20000);           // not an image
        // The file is named but never created, so the row points at nothing on disk.
        add(6, new File(folder.getRoot(), "gone.jpg"), "Camera", 600, 20000); // not on disk
    }

    private static void add(long id, File file, String bucket, long dateAdded, long size) {
        Map<String, Object> row = new HashMap<>();
        row.put(MediaStore.Images.Media._ID, id);
        row.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, bucket);
        row.put("date_added", dateAdded);
        row.put(MediaStore.Images.Media.SIZE, size);
        Images.rows.add(row);
    }

    @Test
    public void allPhotosAreTheLargeImagesOnDiskNewestFirst() {
        // Rows dated 300, 200 and 100 give ids 2, 3, 1 once the filters remove ids 4, 5 and 6.
        List<PhotoModel> photos = new MediaQuery(RuntimeEnvironment.getApplication()).queryAllPhotos();

        assertEquals(3, photos.size());
        assertEquals(2, photos.get(0).id);
        assertEquals("file://" + screen.getAbsolutePath(), photos.get(0).originalPath);
        assertEquals(3, photos.get(1).id);
        assertEquals(1, photos.get(2).id);
    }

    @Test
    public void albumsGroupTheBucketsBehindTheRecentOne() {
        // Dropping ids 5 and 6 leaves rows 1 to 4; the tiny row 4 stays and is still expected to
        // be excluded from the counts.
        Images.rows.removeIf(row -> (Long) row.get(MediaStore.Images.Media._ID) > 4);
        List<Album> albums = new MediaQuery(RuntimeEnvironment.getApplication()).queryAlbums();

        Album recent = albums.get(0);
        assertTrue(recent.recent);
        assertEquals("最近照片", recent.name);
        assertEquals(3, recent.count);
        assertEquals(camera2.getAbsolutePath(), recent.coverPath);
        assertEquals(3, albums.size());
        assertEquals("Camera", albums.get(1).name);
        assertEquals(2, albums.get(1).count);
        // Camera's cover is camera2, its newer qualifying image (date 200 against 100).
        assertEquals(camera2.getAbsolutePath(), albums.get(1).coverPath);
        assertEquals("Screens", albums.get(2).name);
        assertEquals(1, albums.get(2).count);
    }

    @Test
    public void anAlbumListsOnlyItsOwnPhotos() {
        // Camera holds rows 1, 3, 4 and 6, but only 3 and 1 qualify, listed newest first.
        List<PhotoModel> photos = new MediaQuery(RuntimeEnvironment.getApplication()).queryAlbumPhotos("Camera");

        assertEquals(2, photos.size());
        assertEquals(3, photos.get(0).id);
        assertEquals(1, photos.get(1).id);
    }
}

/*
 * Reads image rows from external MediaStore storage and turns them into photo lists and album
 * summaries. queryAllPhotos and queryAlbumPhotos differ only in their filter: both sort by
 * date_added ascending and pass the cursor to readPhotos, which walks it backwards so the newest
 * photo comes first, then closes it. queryAlbums groups rows by bucket name behind a leading
 * recent-photos entry. Each query returns an empty list, not null, when the provider gives no
 * cursor or no rows.
 */
package com.calnelor.app.ojiasns.photoselector.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.calnelor.app.ojiasns.photoselector.model.Album;
import com.calnelor.app.ojiasns.photoselector.model.PhotoModel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaQuery {

    /**
     * Taken from the context once; each query opens and closes its own cursor.
     */
    private ContentResolver resolver;

    public MediaQuery(Context context) {
        resolver = context.getContentResolver();
    }

    public List<PhotoModel> queryAllPhotos() {
        String[] projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, "date_added", MediaStore.Images.Media.SIZE};
        String order = "date_added";

        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, order);

        return readPhotos(cursor);
    }

    // 图片格式
    private boolean isImageFile(String filePath) {
        // The suffix test ignores case, so "IMG.JPG" passes; a null path would throw, which is why
        // readPhotos checks TextUtils.isEmpty first.
        String p = filePath.toLowerCase();
        if (p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".png") || p.endsWith(".gif") || p.endsWith(".bmp")) {
            return true;
        } else {
            return false;
        }
    }

    // 创建 List<PhotoModel>
    private List<PhotoModel> readPhotos(Cursor cursor) {
        List<PhotoModel> photos;
        // moveToNext only tests that there is at least one row; the loop then starts from the last
        // row and steps back with moveToPrevious, giving newest-first order for the ascending date
        // sort.
        if (cursor != null && cursor.moveToNext()) {
            photos = new ArrayList<>();
            cursor.moveToLast();

            do {
                long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                if (size > 1024 * 10) { // 过滤掉小于10k的照片
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));

                    // A row is kept only when it exceeds 10240 bytes, has a non-empty path with
                    // one of the listed extensions, and the file still exists on disk.
                    if (!TextUtils.isEmpty(path) && isImageFile(path) && new File(path).exists()) {
                        PhotoModel model = new PhotoModel();
                        model.id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                        model.originalPath = "file://" + path;
                        photos.add(model);
                    }
                }
            } while (cursor.moveToPrevious());
        } else {
            photos = new ArrayList<>();
        }
        if (cursor != null) {
            cursor.close();
        }
        return photos;
    }

    public List<Album> queryAlbums() {
        List<Album> albums;
        Map<String, Album> map = new HashMap<>();

        String[] projection = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.SIZE};
        // No sort order is given, so the walk follows the provider's default order in reverse.
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
        if (cursor != null && cursor.moveToNext()) {
            cursor.moveToLast();
            // Starts with count 0 and the last row's path as a provisional cover; it then counts
            // every qualifying row across all buckets.
            Album latest = new Album("最近照片", 0, cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)), true);

            albums = new ArrayList<>();
            albums.add(latest);
            do {
                int size = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                // Only the size test applies here, so album counts can include rows that
                // readPhotos later drops for their extension or a missing file.
                if (size >= 1024 * 10) {
                    latest.increment();
                    String name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                    if (map.keySet().contains(name)) {
                        Album exist = map.get(name);
                        exist.increment();
                    } else {
                        Album latestOne = new Album(name, 1, cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
                        map.put(name, latestOne);
                        // Albums are appended in the order their bucket is first met, after the
                        // recent entry.
                        albums.add(latestOne);
                        // This is true only for the first qualifying row, so the recent entry
                        // takes that row's image as its cover; for example, if the last row is 5
                        // KB and the one before it is 20 KB in bucket Camera, both covers become
                        // the 20 KB image.
                        if (latest.count == 1) {
                            latest.coverPath = latestOne.coverPath;
                        }
                    }
                }
            } while (cursor.moveToPrevious());
        } else {
            albums = new ArrayList<>();
        }
        if (cursor != null) {
            cursor.close();
        }

        return albums;
    }

    public List<PhotoModel> queryAlbumPhotos(String album) {
        String[] projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA, "date_added", MediaStore.Images.Media.SIZE};
        String order = "date_added";

        // Matches the bucket name exactly through a bound selection argument.
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, "bucket_display_name = ?", new String[]{album}, order);

        return readPhotos(cursor);
    }
}

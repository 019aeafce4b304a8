/*
 * Lets the user crop one image, given by a path, and returns the cropped file's path as the
 * activity result. Once the views are bound, loadImage adds a confirm button and displays the
 * image in clipImageView. On confirm, the clipped bitmap is shrunk if needed and written as a JPEG
 * into a "temp" cache directory. Its absolute path is then sent back under "imagePath" with
 * RESULT_OK.
 */
package com.calnelor.app.ojiasns.photoselector;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.base.activity.BaseToolBarActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brilavia.android.base.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoClipActivity extends BaseToolBarActivity {
    /**
     * Filled from the "imagePath" extra before loadImage runs; if it is null or empty, loadImage
     * finishes the activity at once.
     */
    String imagePath;

    ClipImageView clipImageView;

    /**
     * The target is the subclass PhotoClipActivity_, which reads the extra and binds the views;
     * the caller gets the new file's path under "imagePath" in onActivityResult for request code
     * 50011.
     */
    public static void startPhotoClip(Activity activity, String imagePath) {
        Intent intent = new Intent(activity, PhotoClipActivity_.class);
        intent.putExtra("imagePath", imagePath);
        activity.startActivityForResult(intent, 50011);
    }

    /**
     * Needs clipImageView already bound, since both the click handler and displayImage use it.
     */
    void loadImage() {
        if (TextUtils.isEmpty(imagePath)) {
            finish();
        } else {
            addMenuButton(R.string.dialog_btn_comfirm, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null clip does nothing, so the activity stays open and no result is set.
                    Bitmap bitmap = clipImageView.clip();
                    if (bitmap != null) {

                        // Wider clips are scaled down to 180x180
                        if (bitmap.getWidth() > 180) {
                            bitmap = Bitmap.createScaledBitmap(bitmap, 180, 180, true);
                        }

                        // The name comes from the current time in milliseconds, so each confirm
                        // writes a new file rather than overwriting an earlier one.
                        File cacheImageFile = new File(FileUtil.getDiskCacheDir(getApplicationContext(), "temp"), System.currentTimeMillis() + ".jpg");
                        File tempDir = cacheImageFile.getParentFile();
                        // Creates the cache subdirectory on first use; without it the
                        // FileOutputStream would fail.
                        if (!tempDir.exists()) {
                            tempDir.mkdirs();
                        }
                        FileOutputStream out = null;
                        try {
                            out = new FileOutputStream(cacheImageFile);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } finally {
                            if (out != null) {
                                try {
                                    out.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // The bitmap is released right after writing because only the file path is
                        // returned.
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                        Intent intent = new Intent();
                        intent.putExtra("imagePath", cacheImageFile.getAbsolutePath());
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                }
            });
            // No memory or disk caching of the full-size source; EXIF orientation is honoured so
            // the crop sees the image upright.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(false)
                    .cacheOnDisk(false)
                    .considerExifParams(true)
                    .build();
            ImageLoader.getInstance().displayImage(imagePath, clipImageView, options);

        }
    }
}

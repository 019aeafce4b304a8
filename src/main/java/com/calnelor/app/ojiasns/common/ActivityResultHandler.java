/*
 * Routes an Activity's result to one of two callbacks that callers register beforehand. A result
 * is handled only when it is RESULT_OK with request code 50001 or 50002, and anything else is
 * ignored. Code 50001 passes the intent's "src" flag and "photoList" extra to the photo callback.
 * Code 50002 resolves a single file path, from a content uri in the intent or from the temp
 * capture file, and hands it to the path callback. A listener that is still null when the result
 * arrives means that result is dropped.
 */
package com.calnelor.app.ojiasns.common;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.calnelor.app.ojiasns.common.widget.PhotoMenuDialog;
import com.calnelor.app.ojiasns.photoselector.model.PhotoModel;
import com.brilavia.android.base.AppStore;
import com.brilavia.android.base.util.FileUtil;
import com.brilavia.android.base.utils.Logger;
import com.brilavia.android.base.utils.ui.DialogHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * 处理某些常见操作后的业务:
 * 1, 照片选择后面的业务
 * 2, 文件选择后面的业务
 */
public class ActivityResultHandler {

    /**
     * Receives selections for request code 50001; while null, such results are dropped.
     */
    private PhotoCallback photoListener;

    /**
     * Receives the resolved path for request code 50002; while null, no path lookup is done at
     * all.
     */
    private PathCallback pathListener;

    public void setPhotoListener(PhotoCallback photoListener) {
        this.photoListener = photoListener;
    }

    public void setPathListener(PathCallback pathListener) {
        this.pathListener = pathListener;
    }

    /**
     * Takes the host Activity's onActivityResult arguments unchanged; a null intent is tolerated
     * on both branches.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 50001) {
                if (data != null && photoListener != null) {
                    // A missing "src" extra reads as false, and a missing "photoList" extra
                    // reaches the callback as null because the cast is unchecked.
                    photoListener.onPhotosSelected(data.getBooleanExtra("src", false),
                            (ArrayList<PhotoModel>) data.getSerializableExtra("photoList"));
                }
            } else if (requestCode == 50002) {
                // If an intent with a uri arrives, the path is the _data column of its first row.
                // Otherwise, the temp capture file is used if it exists. An empty path reaches no
                // callback.
                if (pathListener != null) {
                    String path = null;
                    if (data != null && data.getData() != null) {
                        Cursor cursor = null;
                        try {
                            Uri uri = data.getData();
                            // An empty cursor or missing column ends in the catch. Then
                            // only a toast is shown and path stays null.
                            cursor = AppStore.application.getContentResolver().query(uri, null, null, null, null);
                            cursor.moveToFirst();
                            path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                        } catch (Exception e) {
                            e.printStackTrace();
                            DialogHelper.showToast("拍摄照片失败");
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }

                    } else {
                        // The lookup only finds a file written under exactly this directory, the
                        // app's "temp" directory from FileUtil, and exactly this name from
                        // PhotoMenuDialog.
                        File captureFile = new File(FileUtil.getDirectory(AppStore.application, "temp", true),
                                PhotoMenuDialog.captureFileName);
                        // Logs whether the file exists before the same check below decides whether
                        // a path is set.
                        Logger.log("CAPTURE: " + captureFile + ", result: " + (captureFile != null && captureFile.exists()));
                        if (captureFile != null && captureFile.exists()) {
                            path = captureFile.getAbsolutePath();
                        }
                    }
                    if (!TextUtils.isEmpty(path)) {
                        pathListener.onPathSelected(path);
                    }
                }
            }
        }
    }

    public static interface PhotoCallback {
        public void onPhotosSelected(boolean origin, ArrayList<PhotoModel> photoList);
    }

    public static interface PathCallback {
        public void onPathSelected(String path);
    }
}

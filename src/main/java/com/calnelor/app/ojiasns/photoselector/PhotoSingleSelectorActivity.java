/*
 * Single-pick variant of the picker: tapping a photo returns it at once as a one-item "photoList"
 * along with the use-source state. The grid uses its own cell layout. start passes no extras, so
 * no photos start out selected and maxSelect stays 0.
 */
package com.calnelor.app.ojiasns.photoselector;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.photoselector.model.PhotoModel;

import java.util.ArrayList;

public class PhotoSingleSelectorActivity extends PhotoSelectorActivity_ {

    /**
     * Shares request code 50001 and the result keys with the multi-picker, so callers can read
     * both results the same way.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, PhotoSingleSelectorActivity.class);
        activity.startActivityForResult(intent, 50001);
    }

    void updateSelection() {

    }

    @Override
    protected void onPhotoClick(View itemView, int position, PhotoModel photo) {
        Intent intent = new Intent();
        ArrayList<PhotoModel> selectedPhotos = new ArrayList<>();
        selectedPhotos.add(photo);

        intent.putExtra("src", useSourceCheckBox.isChecked());
        intent.putExtra("photoList", selectedPhotos);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_photo_selector_photo_single;
    }
}

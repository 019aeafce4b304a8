/*
 * Menu for picking a photo from the album or the camera. The constructor registers with EventBus,
 * and dismiss() unregisters and drops the Activity, so an instance handles events only while open.
 * Set the source, selection and multi-select flag through the setters before the album button is
 * tapped. The camera path may ask for the runtime permission and resume through onEvent; it then
 * starts the capture activity with request code 50002. Cancel and back both post a SwitchState
 * with on set to true.
 */
package com.calnelor.app.ojiasns.common.widget;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.model.ToggleValue;
import com.calnelor.app.ojiasns.model.SwitchState;
import com.calnelor.app.ojiasns.common.util.PermissionUtil;
import com.calnelor.app.ojiasns.photoselector.PhotoSelectorActivity;
import com.calnelor.app.ojiasns.photoselector.PhotoSingleSelectorActivity;
import com.calnelor.app.ojiasns.photoselector.model.PhotoModel;
import com.brilavia.android.base.util.FileUtil;
import com.brilavia.android.base.utils.Logger;
import com.brilavia.android.base.utils.ui.DialogHelper;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

public class PhotoMenuDialog extends BaseDialog {

    /**
     * Shared by all instances and replaced with a timestamped name on each camera launch, for
     * example 1234.jpg when the millis value is 1234.
     */
    public static String captureFileName = "CAPTURE.jpg";
    private Activity activity;
    private int photoSource;
    private ArrayList<PhotoModel> selectedPhotos;
    private boolean multiSelect;

    public PhotoMenuDialog(final Activity activity) {

        super(activity);
        this.activity = activity;

        EventBus.getDefault().register(this);

        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_post_photo_menu, null);
        view.findViewById(R.id.album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Source 0 opens the single-photo picker. Any other value passes the source, the
                // multi-select flag and the current selection, which stays null unless
                // setSelectedPhotos was called.
                if (photoSource == 0) {
                    PhotoSingleSelectorActivity.start(PhotoMenuDialog.this.activity);
                } else {
                    PhotoSelectorActivity.start(PhotoMenuDialog.this.activity, photoSource, multiSelect, selectedPhotos);
                }
                dismiss();
            }
        });
        view.findViewById(R.id.camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runtime permissions exist only from API 23 on; below that the camera starts at
                // once. When a request is made, the result comes back with code 101 and the dialog
                // stays open, waiting for onEvent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (PermissionUtil.needsPermission(activity, Manifest.permission.CAMERA)) {
                        activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, 101);
                    } else {
                        launchCamera();
                    }
                } else {
                    launchCamera();
                }
            }
        });
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SwitchState bv = new SwitchState();
                bv.on = true;
                EventBus.getDefault().post(bv);
                dismiss();
            }
        });

        setContentView(view);

        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                SwitchState bv = new SwitchState();
                bv.on = true;
                EventBus.getDefault().post(bv);
            }
        });
    }

    public void setPhotoSource(int photoSource) {
        this.photoSource = photoSource;
    }

    public void setSelectedPhotos(ArrayList<PhotoModel> selectedPhotos) {
        this.selectedPhotos = selectedPhotos;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        EventBus.getDefault().unregister(this);
        // activity is cleared only after unregistering, so later use of it here would fail. For
        // this reason launchCamera finishes all its work before it calls dismiss.
        activity = null;
    }

    public void onEvent(ToggleValue bv) {
        // When enabled, the camera launches; otherwise the dialog closes and a toast says camera
        // permission is required.
        if (bv.enabled) {
            launchCamera();
        } else {
            dismiss();
            DialogHelper.showToast("需要授权才能使用相机");
        }
    }

    /**
     * 启动相机
     */
    private void launchCamera() {
        captureFileName = System.currentTimeMillis() + ".jpg";
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 指定存放位置
        File file = new File(FileUtil.getDirectory(activity, "temp", true), captureFileName);
        // The full path is stored under "photoPath" in the Activity's private preferences. commit
        // writes synchronously, so the path is saved before the camera starts.
        SharedPreferences.Editor editor = activity.getPreferences(Activity.MODE_PRIVATE).edit();
        editor.putString("photoPath", file.getAbsolutePath());
        editor.commit();
        Logger.log("CAPTURE: " + file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));

        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        activity.startActivityForResult(intent, 50002);
        // This must stay last, because dismiss clears activity, which every step above uses.
        dismiss();
    }
}

/*
 * Shows and manages the photos attached to a post, in two modes chosen by the "maxSelect"
 * argument. With a positive limit, a horizontal RecyclerView lists the photos followed by an add
 * tile, and a label shows how many slots remain. With zero, one image stands in for the add button
 * and a remove button clears it. New photos arrive through onPhotoSelectResult (picker) and
 * onCameraResult (camera), both reached from the subclass's onActivityResult. Each change then
 * goes through updatePhotos, which refreshes the views and posts the photo count on EventBus. The
 * fragment, adapter and view holders share the photos list and the fromSource flag, and the view
 * fields must be bound before setupViews runs.
 */
package com.calnelor.app.ojiasns.bar.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.model.Point2;
import com.calnelor.app.ojiasns.model.SwitchState;
import com.calnelor.app.ojiasns.model.ToggleValue;
import com.calnelor.app.ojiasns.common.event.LinearSpacingDecoration;
import com.calnelor.app.ojiasns.common.widget.PhotoMenuDialog;
import com.calnelor.app.ojiasns.photoselector.PhotoViewActivity;
import com.calnelor.app.ojiasns.photoselector.model.PhotoModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brilavia.android.base.util.DensityUtil;
import com.brilavia.android.base.util.FileUtil;
import com.brilavia.android.base.utils.ui.DialogHelper;

import de.greenrobot.event.EventBus;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class AttachmentPhotoFragment extends Fragment {

    RecyclerView recyclerView;

    TextView countText;
    View removeButton;
    ImageView addImage;

    /**
     * Limit read from the "maxSelect" argument. Zero selects single-photo mode, where a new photo
     * replaces the old one; a positive value enables the list with its add tile and count label.
     */
    int maxCount;

    /**
     * Saved-state restore can replace this list, possibly with null, which is why most methods
     * check for null before using it.
     */
    ArrayList<PhotoModel> photos = new ArrayList<>();
    /**
     * Taken from the picker result's "src" extra, saved across recreation, and handed back to the
     * menu dialog as its multi-select setting.
     */
    boolean fromSource;

    public static AttachmentPhotoFragment newInstance(int maxSelect) {
        // Returns the subclass so that argument reading, state restore and view binding happen;
        // the "maxSelect" key must match the one the subclass reads.
        AttachmentPhotoFragment fragment = new AttachmentPhotoFragment_();
        Bundle bundle = new Bundle();
        bundle.putInt("maxSelect", maxSelect);
        fragment.setArguments(bundle);
        return  fragment;
    }

    /**
     * Used both from setupViews and by callers, so an empty single-photo fragment goes straight to
     * the picker as soon as its views are ready.
     */
    public void openPickerIfEmpty() {
        if (maxCount == 0 && photos != null && photos.isEmpty()) {
            onAddClick(null);
        }
    }

    /**
     * Needs recyclerView, countText, removeButton and addImage already bound, so it must run after
     * view binding. The final updatePhotos call brings the views in line with any restored
     * selection.
     */
    void setupViews() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new LinearSpacingDecoration(DensityUtil.dpToPx(10.0F), 0, true));
        recyclerView.setAdapter(new PhotoAdapter());

        if (maxCount > 0) {
            // In list mode the label starts at maxCount minus the restored count.
            updateCountText();
        } else {
            // Single-photo mode hides the label and may open the picker at once when nothing is
            // attached.
            countText.setVisibility(View.GONE);
            openPickerIfEmpty();
        }
        updatePhotos(photos);
    }

    void onAddClick(View view) {
        openPhotoSelector();
    }

    /**
     * Single-photo mode's clear action: the button image returns to the add drawable, and
     * updatePhotos then posts a count of 0.
     */
    void onRemoveClick(View view) {
        removeButton.setVisibility(View.INVISIBLE);
        addImage.setImageResource(R.drawable.btn_add_photo);
        if (photos != null) {
            photos.clear();
        }
        updatePhotos(photos);
    }

    /**
     * Replaces the whole selection with the picker's list rather than appending to it, because the
     * dialog was given the current selection to start from. A non-OK result only posts the empty
     * event.
     */
    void onPhotoSelectResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                if (photos == null) {
                    photos = new ArrayList<>();
                }
                photos.clear();
                fromSource = data.getBooleanExtra("src", false);
                ArrayList<PhotoModel> selectedPhotos = (ArrayList<PhotoModel>) data.getSerializableExtra("photoList");
                if (selectedPhotos != null && !selectedPhotos.isEmpty()) {
                    photos.addAll(selectedPhotos);
                    updatePhotos(photos);
                }
            }
        } else {
            postEmptyEvent();
        }
    }

    /**
     * Resolves the captured photo's path in order of preference. It first tries the MediaStore
     * DATA column for the returned URI, then the URI's own path, then a "data" bitmap extra
     * written to a temp JPEG at quality 80. If anything throws, or there is no intent, it falls
     * back to the "photoPath" string in the activity's preferences. In single-photo mode the new
     * photo replaces the selection; in list mode it is appended.
     */
    void onCameraResult(int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            if (getActivity() != null) {
                String photoPath;
                if (intent != null) {
                    try {
                        Uri originalUri = intent.getData();
                        String[] proj = {MediaStore.Images.Media.DATA};
                        ContentResolver cr = getActivity().getContentResolver();
                        Cursor cursor = cr.query(originalUri, proj, null, null, null);

                        // The cursor is closed on both branches, including when it is empty.
                        if (cursor != null && cursor.getCount() > 0) {
                            try {
                                cursor.moveToFirst();
                                photoPath = cursor.getString(0);
                            } finally {
                                cursor.close();
                            }
                        } else {
                            if (cursor != null) {
                                cursor.close();
                            }
                            photoPath = originalUri.getPath();
                            if (photoPath == null) {
                                Bundle extras = intent.getExtras();
                                Object bitmap = extras.get("data");
                                if (bitmap != null && bitmap instanceof Bitmap) {
                                    File folder = FileUtil.getDirectory(getActivity(), "temp", true);
                                    // The name is built from the current time, so each capture
                                    // gets its own file in the temp directory.
                                    File imageFile = new File(folder.getPath(), DateFormat.format("yyyyMMdd_hhmmss", Calendar
                                            .getInstance(Locale.CHINA)) + ".jpg");
                                    BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(imageFile));
                                    ((Bitmap)bitmap).compress(Bitmap.CompressFormat.JPEG, 80, out);
                                    out.flush();
                                    out.close();
                                    photoPath = imageFile.getPath();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        photoPath = getActivity().getPreferences(Context.MODE_PRIVATE).getString("photoPath", null);
                    }
                } else {
                    photoPath = getActivity().getPreferences(Context.MODE_PRIVATE).getString("photoPath", null);
                }
                if (!TextUtils.isEmpty(photoPath)) {
                    if (photos == null) {
                        photos = new ArrayList<>();
                    }
                    final PhotoModel photo = new PhotoModel("file://" + photoPath);
                    // Clearing first keeps single-photo mode at exactly one photo.
                    if (maxCount == 0) {
                        photos.clear();
                    }
                    photos.add(photo);
                    updatePhotos(photos);
                }

            }
        } else {
            postEmptyEvent();
        }
    }

    public ArrayList<PhotoModel> getPhotos() {
        return photos;
    }
    public boolean isFromSource(){
        return fromSource;
    }

    /**
     * Returns null for any out-of-range index instead of throwing. The adapter relies on this:
     * position photos.size() is the add tile and yields null.
     */
    PhotoModel getPhoto(int position) {
        PhotoModel photo = null;
        try {
            photo = photos.get(position);
        } catch (Exception ignored) {}
        return photo;
    }

    /**
     * Posts SwitchState with on set to true only when a single-photo fragment is still empty after
     * the camera or picker was cancelled.
     */
    void postEmptyEvent() {
        if (maxCount == 0 && photos != null && photos.isEmpty()) {
            SwitchState switchState = new SwitchState();
            switchState.on = true;
            EventBus.getDefault().post(switchState);
        }
    }

    /**
     * The label shows maxCount minus the photo count; for example, 9 and 3 give 6. A negative
     * difference leaves the text unchanged.
     */
    void updateCountText() {
        if (maxCount - photos.size() >= 0) {
            countText.setText(
                    String.format("还可以添加" + "%d张图片",maxCount-photos.size())
                    );
        }
    }

    /**
     * The parameter hides the field of the same name, and all of the work sits inside the null
     * check. It posts Point2(count, -1); the record fragment posts the matching Point2(-1, state).
     */
    void updatePhotos(ArrayList<PhotoModel> photos) {
        if (photos != null) {
            EventBus.getDefault().post(new Point2(photos.size(), -1));
            updateCountText();

        // In list mode the add button shows only while empty. Otherwise the list is shown,
        // refreshed and scrolled to index size, which is the trailing add tile.
        if (maxCount > 0) {
            if (photos.isEmpty()) {
                if (addImage.getVisibility() == View.GONE) {
                    addImage.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            } else {
                if (addImage.getVisibility() == View.VISIBLE) {
                    addImage.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
                recyclerView.getAdapter().notifyDataSetChanged();
                recyclerView.scrollToPosition(photos.size());
            }
        } else {
            // In single-photo mode the list stays hidden, and the first photo is drawn straight
            // into addImage without memory or disk caching.
            recyclerView.setVisibility(View.GONE);
            if (!photos.isEmpty()) {
                final ImageLoader instance = ImageLoader.getInstance();
                instance.displayImage(photos.get(0).originalPath, addImage, new DisplayImageOptions.Builder()
                        .cacheInMemory(false)
                        .cacheOnDisk(false)
                        .considerExifParams(true)
                        .build());
                removeButton.setVisibility(View.VISIBLE);
            } else {
                removeButton.setVisibility(View.INVISIBLE);
                addImage.setImageResource(R.drawable.btn_add_photo);
            }
        }

        }
    }

    /**
     * Passes maxCount, the current selection and the "src" flag to the menu dialog. Nothing
     * happens when getActivity() is null.
     */
    void openPhotoSelector() {
        if (getActivity() != null) {
            PhotoMenuDialog dialog = new PhotoMenuDialog(getActivity());
            dialog.setPhotoSource(maxCount);
            dialog.setSelectedPhotos(photos);
            dialog.setMultiSelect(fromSource);
            dialog.show();
        }
    }

    /**
     * Lists every photo plus, in list mode, one add tile at the end.
     */
    private class PhotoAdapter extends RecyclerView.Adapter {

        DisplayImageOptions displayOptions;

        public PhotoAdapter() {
            displayOptions = new DisplayImageOptions.Builder()
                    .resetViewBeforeLoading(true)
                    .considerExifParams(true)
                    .cacheInMemory(false)
                    .cacheOnDisk(true)
                    .build();
        }

        @Override
        public int getItemCount() {
            // For example, 3 photos with maxCount 9 give 4 items, the last being the add tile. In
            // single-photo mode no tile is added.
            int count = photos == null ? 0 : photos.size();
            if (maxCount > 0) {
                ++count;
            }
            return count;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
            return createPhotoViewHolder(viewGroup, type);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            bindPhoto((PhotoViewHolder)viewHolder, i);
        }

        public void bindPhoto(PhotoViewHolder holder, int position) {
            PhotoModel photo = getPhoto(position);
            if (photo != null) {
                final ImageLoader instance = ImageLoader.getInstance();
                instance.displayImage(photo.originalPath, holder.photoView, displayOptions);
                holder.removeView.setVisibility(View.VISIBLE);
            } else {
                final ImageLoader instance = ImageLoader.getInstance();
                instance.displayImage("drawable://" + R.drawable.btn_add_photo, holder.photoView, displayOptions);
                holder.removeView.setVisibility(View.GONE);
            }
        }

        public PhotoViewHolder createPhotoViewHolder(ViewGroup viewGroup, int i) {
            final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_post_photo, viewGroup, false);
            return new PhotoViewHolder(view);
        }
    }

    /**
     * Each item is forced to a 110dp square. Clicks on the image and on the remove control both
     * come to onClick, which tells them apart by view id.
     */
    public class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView photoView;
        public View removeView;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            photoView = (ImageView) itemView.findViewById(R.id.photo);
            removeView = itemView.findViewById(R.id.remove);

            int w = DensityUtil.dpToPx(110.0F);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, w);
            photoView.setMaxWidth(w);
            photoView.setMaxHeight(w);
            itemView.setLayoutParams(params);

            photoView.setOnClickListener(this);
            removeView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // When the holder has no adapter position, getPhoto returns null and photos.remove
            // throws, so an image tap is treated as the add tile and a remove tap is dropped.
            final int position = getAdapterPosition();
            if (view.getId() == R.id.photo) {
                if (AttachmentPhotoFragment.this.getActivity() != null) {
                    PhotoModel photo = getPhoto(position);
                    if (photo == null) {
                        //add new photos
                        if (maxCount - photos.size() > 0) {
                            openPhotoSelector();
                        } else {
                            DialogHelper.showToast(String.format("最多添加" + "%d张图片", maxCount));
                        }
                    } else {
                        //preview photos
                        PhotoViewActivity.launch(AttachmentPhotoFragment.this.getActivity(), view, photos, position);
                    }
                }
            } else if (view.getId() == R.id.remove) {
                // A failed removal returns before any adapter notification.
                try {
                    photos.remove(position);
                } catch (Exception ignored) {
                    return;
                }
                // The item removal is animated first; updatePhotos then posts the new count, and
                // when photos remain it also refreshes the whole list.
                recyclerView.getAdapter().notifyItemRemoved(position);
                updatePhotos(photos);
            }
        }
    }

    /**
     * For request 101, a grant of the first permission posts a ToggleValue: enabled is true when
     * that permission is CAMERA and false for any other permission. A denial shows a toast
     * instead.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 101) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ToggleValue value = new ToggleValue();
                if (permissions[0].equals(Manifest.permission.CAMERA)) {
                    value.enabled = true;
                } else {
                    value.enabled = false;
                }
                EventBus.getDefault().post(value);
            } else {
                DialogHelper.showToast(getResources().getString(R.string.record_camera_permission_denied));
            }
        }
    }
}

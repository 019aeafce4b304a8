/*
 * Multi-photo picker: lists device albums in a spinner, shows the chosen album's photos in a
 * three-column grid, and returns the checked photos. setupViews creates the MediaQuery and calls
 * loadAlbums, which leads to showAlbums. Selecting an album calls loadAlbum and then showPhotos,
 * which copies the results into photos, marks each one's isChecked against selectedPhotos, and
 * refreshes the grid. Checkbox taps add or remove entries in selectedPhotos, capped at maxSelect,
 * and relabel the confirm button. Tapping a photo opens PhotoViewActivity, whose result comes back
 * through handleResult. finishWithSelection returns "photoList" and "src".
 */
package com.calnelor.app.ojiasns.photoselector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.base.activity.BaseToolBarActivity;
import com.calnelor.app.ojiasns.common.event.GridItemDecoration;
import com.calnelor.app.ojiasns.photoselector.loader.MediaQuery;
import com.calnelor.app.ojiasns.photoselector.model.Album;
import com.calnelor.app.ojiasns.photoselector.model.PhotoModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brilavia.android.base.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.UiThread;

public class PhotoSelectorActivity extends BaseToolBarActivity {

    /**
     * Gap in pixels between grid cells; also subtracted when computing the cell size.
     */
    final int itemSpacing = DensityUtil.dip2px(2.0F);
    /**
     * Cap checked against selectedPhotos.size() on every checkbox tap; left at 0 when the extra is
     * absent, which refuses every check.
     */
    int maxSelect;

    /**
     * Initial state of the use-source checkbox, passed in and returned under "src".
     */
    boolean useSource;

    /**
     * The selection shared across screens; each photo's isChecked flag in photos is derived from
     * it by syncCheckedState.
     */
    ArrayList<PhotoModel> selectedPhotos;

    protected RecyclerView recyclerView;

    protected Spinner albumSpinner;

    protected CheckBox useSourceCheckBox;

    Button confirmButton;

    /**
     * The current album's photos; the adapter reads this list directly, so it is refilled in place
     * rather than replaced.
     */
    ArrayList<PhotoModel> photos;
    MediaQuery photoLoader;

    /**
     * Shared by grid cells and album covers; resetting the view before loading keeps a recycled
     * cell from showing its previous image.
     */
    DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .resetViewBeforeLoading(true)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .build();
    final int spanCount = 3;

    public PhotoSelectorActivity() {
        super();
    }

    /**
     * Detaching the adapter and clearing the memory cache releases the bitmaps the grid was
     * holding.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        recyclerView.setAdapter(null);
        ImageLoader.getInstance().clearMemoryCache();
    }

    /**
     * Uses request code 50001; the result carries the list under "photoList" and the checkbox
     * state under "src".
     */
    public static void start(Activity activity, int maxSelect, boolean usource, ArrayList<PhotoModel> selectedPhotos) {
        Intent intent = new Intent(activity, PhotoSelectorActivity_.class);
        intent.putExtra("maxSelect", maxSelect);
        intent.putExtra("selectedPhotoList", selectedPhotos);
        intent.putExtra("src", usource);
        activity.startActivityForResult(intent, 50001);
    }

    /**
     * Runs once the views are bound. The confirm button starts disabled and is enabled by
     * updateConfirmButton once something is selected.
     */
    void setupViews() {
        confirmButton = addMenuButton(R.string.dialog_btn_comfirm, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithSelection();
            }
        });
        if (confirmButton != null) {
            confirmButton.setEnabled(false);
        }

        useSourceCheckBox.setChecked(useSource);

        // Still null when neither the intent nor saved state supplied a list.
        if (selectedPhotos == null) {
            selectedPhotos = new ArrayList<PhotoModel>();
        }

        // Must exist before loadAlbums and loadAlbum, which do nothing while it is null.
        photoLoader = new MediaQuery(getApplicationContext());

        GridLayoutManager manager = new GridLayoutManager(this, spanCount);

        recyclerView.setLayoutManager(manager);
        adapter = new PhotoAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new GridItemDecoration(itemSpacing, spanCount));

        loadAlbums();
    }

    /**
     * Result from the photo viewer. It replaces the whole selection with the returned list. A type
     * of 1 (the default) keeps the picker open and re-marks the grid; any other type finishes at
     * once with the returned selection.
     */
    void handleResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            selectedPhotos = (ArrayList<PhotoModel>) data.getSerializableExtra("selectedPhotoList");
            int type = data.getIntExtra("type", 1);
            useSource = data.getBooleanExtra("src", false);
            useSourceCheckBox.setChecked(useSource);
            if (type == 1) {
                syncCheckedState();
                adapter.notifyDataSetChanged();
            } else {
                finishWithSelection();
            }
        }
    }

    /**
     * Queries the given album, or all photos for the recent entry, then hands the list to
     * showPhotos.
     */
    void loadAlbum(String albumName) {
        if (photoLoader != null) {
            List<PhotoModel> photoDatas = null;
            // The "recent photos" entry and an empty name load the recent photos
            if (TextUtils.isEmpty(albumName) || albumName.equals("最近照片")) {
                photoDatas = photoLoader.queryAllPhotos();
            } else {
                photoDatas = photoLoader.queryAlbumPhotos(albumName);
            }
            showPhotos(photoDatas);
        }
    }

    void loadAlbums() {
        if (photoLoader != null) {
            List<Album> albums = photoLoader.queryAlbums();
            showAlbums(albums);
        }
    }

    @UiThread
    void showPhotos(List<PhotoModel> photoDatas) {
        // A null result clears the grid instead of keeping the previous album's photos.
        if (photos == null) {
            photos = new ArrayList<PhotoModel>();
        }
        photos.clear();
        if (photoDatas != null) {
            photos.addAll(photoDatas);
        }
        // Re-marks the freshly loaded models, since new model objects carry no checked state of
        // their own.
        syncCheckedState();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @UiThread
    void showAlbums(List<Album> albums) {
        // With no albums the spinner gets no adapter, so no album is ever loaded and the grid
        // stays empty.
        if ((albums != null) && (!albums.isEmpty())) {
            AlbumAdapter adapter = new AlbumAdapter(albums);
            albumSpinner.setAdapter(adapter);
            // The same object supplies the rows and handles selection, so picking an entry,
            // including the spinner's initial selection, calls loadAlbum.
            albumSpinner.setOnItemSelectedListener(adapter);
        }
    }


    /**
     * Spinner adapter over the album list; positions index straight into albums.
     */
    private class AlbumAdapter extends BaseAdapter implements Spinner.OnItemSelectedListener, SpinnerAdapter {

        private List<Album> albums;

        public AlbumAdapter(List<Album> albums) {
            this.albums = albums;
        }

        @Override
        public int getCount() {
            int count = 0;
            if (albums != null) {
                count = albums.size();
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            return albums.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every id is 0; only positions are used to find albums.
            return 0;
        }

        /**
         * The collapsed spinner shows only the album name as white single-line text; a new
         * TextView is built each time.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            TextView name = new TextView(context);
            name.setText(albums.get(position).name);
            name.setSingleLine(true);
            name.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_14sp));
            name.setTextColor(Color.WHITE);
            return name;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            AlbumViewHolder viewHolder;
            if (view == null) {
                viewHolder = new AlbumViewHolder();
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo_selector_album, parent, false);
                viewHolder.cover = (ImageView) view.findViewById(R.id.photo);
                viewHolder.name = (TextView) view.findViewById(R.id.name);
                viewHolder.count = (TextView) view.findViewById(R.id.count);
                view.setTag(viewHolder);
            } else {
                viewHolder = (AlbumViewHolder) convertView.getTag();
            }

            Album data = albums.get(position);
            ImageLoader.getInstance().displayImage("file://" + data.coverPath, viewHolder.cover, displayOptions);
            viewHolder.name.setText(data.name);
            // For example, a count of 12 shows " (12)" after the name.
            viewHolder.count.setText(String.format(" (%d)", data.count));
            return view;
        }

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            Album data = albums.get(position);
            loadAlbum(data.name);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }

        private class AlbumViewHolder {
            ImageView cover;
            TextView name;
            TextView count;
        }

    }

    /**
     * Passes the viewer the current album name (null if the spinner has no selection), the shared
     * selection, the tapped position, maxSelect and the live checkbox state.
     */
    protected void onPhotoClick(View itemView, int position, PhotoModel photo) {
        if (photos != null) {
            String albumName = null;
            Album albumItem =  (Album) albumSpinner.getSelectedItem();
            if(albumItem!= null){
                albumName = albumItem.name;
            }

            if (photos.size() > 1000) {
                PhotoViewActivity.launchForResult(this, itemView, null, selectedPhotos, position, true, maxSelect, albumName, useSourceCheckBox.isChecked());
            } else {
                PhotoViewActivity.launchForResult(this, itemView, null, selectedPhotos, position, true, maxSelect, albumName, useSourceCheckBox.isChecked());
            }
        }
    }

    /**
     * Assigned in setupViews; showPhotos checks for null in case it runs earlier.
     */
    PhotoAdapter adapter;

    private class PhotoAdapter extends RecyclerView.Adapter {
        ImageLoader imageLoader = ImageLoader.getInstance();
        /**
         * Square cell edge from the shorter screen side. For example, a 1080 px short side with
         * itemSpacing of 6 gives (1080 - 12) / 3 = 356 px.
         */
        int itemSize = (Math.min(DensityUtil.screenWidth, DensityUtil.screenHeight) - itemSpacing * 2) / spanCount;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            int count = 0;
            if (photos != null) {
                count = photos.size();
            }
            return count;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            bindPhoto(((PhotoViewHolder) holder), position);
        }

        public void bindPhoto(final PhotoViewHolder holder, int position) {
            PhotoModel data = photos.get(position);
            // Tags the view with the photo's path on every bind, since cells are recycled.
            holder.photoView.setTag(data.originalPath);
            imageLoader.displayImage(data.originalPath, holder.photoView, displayOptions);
            holder.setCheckedState(data.isChecked);
        }

        public PhotoViewHolder createHolder(final ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(getItemLayoutId(), parent, false);
            PhotoViewHolder holder = new PhotoViewHolder(view, itemSize);
            return holder;
        }
    }

    protected int getItemLayoutId() {
        return R.layout.item_photo_selector_photo;
    }

    /**
     * Holds one square cell; taps on the photo open the viewer and taps on the checkbox toggle
     * selection.
     */
    private class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView photoView;
        public CheckBox checkBox;

        public PhotoViewHolder(View itemView, int itemSize) {
            super(itemView);
            photoView = (ImageView) itemView.findViewById(R.id.photo);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
            // Forces the cell to itemSize on both sides, so the grid is made of squares.
            itemView.setLayoutParams(new LinearLayout.LayoutParams(itemSize, itemSize));
            photoView.setMaxWidth(itemSize);
            photoView.setMaxHeight(itemSize);
            photoView.setOnClickListener(this);
            checkBox.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // NO_POSITION means the item is gone or layout is pending, so the tap is ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            PhotoModel data = photos.get(position);
            if (data != null) {
                if (view.getId() == R.id.photo) {
                    onPhotoClick(view, getAdapterPosition(), data);

                } else {
                    // The checkbox has already toggled itself when onClick runs, so true here
                    // means the user has just checked it.
                    if (checkBox.isChecked()) {
                        int alreadySelectCount = selectedPhotos.size();
                        // For example, with maxSelect 9 and 9 already selected, a toast is shown
                        // and the check is reverted without touching the model.
                        if (alreadySelectCount >= maxSelect) {
                            Toast.makeText(getApplicationContext(), String.format("最多只能选择%d张图片", maxSelect), Toast.LENGTH_SHORT).show();
                            checkBox.setChecked(false);
                            return;
                        }
                        // contains uses equals, so a photo that is already selected is not added
                        // twice.
                        if (!selectedPhotos.contains(data)) {
                            selectedPhotos.add(data);
                            updateConfirmButton();
                        }
                    } else {
                        deselectPhoto(data);
                    }
                    // Storing the state on the model keeps it correct when the cell is rebound
                    // after scrolling.
                    data.isChecked = checkBox.isChecked();
                    setCheckedState(data.isChecked);
                }
            }
        }

        /**
         * Used both when binding and after a click; a checked photo is darkened with a gray
         * multiply filter, and the checkbox is set to match.
         */
        public void setCheckedState(boolean isChecked) {
            if (isChecked) {
                photoView.setDrawingCacheEnabled(true);
                photoView.buildDrawingCache();
                photoView.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            } else {
                photoView.clearColorFilter();
            }
            checkBox.setChecked(isChecked);
        }
    }

    /**
     * For each photo it clears the flag, then sets it if the photo equals any selected entry,
     * which is photos × selections comparisons. The button is refreshed even when either list is
     * null.
     */
    private void syncCheckedState() {
        if (selectedPhotos != null && photos != null) {
            for (PhotoModel data : photos) {
                data.isChecked = false;
                for (PhotoModel selectedData : selectedPhotos) {
                    if (data.equals(selectedData)) {
                        data.isChecked = true;
                        break;
                    }
                }
            }
        }
        updateConfirmButton();
    }

    /**
     * Removes only the first entry equal to data, then stops.
     */
    private void deselectPhoto(PhotoModel data) {
        if (selectedPhotos != null) {
            for (int i = 0; i < selectedPhotos.size(); i++) {
                PhotoModel photoModel = selectedPhotos.get(i);
                if (photoModel.equals(data)) {
                    selectedPhotos.remove(photoModel);
                    updateConfirmButton();
                    break;
                }
            }
        }
    }

    /**
     * For example, 2 selected with maxSelect 9 gives "确定(2/9)"; an empty selection disables the
     * button.
     */
    private void updateConfirmButton() {
        if (selectedPhotos != null && confirmButton != null) {
            if (selectedPhotos.isEmpty()) {
                confirmButton.setEnabled(false);
                confirmButton.setText("确定");
            } else {
                confirmButton.setEnabled(true);
                confirmButton.setText(String.format("确定(%d/%d)", selectedPhotos.size(), maxSelect));
            }
        }
    }

    /**
     * An empty or null selection returns RESULT_CANCELED with no data. "src" comes from the
     * checkbox itself, not from the useSource field.
     */
    private void finishWithSelection() {
        if (selectedPhotos != null && !selectedPhotos.isEmpty()) {
            Intent intent = new Intent();
            intent.putExtra("photoList", selectedPhotos);
            intent.putExtra("src", useSourceCheckBox.isChecked());
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}

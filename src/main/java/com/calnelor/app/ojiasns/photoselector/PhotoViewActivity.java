/*
 * Displays a swipeable, zoomable full-screen gallery of photos, either just for viewing or for
 * picking photos with a limit and an "original size" option. The static launch helpers pack the
 * photo list, start index and selection settings into intent extras. initViews then fills the
 * ViewPager from that list, or queries the named album through MediaQuery when no list is given.
 * Each page loads a local file directly or a remote image through the Universal Image Loader disk
 * cache, offering a download of the full-size source. The shared selectedPhotos list drives the
 * select checkbox, the confirm label and the size label, and returnResult hands it back to the
 * caller.
 */
package com.calnelor.app.ojiasns.photoselector;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.calnelor.app.ojiasns.LogEntry;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.base.activity.BaseToolBarActivity;
import com.calnelor.app.ojiasns.photoselector.loader.MediaQuery;
import com.calnelor.app.ojiasns.photoselector.model.PhotoModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.brilavia.android.base.AppStore;
import com.brilavia.android.base.util.DensityUtil;
import com.brilavia.android.base.util.FileUtil;
import com.brilavia.android.base.utils.Logger;
import com.brilavia.android.base.utils.ui.DialogHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.UiThread;

public class PhotoViewActivity extends BaseToolBarActivity {

    /**
     * Photos shown by the pager. When null at startup it is filled from the album query; onDestroy
     * sets it back to null, and most callbacks check for that.
     */
    ArrayList<PhotoModel> photos;

    /**
     * Photos picked so far, compared with equals. initViews replaces null with an empty list, and
     * returnResult sends it back to the caller.
     */
    ArrayList<PhotoModel> selectedPhotos;

    /**
     * Page to open on. showPhotos clamps it into the loaded list's range.
     */
    int currentIndex;

    boolean selectMode;

    boolean originalChecked;

    /**
     * Upper bound on selectedPhotos.size(), enforced in the select checkbox listener and shown in
     * the confirm label.
     */
    int maxSelect;

    /**
     * Album name passed to MediaQuery when no photos list was supplied; empty or the fixed
     * all-photos label queries every photo.
     */
    String album;

    ViewPager viewPager;

    TextView indexText;

    RelativeLayout rootLayout;

    RelativeLayout topBar;

    RelativeLayout bottomBar;

    CheckBox selectCheckBox;

    CheckBox originalCheckBox;

    Button confirmButton;

    /**
     * Created only when photos is null at startup; loadAlbum does nothing while it is null.
     */
    MediaQuery photoLoader;

    /**
     * Pixel height of the system status bar, or 0 when the dimen lookup fails. It offsets the top
     * bar and its slide-in animation.
     */
    private int statusBarHeight;

    /**
     * Base image options: decoded bitmaps are not kept in memory, but downloads are kept in the
     * disk cache. Other code reads the cached file path back from that cache.
     */
    DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(false)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .build();


    /**
     * Same as displayOptions, but with ImageScaleType.NONE, so the loader decodes the bitmap
     * without downscaling. fitImage relies on the loaded bitmap's true width and height.
     */
    DisplayImageOptions previewOptions = new DisplayImageOptions.Builder()
            .cloneFrom(displayOptions)
            .imageScaleType(ImageScaleType.NONE)
            .build();

    public static void launch(Activity activity, View fromView,
                              ArrayList<PhotoModel> photos,
                              int index) {
        // View-only launch: no selection list, select mode off and a limit of 0, so the select and
        // original-size controls are never wired.
        launchForResult(activity, fromView, photos, null, index, false, 0, null, false);
    }

    public static void launchForResult(Activity activity, View fromView,
                              ArrayList<PhotoModel> photos,
                              ArrayList<PhotoModel> selectedPhotos,
                              int index,
                              boolean selectMode,
                              int maxSelect,
                              String album,
                              boolean originalChecked) {

        // Scale-up transition that starts from fromView's full bounds, so the viewer appears to
        // grow out of the tapped thumbnail.
        ActivityOptionsCompat optionsCompat = ActivityOptionsCompat.makeScaleUpAnimation(fromView, 0, 0, fromView.getWidth(),
                fromView.getHeight());

        Intent intent = new Intent(activity, PhotoViewActivity_.class);
        intent.putExtra("photos", photos);
        intent.putExtra("index", index);
        intent.putParcelableArrayListExtra("selectedPhotoList", selectedPhotos);
        intent.putExtra("select", selectMode);
        intent.putExtra("maxSelect", maxSelect);
        intent.putExtra("album", album);
        intent.putExtra("src", originalChecked);

        // Always started for a result with request code 50003, even from launch(), so callers
        // match results against that code.
        ActivityCompat.startActivityForResult(activity, intent, 50003, optionsCompat.toBundle());
    }

    /**
     * Wires the pager and, in select mode, the checkboxes and confirm button. It expects the view
     * fields and the extras-backed fields to be set already.
     */
    void initViews() {
        viewPager.setAdapter(new PhotoPagerAdapter());
        // Keeps the "n / total" text and the select checkbox in step with each page the user
        // swipes to.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                PhotoViewActivity.this.updateIndicator(position);
            }
        });
        if (selectedPhotos == null) {
            selectedPhotos = new ArrayList<>();
        }

        // No list supplied: load the album synchronously here. showPhotos then sets the page and
        // the indicator.
        if (photos == null) {

            photoLoader = new MediaQuery(PhotoViewActivity.this.getApplicationContext());

            loadAlbum(album);

        } else {

            viewPager.setCurrentItem(currentIndex, false);
            updateIndicator(currentIndex);
        }


        if (selectMode) {

            // Lets content lay out behind the status bar while keeping it visible. The top bar
            // margin below pushes the bar back under it.
            setFullScreen(true);

            originalCheckBox.setChecked(originalChecked);

            statusBarHeight = getStatusBarHeight();
            Logger.log(String.format("statusBarHeight: %d" , statusBarHeight));
            // Skipped when the dimen lookup failed, which leaves the layout's own margin.
            if (statusBarHeight != 0) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) topBar.getLayoutParams();
                lp.topMargin = statusBarHeight;
            }

            bottomBar.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.VISIBLE);
            // Called before the listeners are attached, so the initial labels reflect the incoming
            // selection without firing selection logic.
            updateSelectionViews();
            // Adds or removes the current page's photo. updateIndicator also sets this box on
            // every page change, which re-enters here, so both branches must tolerate the photo
            // already being present or absent.
            selectCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (selectedPhotos != null) {
                        PhotoModel photoModel = null;
                        try {
                            // Any failure here, such as an index out of range or a null list,
                            // leaves photoModel null and the change is ignored.
                            photoModel = photos.get(viewPager.getCurrentItem());
                        } catch (Exception e) { }

                        if (photoModel != null) {

                            if (isChecked) {
                                if (!selectedPhotos.contains(photoModel)) {
                                    // At the limit: warn and uncheck. The uncheck re-enters this
                                    // listener with false, which finds nothing to remove and
                                    // refreshes the labels. With maxSelect 0, every check is
                                    // refused.
                                    if (selectedPhotos.size() >= maxSelect) {

                                        Toast.makeText(PhotoViewActivity.this.getApplicationContext(), String.format("最多只能选择%d张图片", maxSelect), Toast.LENGTH_SHORT).show();
                                        buttonView.setChecked(false);
                                        return;
                                    }
                                    selectedPhotos.add(photoModel);
                                }
                            } else {

                                // Removes the first equal entry and breaks at once. Continuing to
                                // iterate after remove would fail on the modified list.
                                for (PhotoModel photo : selectedPhotos) {
                                    if (photoModel.equals(photo)) {
                                        selectedPhotos.remove(photo);
                                        break;
                                    }
                                }
                            }
                            updateSelectionViews();
                        }
                    }

                }
            });

            originalCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // Choosing the original size with nothing picked selects the current
                        // page's photo by checking the select box, which runs the listener above.
                        if (selectedPhotos != null && selectedPhotos.isEmpty()) {
                            selectCheckBox.setChecked(true);
                        }
                    }
                }
            });

            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    returnResult(2);
                }
            });
        }
    }

    /**
     * Runs the MediaQuery on the calling thread. For example, album "Camera" goes through
     * queryAlbumPhotos("Camera"), while null or the all-photos label goes through queryAllPhotos.
     */
    void loadAlbum(String album) {
        List<PhotoModel> models = null;

        if (photoLoader != null) {
            if(!TextUtils.isEmpty(album) && !album.equals("最近照片")){
               models = photoLoader.queryAlbumPhotos(album);
            }else{
               models = photoLoader.queryAllPhotos();
            }

            showPhotos(models);
        }
    }

    @UiThread
    void showPhotos(List<PhotoModel> photos) {

        if (this.photos == null) {
            this.photos = new ArrayList<>();
        }

        // Replaces the contents in place rather than swapping the reference, so the adapter and
        // listeners keep reading the same list object.
        this.photos.clear();

        if (photos != null) {
            this.photos.addAll(photos);
        }

        viewPager.getAdapter().notifyDataSetChanged();

        // Clamps a stale index: for example, index 7 with 5 photos becomes 4, and an empty list
        // gives 0.
        if (currentIndex >= this.photos.size()) {
            currentIndex = Math.max(0, this.photos.size() - 1);
        }
        viewPager.setCurrentItem(currentIndex, false);
        // Skipped on an empty list, because updateIndicator reads photos.get(index).
        if (!this.photos.isEmpty()) {
            updateIndicator(currentIndex);
        }
    }

    @Override
    public void onBack(View v) {
        // In select mode the back action still reports the current selection, as type 1, instead
        // of simply closing.
        if (selectMode){
            returnResult(1);
        }else{
            super.onBack(v);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching the adapter and dropping the list makes pending loader callbacks that check
        // photos for null do nothing.
        viewPager.setAdapter(null);
        photos = null;
    }

    @Override
    public void finish() {
        super.finish();
        // Applies to every exit path, including returnResult and a tap in view mode: the viewer
        // fades out with no enter animation for the screen below.
        overridePendingTransition(R.anim.nothing, R.anim.fade_out);
    }

    private void returnResult(int type) { // 1:取消 2：确定
        // Confirming with an empty selection checks the select box, whose listener adds the
        // current photo unless the limit refuses it, so the result usually carries at least the
        // shown photo.
        if (type == 2) {
            if (selectedPhotos == null) {
                selectedPhotos = new ArrayList<>();
            }
            if (selectedPhotos.isEmpty()) {
                selectCheckBox.setChecked(true);
            }
        }

        Intent intent = new Intent();
        intent.putExtra("type", type);
        intent.putExtra("selectedPhotoList", selectedPhotos);
        intent.putExtra("src", originalCheckBox.isChecked());

        // Both cancel and confirm use RESULT_OK, so callers must read the "type" extra to tell
        // them apart.
        setResult(RESULT_OK , intent);
        finish();
    }

    private void updateIndicator(int index) {
        // Shows the 1-based position over the list size, for example index 2 of 8 photos gives "3
        // / 8".
        indexText.setText(String.format("%d / %d", index + 1, photos != null ? photos.size() : index));
        if (selectMode) {
            boolean selected = false;
            if (selectedPhotos != null) {
                // Finds whether the page's photo is already selected by equals. Setting the box
                // afterwards fires its change listener, which then makes no net change to the
                // list.
                PhotoModel photoModel = photos.get(index);
                for (PhotoModel model : selectedPhotos) {
                    if (photoModel.equals(model)) {
                        selected = true;
                        break;
                    }
                }
            }
            selectCheckBox.setChecked(selected);
        }
    }

    /**
     * Refreshes the confirm label and the size label on the original checkbox from selectedPhotos.
     * For example, 2 picks with a limit of 9 reads "确定(2/9)".
     */
    private void updateSelectionViews() {

        if (selectedPhotos != null) {
            if (selectedPhotos.isEmpty()) {
                confirmButton.setText("确定");
            } else {
                confirmButton.setText(String.format("确定(%d/%d)", selectedPhotos.size(), maxSelect));
            }

            long size = 0;
            // Sums the on-disk byte sizes of the selected originals, using the channel size of
            // each opened file. Files that cannot be opened, such as remote URLs, add nothing.
            for (PhotoModel photoModel : selectedPhotos) {

                FileInputStream fis = null;
                try {
                    File f = new File(Uri.parse(photoModel.originalPath).getPath());

                    fis = new FileInputStream(f);
                    size += fis.getChannel().size();

                    Logger.log(String.format("file : %s, size: %d", f.getAbsoluteFile(), fis.getChannel().size()));

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {

                    // Closed in finally so a failed size read does not leave the stream open.
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
            if (size == 0) {

                originalCheckBox.setText("原图");

            } else {
                // The byte total is integer-divided by 1024 before the float division, so
                // 3,145,728 bytes becomes 3072 KB, then shows "3.00M".
                originalCheckBox.setText(String.format("原图(%.2fM)", (float) (size / 1024) / 1024));
            }

        }
    }

    /**
     * Formats a byte count with the largest fitting unit. Values above 100 drop the decimal: 512
     * gives "512B", 153,600 gives "150KB" and 2,621,440 gives "2.5MB". 1024*1024*1024 still fits
     * in an int, so the thresholds do not overflow.
     */
    public static String formatSize(long size) {
        String str;
        if (size >= 1024 * 1024 * 1024) {
            str = String.format("%.1fGB", (float) size / 1024 / 1024 / 1024);
        } else if (size >= 1024 * 1024) {
            float f = (float) size / 1024 / 1024;
            if (f > 100) {
                str = String.format("%.0fMB", f);
            } else {
                str = String.format("%.1fMB", f);
            }
        } else if (size >= 1024) {
            float f = (float) size / 1024;
            if (f > 100) {
                str = String.format("%.0fKB", f);
            } else {
                str = String.format("%.1fKB", f);
            }
        } else {
            str = String.format("%dB", size);
        }

        return str;
    }

    /**
     * Handles a tap on a page's "view original" label. It holds the page position so callbacks can
     * find that page's views again after the download starts.
     */
    private class DownloadClickListener implements View.OnClickListener {

        int position;

        public DownloadClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {


            if (photos != null) {
                PhotoModel photoModel = photos.get(position);
                // The tag marks the download as started: later taps see a non-null tag and are
                // ignored. It also lets callbacks look the label up with findViewWithTag.
                if (photoModel != null && v.getTag() == null) {
                    v.setTag("download:" + position);
                    downloadOriginal(v, photoModel);
                }
            }

        }

        /**
         * Fetches the full-size source into the disk cache and swaps it into the page's image
         * view. The label shows progress along the way.
         */
        private void downloadOriginal(View v, PhotoModel photoModel) {

            if (!TextUtils.isEmpty(photoModel.src)) {
                // When the source and the displayed path are the same image there is nothing more
                // to fetch, so the label is just hidden.
                if (photoModel.src.equals(photoModel.originalPath)) {
                    TextView textView = (TextView) viewPager.findViewWithTag("download:" + position);
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                } else {
                    ((TextView) v).setText("0%");

                    ImageLoader.getInstance().loadImage(photoModel.src, null, previewOptions, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                            // Looks the label up again rather than capturing it. If the page has
                            // since been destroyed the lookup returns null and the result is
                            // dropped.
                            TextView textView = (TextView) viewPager.findViewWithTag("download:" + position);
                            if (textView != null) {
                                ViewGroup viewGroup = (ViewGroup) textView.getParent();
                                if (viewGroup != null) {
                                    // Relies on the item_photo layout putting the zoomable image
                                    // view as the first child of the label's parent.
                                    SubsamplingScaleImageView imageView = (SubsamplingScaleImageView) viewGroup.getChildAt(0);

                                    try {
                                        // Loads from the cached file path, so the zoom view can
                                        // tile the full-resolution file instead of holding the
                                        // decoded bitmap. Any failure leaves the previous image in
                                        // place.
                                        String path = ImageLoader.getInstance().getDiskCache().get(imageUri).getAbsolutePath();
                                        imageView.setImage(ImageSource.uri(path));
                                    } catch (Throwable e) {
                                    }
                                }
                            }
                        }
                    }, new ImageLoadingProgressListener() {
                        @Override
                        public void onProgressUpdate(String imageUri, View view, int current, int total) {


                            TextView textView = (TextView) viewPager.findViewWithTag("download:" + position);
                            if (textView != null) {
                                if (total != 0) {
                                    // Percent of bytes received, for example 512 of 2048 shows
                                    // "25.00%". The label hides once the value reaches exactly
                                    // 100.
                                    float progress = (float) current / total * 100;
                                    textView.setText(String.format("%.2f%%", progress));
                                    if (progress == 100) {
                                        textView.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    });
                }
            }
        }

    }


    /**
     * Builds one zoomable page per photo on demand. It also handles long presses for saving, and
     * its count tracks the photos list, so notifyDataSetChanged must follow changes to that list.
     */
    class PhotoPagerAdapter extends PagerAdapter implements View.OnLongClickListener {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPageView(container, position);
        }

        @Override
        public int getCount() {
            // Zero pages while photos is null, before an album load finishes or after onDestroy.
            return photos == null ? 0 : photos.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }


        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public View createPageView(ViewGroup container, int position) {
            // The page is added to the container before loading starts, so later findViewWithTag
            // lookups through the pager can reach its views.
            View root = LayoutInflater.from(container.getContext()).inflate(R.layout.item_photo, container, false);
            SubsamplingScaleImageView imageView = ((SubsamplingScaleImageView) root.findViewById(R.id.photo));
            imageView.setOrientation(SubsamplingScaleImageView.ORIENTATION_USE_EXIF);
            imageView.setMinimumScaleType(3);
            ProgressBar progressBar = (ProgressBar) root.findViewById(R.id.progressBar);
            container.addView(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            TextView textView = (TextView) root.findViewById(R.id.look_src);
            PhotoModel photoModel = photos.get(position);
            // loadImage returns 0 when no original-size label is needed, -1 to show the label with
            // its default text, or a byte size to show in it.
            long ret = loadImage(imageView, progressBar, photoModel);
            if (ret != 0) {
                if (ret != -1) {
                    textView.setText(String.format("查看原图 %s", formatSize(ret)));
                }
                textView.setVisibility(View.VISIBLE);
                textView.setOnClickListener(new DownloadClickListener(position));
            }

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPhotoTap(v, 0, 0);
                }
            });

            // Saving by long press is offered only in view mode.
            if (!selectMode) {
                imageView.setOnLongClickListener(this);
            }
            return root;
        }

        /**
         * In view mode a tap closes the viewer. In select mode it toggles both bars with a 300 ms
         * slide; the x and y arguments are unused here.
         */
        public void onPhotoTap(View view, float x, float y) {


            if (!selectMode) {
                finish();
            } else {
                // Hiding: the bars slide off the top and bottom edges, and only when the slide
                // ends is the status bar hidden with the immersive flags.
                if (PhotoViewActivity.this.topBar.getVisibility() == View.VISIBLE) {
                    PhotoViewActivity.this.bottomBar.setVisibility(View.GONE);
                    PhotoViewActivity.this.topBar.setVisibility(View.GONE);

                    TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -topBar.getHeight());
                    translateAnimation.setDuration(300);
                    translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            setFullScreen(false);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    topBar.startAnimation(translateAnimation);

                    TranslateAnimation t2 = new TranslateAnimation(0, 0, 0, bottomBar.getHeight());
                    t2.setDuration(300);

                    bottomBar.startAnimation(t2);


                } else {
                    PhotoViewActivity.this.topBar.setVisibility(View.VISIBLE);
                    PhotoViewActivity.this.bottomBar.setVisibility(View.VISIBLE);

                    // Showing: the top bar starts above both its own height and the status bar, so
                    // it slides into place below the status bar. That bar is restored as the
                    // animation starts.
                    TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, -topBar.getHeight() - statusBarHeight, 0);
                    translateAnimation.setDuration(300);
                    translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            setFullScreen(true);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    topBar.startAnimation(translateAnimation);

                    TranslateAnimation t2 = new TranslateAnimation(0, 0, bottomBar.getHeight(), 0);
                    t2.setDuration(300);

                    bottomBar.startAnimation(t2);
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {

            // A one-item menu that saves the current pager page. It tries the full-size src first
            // and falls back to originalPath when src is not in the disk cache.
            AlertDialog alertDialog = new AlertDialog.Builder(PhotoViewActivity.this).setItems(new CharSequence[]{"保存到手机"}, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (photos != null) {
                        PhotoModel photoModel = photos.get(viewPager.getCurrentItem());
                        if (photoModel != null) {

                            // Public external storage folder named after AppStore.logTag;
                            // saveToAlbum writes into it as is.
                            File dir = Environment.getExternalStoragePublicDirectory(AppStore.logTag);
                            if (!saveToAlbum(dir, photoModel.src)) {
                                saveToAlbum(dir, photoModel.originalPath);
                            }
                        }
                    }
                }
            }).create();
            alertDialog.setCanceledOnTouchOutside(true);
            alertDialog.show();
            // Returning true consumes the long press, so the image view's tap handling does not
            // also run.
            return true;
        }


    }

    /**
     * Copies an already-cached download into dir and returns whether it did. It returns false for
     * an empty src, an uncached file or a failed write, which makes the caller try its fallback
     * path.
     */
    private boolean saveToAlbum(File dir, String src) {
        if (!TextUtils.isEmpty(src)) {
            File srcFile = ImageLoader.getInstance().getDiskCache().get(src);
            if (srcFile != null && srcFile.exists()) {
                try {
                    // Prefixing the current time in milliseconds keeps repeated saves of the same
                    // cached file from sharing a name.
                    File desFile = new File(dir, System.currentTimeMillis() + srcFile.getName() + ".jpg");
                    FileUtil.writeFile(desFile.getAbsolutePath(), new FileInputStream(srcFile));

                    //通知图库更新
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        MediaScannerConnection.scanFile(this,
                                new String[]{desFile.getAbsolutePath()}, null, null);
                    }
                    // Also sends the older scan-file broadcast on every version, so the gallery
                    // picks the file up on devices below API 18 too.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + desFile.getAbsolutePath())));

                    DialogHelper.showToast("图片已保存到" + dir.getAbsoluteFile() + " 文件夹");

                    return true;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * true keeps the status bar visible while content lays out behind it. false adds the
     * fullscreen, immersive and low-profile flags, which hide it.
     */
    private void setFullScreen(boolean isFullScreen) {
        if (isFullScreen) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }

    /**
     * Looks up the platform's status_bar_height dimen by name, returning 0 when no such resource
     * exists.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Starts loading one page's image and tells createPageView what the original-size label should
     * show. Only paths starting with "http" go through the image loader; any other path is handed
     * to the view directly and returns 0.
     */
    private long loadImage(final SubsamplingScaleImageView imageView, final ProgressBar progressBar, PhotoModel photoModel) {
        String path = photoModel.originalPath;

        long ret = 0;
        long length = 0;

        if (!TextUtils.isEmpty(path)) {
            if (path.startsWith("http")) {

                LogEntry.log("viewpic","pic="+path);

                String smallPath = photoModel.smallPath;

                String src = photoModel.src;
                if (!TextUtils.isEmpty(src)) {
                    //先从缓存里取
                    File srcFile = ImageLoader.getInstance().getDiskCache().get(src);

                    // The full-size source is not cached yet, so the label is needed. -1 means the
                    // size is unknown unless the URL encodes it.
                    if (srcFile == null || !srcFile.exists()) {
                        length = -1;

                        try {
                            int i = src.indexOf("_len");
                            if (i != -1) {
                                // Reads a byte count embedded in the URL between "_len" and the
                                // last dot. For example, "a_len204800.jpg" gives 204800, which
                                // formatSize shows as "200KB". A parse failure keeps -1.
                                length = Long.parseLong(src.substring(i + 4, src.lastIndexOf(".")));
                            }
                        } catch (Exception e) {
                        }
                    } else {
                        // The full-size source is already cached, so it is shown straight away and
                        // length stays 0. The same is true when src is empty, and then the block
                        // below is skipped.
                        ImageLoader.getInstance().loadImage(src, null, previewOptions, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                String path = ImageLoader.getInstance().getDiskCache().get(imageUri).getAbsolutePath();
                                fitImage(imageView, path, loadedImage.getWidth(), loadedImage.getHeight());
                            }
                        });
                        progressBar.setVisibility(View.GONE);
                    }
                }


                // When the source and the display path are the same URL, ret stays 0 and no label
                // is shown, but the image still loads.
                if (length != 0) {
                    if (!photoModel.originalPath.equals(src)) {
                        ret = length;
                    }

                    // Shows a cached thumbnail first, only when the model asks for it, until the
                    // larger image arrives.
                    if (!TextUtils.isEmpty(smallPath) && photoModel.defaultSmall) {

                        File smallFile = ImageLoader.getInstance().getDiskCache().get(smallPath);
                        if (smallFile != null && smallFile.exists()) {
                            imageView.setImage(ImageSource.uri(smallFile.getAbsolutePath()));
                        }
                    }

                    ImageLoader.getInstance().loadImage(path, null, previewOptions, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            String path = ImageLoader.getInstance().getDiskCache().get(imageUri).getAbsolutePath();

                            fitImage(imageView, path, loadedImage.getWidth(), loadedImage.getHeight());

                        }
                    }, new ImageLoadingProgressListener() {
                        @Override
                        public void onProgressUpdate(String imageUri, View view, int current, int total) {
                            // Integer percent of bytes received, for example 300 of 1200 gives 25.
                            // The spinner hides at 100.
                            int percent = (int) (current * 100.0f
                                    / total);
                            progressBar.setProgress(percent);
                            if (percent >= 100) {
                                progressBar.setVisibility(View.GONE);
                            }

                        }
                    });
                }
            } else {
                imageView.setImage(ImageSource.uri(photoModel.originalPath));
            }
        }
        return ret;
    }

    /**
     * Shows the cached file and sets the zoom range from the bitmap size. The minimum fits the
     * whole image on screen, and the maximum is four times that.
     */
    private void fitImage(SubsamplingScaleImageView imageView, String originalPath, int width, int height) {
        imageView.setImage(ImageSource.uri(originalPath));
        float horizontalScale = DensityUtil.screenWidth * 1.0f / width;
        float verticalScale = DensityUtil.screenHeight * 1.0f / height;
        float min = Math.min(horizontalScale, verticalScale);
        imageView.setMinScale(min);
        imageView.setMaxScale(min * 4);

        // Integer ratio test for very tall or very wide images. For example, a 540x4000 image on a
        // 1080x1920 screen gives 4000/540 = 7, so it is scaled to the screen width (2.0) and
        // centred on its top edge instead of being shrunk to fit.
        int thh = height / width;

        if (thh >= 3) {
            imageView.setScaleAndCenter(horizontalScale, new PointF(DensityUtil.screenWidth / 2, 0));
        } else if ((width / height) >= 3) {
            imageView.setScaleAndCenter(verticalScale, new PointF(0, DensityUtil.screenHeight / 2));
        }
    }
}

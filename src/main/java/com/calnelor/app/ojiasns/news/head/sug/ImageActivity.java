/*
 * Shows a list of image URIs as swipeable full-screen pages, with a "current / total" label, and
 * lets the user save the visible image from the long-press menu. The list and the starting page
 * arrive as intent extras and are read into the photos and index fields before the pager is built;
 * setupPager then wires the adapter and the indicator. On a long press, saveImage runs only if the
 * image is already in the image pipeline's main disk cache. The saved copy is made from that
 * cached file, not by downloading it again.
 */
package com.calnelor.app.ojiasns.news.head.sug;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import com.facebook.common.util.UriUtil;
import android.os.Build;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.base.activity.BaseToolBarActivity;
import com.brilavia.android.base.AppStore;
import com.brilavia.android.base.utils.Logger;
import com.brilavia.android.base.utils.ui.DialogHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ImageActivity extends BaseToolBarActivity {

    TextView pageIndicator;

    ViewPager pager;

    /**
     * Zero-based page to open first, read from the "index" extra; it is used only once, when the
     * pager is first set up.
     */
    int index;

    ImageView backButton;

    /**
     * One URI string per page; when the intent carries no "photos" extra this stays null, and the
     * adapter then reports zero pages.
     */
    ArrayList<String> photos;

    /**
     * Puts the list and the index under the same keys that ImageActivity_.loadExtras reads, and
     * targets that subclass because it is the one that loads extras and binds the views.
     */
    public static void start(Activity activity, ArrayList<String> photos, int index) {
        Intent i = new Intent(activity, ImageActivity_.class);
        i.putExtra("photos", photos);
        i.putExtra("index", index);
        activity.startActivity(i);
    }

    /**
     * Requires the views and extras to be bound already. The page listener is added before the
     * jump so later swipes update the label, and the label is also set directly because
     * setCurrentItem does not report a page change when the start index is already the current
     * page (e.g. index 0).
     */
    void setupPager() {
        pager.setAdapter(new ImagePagerAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }
        });
        if (photos != null) {
            updateIndicator(index);
            pager.setCurrentItem(index, false);
        }
    }

    /**
     * Converts the zero-based position to a one-based label: position 2 with 5 photos reads "3 /
     * 5".
     */
    private void updateIndicator(int position) {
        pageIndicator.setText(String.format("%d / %d",
                position + 1, (photos != null ? photos.size() : position)));
    }

    /**
     * Each page is a freshly inflated drawee, and this adapter also acts as that drawee's
     * long-click listener.
     */
    private class ImagePagerAdapter extends PagerAdapter implements View.OnLongClickListener {

        @Override
        public int getCount() {
            return photos == null ? 0 : photos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // The page view itself is returned as the key from instantiateItem, so identity
            // comparison is enough.
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem added, so pages outside the pager's
            // offscreen range drop out of the container.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            SimpleDraweeView draweeView = (SimpleDraweeView) LayoutInflater
                    .from(container.getContext()).inflate(R.layout.photo_item, container, false);
            draweeView.setImageURI(UriUtil.parseUriOrNull(photos.get(position)));
            draweeView.setOnLongClickListener(this);
            container.addView(draweeView);
            return draweeView;
        }

        @Override
        public boolean onLongClick(View v) {
            // Offers a one-item menu. Choosing it saves the pager's current page, which is the
            // visible one, not necessarily the view that received the long press. Returning true
            // consumes the long press.
            AlertDialog alertDialog = new AlertDialog.Builder(ImageActivity.this)
                    .setItems(new String[]{"保存到手机"}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (photos != null) {
                                String photo = photos.get(pager.getCurrentItem());
                                // Only a cached image can be saved, because saveImage copies the
                                // cached file; an uncached image is skipped without any message.
                                if (photo != null && isCached(photo, ImageActivity.this)) {
                                    // The target folder is the public external-storage directory
                                    // named by AppStore.logTag.
                                    File file = Environment.getExternalStoragePublicDirectory(AppStore.logTag);
                                    saveImage(file, photo, ImageActivity.this);
                                }
                            }
                        }
                    }).create();
            alertDialog.setCanceledOnTouchOutside(true);
            alertDialog.show();
            return true;
        }
    }

    /**
     * Builds the encoded cache key that the pipeline uses for this URI and asks the main disk
     * cache whether it holds that key.
     */
    private boolean isCached(String imageUrl, Context context) {
        Uri uri = Uri.parse(imageUrl);
        if (uri == null) {
            return false;
        }
        ImageRequest imageRequest = ImageRequest.fromUri(uri);
        CacheKey key = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imageRequest);
        return ImagePipelineFactory.getInstance().getMainDiskStorageCache().hasKey(key);
    }

    /**
     * Looks up the cached file under the same key that isCached checked, then copies it to a new
     * ".jpg" file named by the current time in milliseconds. A copy that fails or is incomplete is
     * deleted and logged, with no toast shown.
     */
    private void saveImage(File saveDir, String imageUrl, Context context) {
        ImageRequest imageRequest = ImageRequest.fromUri(imageUrl);
        CacheKey key = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imageRequest);
        FileBinaryResource resource =
                (FileBinaryResource) ImagePipelineFactory.getInstance().getMainDiskStorageCache().getResource(key);
        File cacheFile = resource.getFile();
        File saveFile = new File(saveDir, System.currentTimeMillis() + ".jpg");

        if (saveDir != null) {
            try {
                File path = saveFile.getParentFile();
                if (path != null && !path.exists())
                    path.mkdirs();

                if (!saveFile.exists()) {
                    saveFile.createNewFile();
                }

                copyFile(cacheFile, saveFile);
                // Because copyFile only logs its own errors, matching lengths is the only success
                // check; on a mismatch the partial file is removed, and the thrown exception skips
                // the media scan and the toast.
                if (!cacheFile.exists() || saveFile.length() != cacheFile.length()) {
                    saveFile.delete();
                    throw new IOException("copy incomplete: " + saveFile.getAbsolutePath());
                }
                // On API 18 and above the file is also passed to the media scanner. The broadcast
                // below is sent on every version so galleries pick up the new image.
                if (android.os.Build.VERSION.SDK_INT >= 18) {
                    // 通知媒体库扫描新文件
                    MediaScannerConnection.scanFile(this, new String[]{saveFile.getAbsolutePath()},
                            null, null);
                }
                // 通知所有的系统更新图库
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.parse("file://" + saveFile.getAbsolutePath())));
                DialogHelper.showToast("图片已保存到" + saveDir.getAbsoluteFile() + " 文件夹");
            } catch (IOException e) {
                e.printStackTrace();
                Logger.debug("---rxy", "error=" + e.getMessage());
            }
        } else {
            Logger.info("---rxy", "文件夹不存在");
        }
    }

    /**
     * Does nothing when the source file is missing. Read and write errors are logged rather than
     * thrown, so callers must check the result themselves, as saveImage does by comparing lengths.
     * Both streams are closed in the finally block whether or not copying succeeded.
     */
    public void copyFile(File oldfile, File newfile) {
        if (oldfile.exists()) {
            InputStream inputStream = null;
            FileOutputStream fileOutputStream = null;
            try {
                int byteSum = 0;
                int byteRead = 0;
                inputStream = new FileInputStream(oldfile);
                fileOutputStream = new FileOutputStream(newfile);
                byte[] buffer = new byte[1444];
                // read returns -1 at end of file, and only byteRead bytes are written because the
                // last chunk is usually shorter than the buffer.
                while ((byteRead = inputStream.read(buffer)) != -1) {
                    byteSum += byteRead;
                    System.out.println(byteSum);
                    fileOutputStream.write(buffer, 0, byteRead);
                    fileOutputStream.flush();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Logger.debug("---rxy", "FileNotFoundException=" + e.getMessage());
            } catch (IOException e) {
                Logger.debug("---rxy", "IOException=" + e.getMessage());
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

}

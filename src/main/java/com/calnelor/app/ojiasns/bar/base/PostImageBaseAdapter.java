/*
 * Turns a post's image URL lists into fixed-size square ImageViews and opens the photo viewer when
 * one is tapped. The constructor reads the pics, bigPics and srcPics lists and then calls
 * initSize(). That call runs before any subclass field initializers, so initSize must set itemSize
 * without relying on them. getView shows the thumbnail from pics, using the container type chosen
 * by layoutMode. onItemClick builds one PhotoModel per bigPics entry for PhotoViewActivity.
 */
package com.calnelor.app.ojiasns.bar.base;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.bar.model.Post;
import com.calnelor.app.ojiasns.photoselector.PhotoViewActivity;
import com.calnelor.app.ojiasns.photoselector.model.PhotoModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brilavia.android.base.ui.LinearListView;

import java.util.ArrayList;

public abstract class PostImageBaseAdapter extends BaseListAdapter implements LinearListView.OnItemClickListener {

	/**
	 * Images are cached on disk but not in memory.
	 */
	public DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.img_default)
			.cacheInMemory(false)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.build();

	public int itemSize;

	Activity activity;
	public ArrayList<String> pics;
	public ArrayList<String> bigPics;
	public ArrayList<String> srcPics;
    public int layoutMode;

	public PostImageBaseAdapter(Activity activity, Post post) {
		super();
		this.activity = activity;
		if (post != null) {
			pics = post.pics;
			bigPics = post.bigPics;
			srcPics = post.srcPics;
		}

		initSize();
	}

	public abstract void initSize();


    public void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
    }

    public int getItemSize() {
        return itemSize;
    }

	@Override
	public View getView(int position, View contentView, ViewGroup viewGroup) {
		ImageView view = new ImageView(viewGroup.getContext());
		view.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Layout mode 1 uses AbsListView params for grid-style parents; any other value uses
        // LinearLayout params. The params type has to match the parent container.
        if (layoutMode == 1) {
            view.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
        } else {
            view.setLayoutParams(new LinearLayout.LayoutParams(itemSize, itemSize));
        }
        // A new ImageView is built on every call, and its tag is set to its URL.
        String obj = pics.get(position);
		ImageLoader.getInstance().displayImage(obj, view, displayOptions);
		view.setTag(obj);
		return view;
	}

	@Override
	public void onItemClick(LinearListView parent, View view, int position,
                            long id) {
		ArrayList<PhotoModel> models;
		if (bigPics != null && activity != null) {
			try {
				models = new ArrayList<PhotoModel>();
				for (int i = 0; i < bigPics.size(); i++) {
					PhotoModel model = new PhotoModel(bigPics.get(i));
					model.defaultSmall = isDefaultSmall();
                    try {
                        // When pics is shorter than bigPics, this get throws and that model is
                        // left without a small path or size, while the rest are still built.
                        model.smallPath = pics.get(i);
                        model.smallWidth = model.smallHeight = itemSize;
                    } catch (Exception e) {}
					model.src = bigPics.get(i);
					// The full-size URL is used as src unless srcPics has an entry at the same
					// index.
					if (srcPics != null && srcPics.size() > i) {
						model.src = srcPics.get(i);
					}
					models.add(model);
				}
				PhotoViewActivity.launch(activity, view, models, position);
			} catch (Exception e) {
				Log.e("OJIA", e.getMessage(), e);
			}
		}
	}

	protected boolean isDefaultSmall() {
		return true;
	}

}

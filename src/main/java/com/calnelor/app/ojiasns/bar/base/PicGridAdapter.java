/*
 * Shows each of a post's large pictures as an ImageView spanning the full item width, with each
 * cell's height taken from the matching PicSize so the picture keeps its aspect ratio. bigPics,
 * itemSize and displayOptions are fields inherited from PostImageBaseAdapter; initSize fills
 * itemSize.
 */
package com.calnelor.app.ojiasns.bar.base;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calnelor.app.ojiasns.bar.model.PicSize;
import com.calnelor.app.ojiasns.bar.model.Post;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brilavia.android.base.util.DensityUtil;

import java.util.ArrayList;

public class PicGridAdapter extends PostImageBaseAdapter {
	private ArrayList<PicSize> picSizes;

	public PicGridAdapter(Activity activity, Post thread, ArrayList<PicSize> sizes) {
		super(activity, thread);
		picSizes = sizes;
	}

	public int getMargin() {
		return 0;
	}

	@Override
	public void initSize() {
		// The width is the shorter screen side minus the margin, which is zero here, so the cell
		// fits in either orientation.
		itemSize = Math.min(DensityUtil.screenWidth, DensityUtil.screenHeight) - getMargin();
	}

	@Override
	protected boolean isDefaultSmall() {
		return false;
	}

	@Override
	public int getCount() {
		return bigPics == null ? 0 : bigPics.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = new ImageView(parent.getContext());
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);

		int height = itemSize;
		if (picSizes != null && picSizes.size() > position) {
			PicSize ps = picSizes.get(position);
			if (ps != null) {
				// The height follows the picture's aspect ratio: with itemSize 720 and a 360 by
				// 480 picture, scale is 2 and height is 960. When there is no PicSize for this
				// position, the cell stays square.
				float scale = (float) itemSize / ps.w;
				height = (int) (ps.h * scale);
			}
		}

		imageView.setLayoutParams(new LinearLayout.LayoutParams(itemSize, height));
		String big = bigPics.get(position);
		ImageLoader.getInstance().displayImage(big, imageView, displayOptions);
		imageView.setTag(big);
		return imageView;
	}
}

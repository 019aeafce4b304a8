/*
 * Shows up to maxCount images of a post, 3 by default, as square cells laid out three across the
 * shorter side of the screen.
 */
package com.calnelor.app.ojiasns.bar.base;

import android.app.Activity;

import com.calnelor.app.ojiasns.bar.model.Post;
import com.brilavia.android.base.util.DensityUtil;

public class PostImageAdapter extends PostImageBaseAdapter {
    private int maxCount = 3;
    private int gap;

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public PostImageAdapter(Activity activity, Post post) {
        super(activity, post);
    }

    public int getGap() {
        return gap;
    }

    @Override
    public void initSize() {
        int width = Math.min(DensityUtil.screenWidth, DensityUtil.screenHeight);
        gap = DensityUtil.dpToPx(10);
        // Example at density 3 on a 1080 px wide screen: (1080 - 36*2 - 30*2) / 3 = 316 px per
        // cell, with the 10dp gap returned by getGap().
        itemSize = ( width - DensityUtil.dpToPx(12) * 2 - gap * 2) / 3;
    }

    @Override
    public int getCount() {
        int size = pics == null ? 0 : pics.size();
        return size > maxCount ? maxCount : size;
    }
}

/*
 * Supplies banner pages as image views: createView builds one SimpleDraweeView and keeps it, and
 * bindData later loads the String data, parsed as a URI, into that same view. Because bindData
 * writes to the kept view, createView must run first.
 */
package com.calnelor.app.ojiasns.news.head.bar;

import com.facebook.common.util.UriUtil;
import android.content.Context;
import android.view.View;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.news.head.banner.BannerHolder;

public class BannerImageHolder implements BannerHolder<String> {
    /**
     * Set by createView and reused by every later bindData call on this holder.
     */
    private SimpleDraweeView image;

    @Override
    public View createView(Context context) {
        image = new SimpleDraweeView(context);
        return image;
    }

    @Override
    public void bindData(Context context, int position, String data) {
        // The hierarchy shows banner_default while the image loads and again if loading fails.
        // FIT_XY stretches the image to the view bounds on both axes, ignoring its aspect ratio.
        GenericDraweeHierarchy hierarchy =
                new GenericDraweeHierarchyBuilder(context.getResources())
                        .setPlaceholderImage(context.getResources().getDrawable(R.drawable.banner_default))
                        .setFailureImage(context.getResources().getDrawable(R.drawable.banner_default))
                        .setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY)
                        .build();
        image.setHierarchy(hierarchy);
        image.setImageURI(UriUtil.parseUriOrNull(data));
    }
}

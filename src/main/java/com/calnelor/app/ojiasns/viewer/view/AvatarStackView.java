/*
 * Shows a row of overlapping avatar images loaded from URLs. setImages empties the inner
 * container, then adds one square ImageView per URL. Each image is loaded through the shared
 * ImageLoader with the app's portrait options and given layout params that pull it left over its
 * neighbour.
 */
package com.calnelor.app.ojiasns.viewer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calnelor.app.ojiasns.OjiaApplication;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brilavia.android.base.util.DensityUtil;

import java.util.ArrayList;

public class AvatarStackView extends LinearLayout {

    public AvatarStackView(Context context) {
        super(context);
    }

    public AvatarStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AvatarStackView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    LinearLayout container;

    /**
     * A null or empty list leaves the container empty, because removeAllViews runs before the
     * check. Otherwise every URL in order gets a 34dp-square view, unless the narrow-screen cap
     * below applies.
     */
    public void setImages(ArrayList<String> urls) {
        container.removeAllViews();
        if (urls != null && !urls.isEmpty()) {
            Context ctx = getContext();
            int dimension = DensityUtil.dp2px(34.0F);
            int size = urls.size();
            // small screens show at most three avatars
            if (DensityUtil.screenWidth <= 480) {
                // For example, five URLs on a screen 480px wide give three avatars, while two URLs
                // still give two.
                size = size < 3 ? size : 3;
            }
            for (int i = 0; i < size; i++) {
                ImageView imageView = new ImageView(ctx);
                String url = urls.get(i);
                ImageLoader.getInstance().displayImage(url, imageView, OjiaApplication.portraitOptions);
                container.addView(imageView, buildLayoutParams(dimension));
            }
        }
    }

    private LayoutParams buildLayoutParams(int dimension) {
        LayoutParams layoutParams = new LayoutParams(dimension, dimension);
        // The negative left margin of 7dp overlaps each avatar onto the previous one, so 34dp
        // images advance by only 27dp each.
        layoutParams.setMargins(-DensityUtil.dp2px(7.0F), 0, 0, 0);
        return layoutParams;
    }

}

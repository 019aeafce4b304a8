/*
 * Adds nothing to ImageView except a constructor that takes only a Context.
 */
package com.calnelor.app.ojiasns.news.head.image;

import android.content.Context;
import android.widget.ImageView;

/**
 * One cell of a NineGridImageView.
 */
public class HeadImageView extends ImageView {

    public HeadImageView(Context context) {
        super(context);
    }
}

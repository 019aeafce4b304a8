package com.calnelor.app.ojiasns.common.viewpager.pageTransformer;

import android.view.View;

/**
 * Pages right of centre have their slide cancelled, so they sit stacked under the current one;
 * pages left of centre slide normally.
 */
public class StackTransformer extends ABaseTransformer {

    @Override
    protected void applyTransform(View view, float position) {
        float pageWidth = view.getWidth();
        view.setTranslationX(position < 0 ? 0f : (-pageWidth * position));
    }

}

package com.calnelor.app.ojiasns.common.viewpager.pageTransformer;

import android.view.View;

/**
 * Adds no effect and keeps the pages unshifted, so only the base fade applies.
 */
public class VerticalDefaultTransformer extends VerticalBaseTransformer {

    @Override
    protected void applyTransform(View view, float position) {

    }

    @Override
    public boolean keepsPosition() {
        return true;
    }
}

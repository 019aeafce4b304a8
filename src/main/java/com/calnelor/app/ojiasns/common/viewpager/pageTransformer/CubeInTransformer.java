/*
 * Swings each page about its edge nearest the current page, by -90 degrees per page of offset, so
 * position 0.5 gives -45, while keeping normal sliding.
 */
package com.calnelor.app.ojiasns.common.viewpager.pageTransformer;

import android.view.View;

public class CubeInTransformer extends ABaseTransformer {
    @Override
    protected void applyTransform(final View view, final float position) {
        view.setPivotX(position > 0 ? 0 : view.getWidth());
        view.setPivotY(0);
        view.setRotationY(-90f * position);
    }

    @Override
    public boolean keepsPosition() {
        return true;
    }
}

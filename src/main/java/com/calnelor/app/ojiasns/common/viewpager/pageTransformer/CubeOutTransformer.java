package com.calnelor.app.ojiasns.common.viewpager.pageTransformer;

import android.view.View;

/**
 * Rotates pages about their edge nearest the current page with a vertically centred pivot, by +90
 * degrees per page, so position -0.5 gives -45.
 */
public class CubeOutTransformer extends ABaseTransformer {
    @Override
    protected void applyTransform(final View view, final float position) {
        view.setPivotX(position < 0 ? view.getWidth() : 0);
        view.setPivotY(view.getHeight() * 0.5f);
        view.setRotationY(90f * position);
    }

    @Override
    public boolean keepsPosition() {
        return true;
    }
}

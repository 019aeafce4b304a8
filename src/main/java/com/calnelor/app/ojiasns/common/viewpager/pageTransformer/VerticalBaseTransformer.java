/*
 * Vertical counterpart of the horizontal base: it uses the same reset, transform and
 * post-transform order, but offsets pages along Y and clears any X translation. Subclasses
 * returning true from keepsPosition get no Y offset.
 */
package com.calnelor.app.ojiasns.common.viewpager.pageTransformer;

import android.support.v4.view.ViewPager;
import android.view.View;

public abstract class VerticalBaseTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View view, float position) {
        resetView(view, position);
        applyTransform(view, position);
        applyPostTransform(view, position);
    }

    protected abstract void applyTransform(View view, float position);

    protected boolean shouldFadeAlpha() {
        return true;
    }

    protected boolean keepsPosition() {
        return false;
    }

    protected void resetView(View view, float position) {
        float pageWidth = view.getWidth();
        float pageHeight = view.getHeight();

        view.setRotationX(0);
        view.setRotationY(0);
        view.setRotation(0);
        view.setScaleX(1);
        view.setScaleY(1);
        view.setPivotX(0);
        view.setPivotY(0);
        view.setTranslationX(0);

        // By default a page moves up by its height times position: height 1920 at position 0.5
        // gives -960.
        view.setTranslationY(keepsPosition() ? 0 : (-pageHeight * position));
        if (shouldFadeAlpha()) {
            // Pages a full page or more away are hidden; pages in between are fully opaque.
            view.setAlpha((position <= -1f || position >= 1f) ? 0 : 1);
        } else {
            view.setAlpha(1);
        }
    }

    protected void applyPostTransform(View view, float position) {
    }
}

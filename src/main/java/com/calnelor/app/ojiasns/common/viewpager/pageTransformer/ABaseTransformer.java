/*
 * Base for horizontal page transformers. Each transformPage call resets rotation, scale, pivot and
 * translation, then applies the subclass effect, then an optional post step. Subclasses returning
 * true from keepsPosition keep the pager's normal sliding offset.
 */
package com.calnelor.app.ojiasns.common.viewpager.pageTransformer;

import android.support.v4.view.ViewPager;
import android.view.View;

public abstract class ABaseTransformer implements ViewPager.PageTransformer {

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

        view.setRotationX(0);
        view.setRotationY(0);
        view.setRotation(0);
        view.setScaleX(1);
        view.setScaleY(1);
        view.setPivotX(0);
        view.setPivotY(0);
        view.setTranslationY(0);

        // The default offset cancels the slide: width 1080 at position 0.5 gives -540, pinning the
        // page over the current slot.
        view.setTranslationX(keepsPosition() ? 0 : -pageWidth * position);
        if (shouldFadeAlpha()) {
            // Pages a full page or more away are hidden; any page partly on screen is fully
            // opaque.
            view.setAlpha((position <= -1f || position >= 1f) ? 0f : 1f);
        } else {
            view.setAlpha(1);
        }
    }

    protected void applyPostTransform(View view, float position) {
    }
}

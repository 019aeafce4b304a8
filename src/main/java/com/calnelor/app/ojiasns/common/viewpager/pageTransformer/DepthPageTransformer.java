package com.calnelor.app.ojiasns.common.viewpager.pageTransformer;

import android.view.View;

/**
 * Leaves pages at or left of centre untouched. Pages to the right fade and shrink toward 0.75
 * scale, with their slide cancelled so they stay behind the current page.
 */
public class DepthPageTransformer extends ABaseTransformer {
    private static final float MIN_SCALE = 0.75f;

    @Override
    protected void applyTransform(final View view, final float position) {
        if (position <= 0f) {
            view.setTranslationX(0f);
            view.setScaleX(1f);
            view.setScaleY(1f);
        } else if (position <= 1f) {
            // Position 0.5 gives scale 0.75 + 0.25 * 0.5 = 0.875 and alpha 0.5.
            final float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
            view.setAlpha(1 - position);
            view.setPivotY(0.5f * view.getHeight());
            view.setTranslationX(view.getWidth() * -position);
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        }
    }

    @Override
    protected boolean keepsPosition() {
        return true;
    }
}

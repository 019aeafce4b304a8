/*
 * Animates a view's text colour over 300 ms with an ObjectAnimator on the textColor property. The
 * animator interpolates colours channel by channel and can call a callback once the animation
 * ends. The two-argument form passes a null callback.
 */
package com.calnelor.app.ojiasns.viewer.view;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.view.View;

public class TextColorAnimator {

    public static void animateTextColor(View v, int startColor, int endColor) {
        animateTextColor(v, startColor, endColor, null);
    }

    public static void animateTextColor(View v, int startColor, int endColor, final Callback callback) {
        // ObjectAnimator finds setTextColor(int) by reflection, so the view needs that setter, as
        // TextView has.
        ObjectAnimator anim = ObjectAnimator.ofInt(v, "textColor", startColor, endColor);
        // ArgbEvaluator blends each colour channel separately. Plain int interpolation would
        // produce meaningless intermediate colours.
        anim.setEvaluator(new ArgbEvaluator());
        anim.setDuration(300);
        anim.start();
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Animator calls onAnimationEnd after a cancel as well, so the callback also runs
                // when the animation is cancelled.
                if (callback != null) {
                    callback.onFinish();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }
        });
    }


    public interface Callback {
        void onFinish();
    }

}

/*
 * Overlay that flies a flower image from a clicked view to a target view and pulses a count label.
 * playFlowerAnimation reads both views' window positions into the shared arrays and adds a
 * temporary ImageView. It animates the image over one second: across in X, in an upward arc in Y,
 * shrinking from 2x to 1x and fading at the end. When the set ends, the image is removed and the
 * optional listener is told. A second, 200 ms animation scales the target text up to 1.3 and back.
 * It is delayed so that it finishes together with the flight.
 */
package com.calnelor.app.ojiasns.common.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;
import com.brilavia.android.base.util.StatusBarUtil;

public class FlowerLayout extends RelativeLayout {
    private Context context;
    private FlowerAnimationListener listener;

    /**
     * Scratch arrays for window coordinates, overwritten by each call; the values are passed into
     * the animators as they are built.
     */
    int[] location = new int[2];
    int[] otherLocation = new int[2];

    public FlowerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContext(context);
    }

    public FlowerLayout(Context context) {
        super(context, null);
        setContext(context);
    }

    private void setContext(Context context) {
        this.context = context;
    }

    public void playFlowerAnimation(View clickView, View targetView, TextView targetTextView) {
        clickView.getLocationInWindow(location);
        targetView.getLocationInWindow(otherLocation);
        final ImageView imageView = new ImageView(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imageView.setLayoutParams(layoutParams);
        imageView.setBackgroundResource(R.drawable.icon_flying_flowers);
        addView(imageView);
        imageView.bringToFront();
        // Starts 15 dp right of the clicked view's left edge and ends at the target's left edge.
        ObjectAnimator translationX = ObjectAnimator.ofFloat(imageView, "translationX", (float) location[0] + StatusBarUtil.dpToPx(context, 15f), otherLocation[0]);
        // Three keyframes: the click point, then 200 dp above it, then the target's top.
        ObjectAnimator translationY = ObjectAnimator.ofFloat(imageView, "translationY", location[1], location[1] - StatusBarUtil.dpToPx(context, 200f), otherLocation[1]);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(imageView, "ScaleX", 2f, 1.5f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(imageView, "ScaleY", 2f, 1.5f, 1f);
        // Four evenly spaced keyframes keep the image opaque for the first two thirds of the
        // progress, then fade it to 0.3.
        ObjectAnimator alpha = ObjectAnimator.ofFloat(imageView, "Alpha", 1f, 1f, 1f, 0.3f);

        ObjectAnimator countScaleX = ObjectAnimator.ofFloat(targetTextView, "ScaleX", 1f, 1.3f, 1f);
        ObjectAnimator countScaleY = ObjectAnimator.ofFloat(targetTextView, "ScaleY", 1f, 1.3f, 1f);

        // Only the vertical motion uses this cubic curve; the other animators keep the default
        // interpolator.
        translationY.setInterpolator(PathInterpolatorCompat.create(0.6f, 0.8f, 0.5f, 0.2f));

        AnimatorSet animatorSet = new AnimatorSet();
        // The duration applies to all five child animators together.
        animatorSet.setDuration((long) 1000);
        animatorSet.playTogether(translationX, translationY, scaleX, scaleY, alpha);
        animatorSet.start();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                removeView(imageView);
                if(listener!=null){
                    listener.onFinished();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        AnimatorSet countAnimatorSet = new AnimatorSet();
        countAnimatorSet.setDuration(200);
        // An 800 ms delay plus 200 ms duration ends the pulse at the same 1000 ms mark as the
        // flight.
        countAnimatorSet.setStartDelay(800);
        countAnimatorSet.playTogether(countScaleX, countScaleY);
        countAnimatorSet.start();
    }

    public void setAnimationListener(FlowerAnimationListener listener) {
        this.listener = listener;
    }

    public static interface FlowerAnimationListener {
        void onFinished();
    }
}

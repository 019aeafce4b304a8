/*
 * Draws a stroked circle on top of a RecyclerView at the point where the last touch was lifted.
 * dispatchTouchEvent records the ACTION_UP coordinates, and startRipple later runs two 200 ms
 * animators: the radius grows from 12dp to 16dp and the paint alpha falls from 100 to 0. Only the
 * alpha path calls invalidate, so the alpha animator drives the repaints. draw paints the circle
 * with the current radius and paint after the list and its children.
 */
package com.calnelor.app.ojiasns.viewer.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.brilavia.android.base.util.StatusBarUtil;

public class RippleRecyclerView extends RecyclerView {

    /**
     * Stores the radius without invalidating. The radius change still shows because the alpha
     * animator, running for the same duration, invalidates on each of its frames.
     */
    ValueAnimator.AnimatorUpdateListener radiusListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            rippleRadius = ((Float) valueAnimator.getAnimatedValue());
        }
    };
    ValueAnimator.AnimatorUpdateListener alphaListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            setRippleAlpha(((Integer) valueAnimator.getAnimatedValue()));
        }
    };
    /**
     * Ending or cancelling resets the alpha to 0 so no circle stays visible between ripples.
     */
    Animator.AnimatorListener animationEndListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }
        @Override
        public void onAnimationEnd(Animator animation) {
            setRippleAlpha(0);
        }
        @Override
        public void onAnimationCancel(Animator animation) {
            setRippleAlpha(0);

        }
        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };
    float touchX;
    float touchY;
    float rippleRadius;
    int rippleColor;
    private Paint ripplePaint;
    private int minRadius;
    private int maxRadius;

    public RippleRecyclerView(Context ctx) {
        super(ctx, null);
        initPaint();
    }
    public RippleRecyclerView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        initPaint();
    }
    private void initPaint() {
        ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ripplePaint.setStyle(Paint.Style.STROKE);
        ripplePaint.setStrokeWidth(StatusBarUtil.dp2px(getContext(), 4.0F));
        minRadius = StatusBarUtil.dp2px(getContext(), 12.0F);
        maxRadius = StatusBarUtil.dp2px(getContext(), 16.0F);

    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_UP is recorded, so the ripple centres on the lift point in this view's own
        // coordinates, which match the canvas in draw.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            touchX = ev.getX();
            touchY = ev.getY();
        }
        return super.dispatchTouchEvent(ev);
    }

    public void startRipple() {
        // Reapplies the stored colour. Paint.setColor also sets the alpha from the colour itself,
        // and the alpha animator then overrides that from 100 downward.
        setRippleColor(rippleColor);
        rippleRadius = minRadius;
        ValueAnimator radiusAnim = ValueAnimator.ofFloat(minRadius, maxRadius);
        radiusAnim.addUpdateListener(radiusListener);
        radiusAnim.setDuration(200);
        radiusAnim.start();
        // Alpha runs on the 0–255 scale, so the ripple starts at about 39% opacity and fades out.
        ValueAnimator alphaAnim = ValueAnimator.ofInt(100, 0);
        alphaAnim.addUpdateListener(alphaListener);
        alphaAnim.setDuration(200);
        alphaAnim.start();
        // The listener is attached after start, which still works because the animation ends on a
        // later frame.
        alphaAnim.addListener(animationEndListener);
    }

    @Override
    public void draw(Canvas c) {
        super.draw(c);
        // The circle is drawn after super.draw so it sits above the children.
        c.drawCircle(touchX, touchY, rippleRadius, ripplePaint);
    }

    public void setRippleColor(int color) {
        rippleColor = color;
        ripplePaint.setColor(color);
    }

    public void setRippleAlpha(int alpha) {
        ripplePaint.setAlpha(alpha);
        invalidate();
    }

}

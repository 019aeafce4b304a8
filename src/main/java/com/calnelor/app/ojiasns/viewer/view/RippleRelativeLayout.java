/*
 * Paints a filled circle centred at centerX/centerY whose radius comes from an animator through
 * radiusListener. When the animated radius reaches exactly the view's height, the layout adopts
 * the circle's colour as its background, resets the radius to 0 and notifies the end listener.
 */
package com.calnelor.app.ojiasns.viewer.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RippleRelativeLayout extends RelativeLayout {
    ValueAnimator.AnimatorUpdateListener radiusListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            rippleRadius = ((Float) valueAnimator.getAnimatedValue());

            // The floats are compared for exact equality, so this fires only if the animator's
            // final value is exactly getHeight(), for example ofFloat(0, getHeight()) finishing.
            if (rippleRadius==getHeight()) {
                setBackgroundColor(ripplePaint.getColor());
                rippleRadius=0;
                if (endListener!=null) {
                    endListener.onEnd();
                }
            }
            invalidate();
        }
    };
    float centerX;
    float centerY;
    float rippleRadius;
    Paint ripplePaint;
    private EndListener endListener;

    public RippleRelativeLayout(Context context) {
        super(context, null);
        initPaint();
    }

    public RippleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // A ViewGroup skips onDraw by default, so the circle would never be drawn without this
        // call.
        setWillNotDraw(false);
    }

    public void setEndListener(EndListener endListener) {
        this.endListener = endListener;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(centerX, centerY, rippleRadius, ripplePaint);
    }

    private interface EndListener {
        void onEnd();
    }

}

/*
 * A RecyclerView that can draw a growing circle in circlePaint's color. updateListener copies each
 * animated value into radius and redraws; when the value equals the view height, the circle color
 * becomes the background, radius resets to zero so no circle remains, and the end listener, if
 * set, is called.
 */
package com.calnelor.app.ojiasns.viewer.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class ColorRecyclerView extends RecyclerView {
    Paint circlePaint;
    float centerX;
    float centerY;
    float radius;
    private EndListener endListener;

    public ColorRecyclerView(Context context) {
        super(context, null);
        initPaint();
    }

    public ColorRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint(){
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public void setEndListener(EndListener l){
        endListener = l;
    }

    ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            radius = (Float) animation.getAnimatedValue();
            // Exact float equality, so the fill happens only when the animated value lands exactly
            // on getHeight(), such as the last frame of an animation from 0 to the height.
            if (radius == getHeight()){
                setBackgroundColor(circlePaint.getColor());
                radius = 0;
                if (endListener != null){
                    endListener.onEnd();
                }
            }
            invalidate();
        }
    };

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(centerX, centerY, radius, circlePaint);
    }

    private interface EndListener{
        public void onEnd();
    }

}

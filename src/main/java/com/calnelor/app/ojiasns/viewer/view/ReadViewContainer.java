/*
 * A RecyclerViewPager that turns short taps into center, previous or next clicks by screen region
 * and can play a circular color reveal. dispatchTouchEvent records where a press began; if the
 * release is within 10 pixels on both axes, it passes the event to handleTap instead of the pager.
 * startReveal grows a circle from a given point to the view height; at the end the color becomes
 * the background and the end listener, if any, is called.
 */
package com.calnelor.app.ojiasns.viewer.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;

public class ReadViewContainer extends RecyclerViewPager {
    public boolean clickEnabled = true;
    private float downX;
    private float downY;
    private PartClickListener partClickListener;
    Paint circlePaint;
    float centerX;
    float centerY;
    float radius;
    private EndListener endListener;

    public ReadViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint(){
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public void setEndListener(EndListener l){
        endListener = l;
    }

    public void startReveal(float x, float y, int color){
        centerX = x;
        centerY = y;
        circlePaint.setColor(color);
        // Example: on a 1500-pixel-high view the radius runs from 0 to 1500 over 500 ms, and only
        // the final value matches getHeight(), which triggers the fill.
        ValueAnimator va = ValueAnimator.ofFloat(0, getHeight());
        va.addUpdateListener(updateListener);
        va.setDuration(500);
        va.start();
    }

    ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            radius = (Float) animation.getAnimatedValue();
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

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                float moveX = ev.getX() - downX;
                float moveY = ev.getY() - downY;
                // Movement beyond 10 raw pixels on either axis counts as a drag, and the release
                // goes on to the pager.
                if (moveY > 10 || moveY < -10 || moveX > 10 || moveX < -10){
                    break;
                }
                // A tap's release is never passed to super, even when handleTap returns false
                // because no listener is set or clicks are disabled.
                return handleTap(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    // Dispatches a tap to the listener by the screen region it falls in.
    public boolean handleTap(MotionEvent event){
        if (partClickListener == null || !clickEnabled) {
            return false;
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        int width = getWidth();
        int height = getHeight();
        // The view is split into thirds. Example at 900 by 1500: x=450,y=750 is center; x=100, or
        // x=450,y=200, is previous; x=800,y=200, or x=450,y=1200, is next. A point exactly on a
        // dividing line, such as x=300,y=750, matches no branch but the method still returns true.
        if (x > (width / 3) && x < (width - (width / 3)) && y > (height / 3) && y < (height - (height / 3))){
            partClickListener.onCenterClick();
        }else if ((x < (width - (width / 3)) && y < (height / 3)) || x < (width / 3)) {
            partClickListener.onPreviousClick();
        } else if (x > (width - (width / 3)) || (x > (width / 3) && y > (height - (height / 3)))) {
            partClickListener.onNextClick();
        }
        return true;
    }

    public void setPartClickListener(PartClickListener partClickListener){
        this.partClickListener = partClickListener;
    }

    public interface PartClickListener {
        public void onCenterClick();
        public void onPreviousClick();
        public void onNextClick();
    }

    private interface EndListener{
        public void onEnd();
    }
}

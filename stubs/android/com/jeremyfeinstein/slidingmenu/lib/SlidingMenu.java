// Stand-in for SlidingMenu (com.jeremyfeinstein.slidingmenu.lib), a UI library no registry here
// serves: a menu panel behind the activity's content that slides into view from the right,
// written from the app's calls.
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    private static final int DURATION = 250;

    private final FrameLayout menuFrame;
    private View content;
    private int mode;
    private int behindOffset;
    private int shadowWidth;
    private Drawable shadow;
    private float fadeDegree;
    private boolean open;
    private OnOpenedListener openedListener;

    public SlidingMenu(Activity activity) {
        super(activity);
        menuFrame = new FrameLayout(activity);
        menuFrame.setVisibility(GONE);
        addView(menuFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
    }

    /** 0 puts the menu on the left, 1 on the right. */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /** The content is never swiped open here: the menu opens only through showSecondaryMenu. */
    public void setTouchModeAbove(int touchModeAbove) {
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
    }

    public void setShadowDrawable(int resId) {
        shadow = getResources().getDrawable(resId);
    }

    /** How much of the content stays in view while the menu is open. */
    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
    }

    /** How dark the menu starts when it slides in, 0 to 1. */
    public void setFadeDegree(float fadeDegree) {
        this.fadeDegree = fadeDegree;
    }

    /**
     * Moves the activity's content view into this menu and puts the menu in its place.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
        content = parent.getChildAt(0);
        parent.removeView(content);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setSecondaryMenu(int layoutRes) {
        menuFrame.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutRes, menuFrame, true);
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        this.openedListener = listener;
    }

    public void showSecondaryMenu() {
        if (content == null || open) {
            return;
        }
        open = true;
        int width = getWidth() - behindOffset;
        ((LayoutParams) menuFrame.getLayoutParams()).width = width;
        ((LayoutParams) menuFrame.getLayoutParams()).gravity = mode == 0 ? Gravity.LEFT : Gravity.RIGHT;
        menuFrame.requestLayout();
        menuFrame.setVisibility(VISIBLE);
        menuFrame.setAlpha(1 - fadeDegree);
        menuFrame.animate().alpha(1).setDuration(DURATION).start();
        content.animate().translationX(mode == 0 ? width : -width).setDuration(DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (openedListener != null) {
                            openedListener.onOpened();
                        }
                    }
                }).start();
    }

    public void showContent() {
        if (content == null || !open) {
            return;
        }
        open = false;
        content.animate().translationX(0).setDuration(DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                menuFrame.setVisibility(GONE);
            }
        }).start();
    }

    /** A touch on the part of the content still in view closes the open menu. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (open && ev.getAction() == MotionEvent.ACTION_DOWN && content != null) {
            float x = ev.getX() - content.getTranslationX();
            if (x >= content.getLeft() && x < content.getRight()) {
                showContent();
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (shadow != null && content != null && content.getTranslationX() != 0) {
            int edge = (int) (content.getTranslationX() < 0 ? content.getRight() + content.getTranslationX() : content.getLeft() + content.getTranslationX());
            int left = content.getTranslationX() < 0 ? edge : edge - shadowWidth;
            shadow.setBounds(left, 0, left + shadowWidth, getHeight());
            shadow.draw(canvas);
        }
    }

    public interface OnOpenedListener {
        void onOpened();
    }
}

package com.calnelor.app.ojiasns.viewer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * LinearLayout that turns short taps into zone callbacks on a ViewerTouchListener.
 * dispatchTouchEvent first offers every event to the listener's interceptTouchEvent. Otherwise it
 * records the down position, and on an up that moved no more than 10 px on either axis it calls
 * handleTap and consumes the event instead of dispatching it. All other events go through normal
 * dispatch, and a listener must be set before any touch arrives.
 */
public class ReadGroup extends LinearLayout {

	private float downX;
	private float downY;

	public ViewerTouchListener viewerTouchListener;

	public ReadGroup(Context context) {
		super(context);
	}

	public ReadGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The view is split into thirds. On a 900 by 1500 view, a tap at (100, 1400) lies in the left
	 * column and goes to onTopLeftTap, while one at (450, 1400) lies in the bottom row outside the
	 * centre and goes to onBottomRightTap.
	 */
	public boolean handleTap(MotionEvent event) {
		if (viewerTouchListener != null) {

			final int x = (int) event.getX();
			final int y = (int) event.getY();

			int width = getWidth();
			int height = getHeight();

			if (x > width / 3 && x < width - width / 3 && y > height / 3
					&& y < height - height / 3) {
				// 点击了屏幕中间
				viewerTouchListener.onCenterTap();
			} else if (x < width - width / 3 && y < height / 3 || x < width / 3) {
				// 点击了屏幕左侧或顶部
				viewerTouchListener.onTopLeftTap();
			} else if (x > width - width / 3
					|| x > width / 3 && y > height - height / 3) {
				// 点击了屏幕右侧或底部
				viewerTouchListener.onBottomRightTap();
			}

		}
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean handled = false;

		if (viewerTouchListener.interceptTouchEvent(event)) {
			handled = true;
			return handled;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();

			break;
		case MotionEvent.ACTION_UP:
			float upY = event.getY() - downY;
			float upX = event.getX() - downX;

			if (upY <= 10 && upY >= -10 && upX <= 10 && upX >= -10) {

				// A tap's up event is consumed here, so child views never see it.
				return handleTap(event);

			}

			break;

		default:
			break;
		}
		handled = super.dispatchTouchEvent(event);
		return handled;
	}

	public void setViewerOnTouchListener(ViewerTouchListener l) {
		this.viewerTouchListener = l;
	}
}

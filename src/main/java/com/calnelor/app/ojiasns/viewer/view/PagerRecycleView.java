/*
 * RecyclerView subclass that passes touches straight to RecyclerView; its one constructor is
 * protected and takes only a Context.
 */
package com.calnelor.app.ojiasns.viewer.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

public class PagerRecycleView  extends RecyclerView {
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		return super.onTouchEvent(e);
	}

	protected PagerRecycleView(Context context) {
		super(context);
	}

}

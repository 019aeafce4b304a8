/*
 * A RecyclerView whose onTouchEvent always returns false, so it never consumes touch events itself
 * and those touches go back to its parent.
 */
package com.calnelor.app.ojiasns.viewer.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class BarrageRecyclerView extends RecyclerView {
    private boolean touchEnabled = true;

    public BarrageRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return false;
    }
}

/*
 * Wraps an inflated progress bar and level label. It draws a circle bitmap at the current end of
 * the progress and keeps the label centred above that point. setProgress updates the bar and
 * invalidates. Drawing computes the end x, moves the label by calling layout directly when it is
 * off centre, then paints the circle after the children.
 */
package com.calnelor.app.ojiasns.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;

public class LevelProgressbar extends LinearLayout {
    private ProgressBar progressBar;
    private TextView levelText;

    private Bitmap circleBitmap;
    private Paint paint;

    public LevelProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);

        setWillNotDraw(false);

        LayoutInflater.from(context).inflate(R.layout.layout_sliding_menu_level, this, true);

        levelText = (TextView) findViewById(R.id.textView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        circleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sliding_level_progress_circle);


    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);

        invalidate();
    }

    public void setMax(int max) {
        progressBar.setMax(max);
    }

    public void setText(String text) {
        levelText.setText(text);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // Integer arithmetic: left 20, width 400, progress 30 and max 100 give 20 + 120 = 140. A
        // max of 0 makes the integer division throw.
        float progressEndX = progressBar.getLeft() + (progressBar.getWidth() * progressBar.getProgress() / progressBar.getMax());

        // Centres the circle on the end point; half the bitmap width is truncated to an int.
        float circleLeft = progressEndX - circleBitmap.getWidth() / 2;

        // Keep the label centered above the end of the progress
        float textReferX = progressEndX - levelText.getWidth() / 2;
        if (levelText.getLeft() != textReferX) {
            // Subtracting 0.5 before the int cast truncates, so 139.5 becomes 139.
            positionLabel((int) (textReferX - 0.5));
        }


        // Drawn after the children so the circle sits above the bar, its top aligned with the
        // bar's top.
        canvas.drawBitmap(circleBitmap, circleLeft, progressBar.getTop(), paint);
    }

    private void positionLabel(int start) {
        int left = start;
        int right = left + levelText.getWidth();

        int top = 0;
        int bottom = top + levelText.getHeight();


        // Places the label at the top of this layout immediately instead of waiting for a layout
        // pass; requestLayout then schedules one as well.
        levelText.layout(left, top, right, bottom);
        levelText.requestLayout();
    }

}

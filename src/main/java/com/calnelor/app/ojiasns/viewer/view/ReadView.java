/*
 * Renders one BookPage of text: on the page whose index is 1 it first draws centered titles, then
 * draws the body lines left-aligned, advancing by line heights built from text size and spacing.
 * Setters for sizes, spacing and color update the paints and cached heights. The view consumes
 * every touch, takes its measure spec size as its size, and can paint a circle whose radius
 * animatorListener drives. setPage must be called before the first draw or setTextSize, since both
 * read the page without a check.
 */
package com.calnelor.app.ojiasns.viewer.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.calnelor.app.ojiasns.viewer.bean.BookPage;

public class ReadView extends View {
    // 画笔
    private Paint textPaint;
    private Paint titlePaint;
    private Paint circlePaint;
    private float lineSpacing;
    private float titleSpacing;
    private float lineHeight;
    private float newLineHeight;

    private int paddingLeft;
    private int paddingTop;
    private int paddingBottom;

    private float circleRadius;
    private float circleCenterX;
    private float circleCenterY;

    private BookPage page;

    public ReadView(Context context) {
        super(context);
        initPaints();
    }

    public ReadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public void initPaints(){
        setDrawingCacheEnabled(true);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        titlePaint.setFakeBoldText(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mw = measureWidth(widthMeasureSpec);
        int mh = measureHeight(heightMeasureSpec);
        setMeasuredDimension(mw, mh);
    }

    private int measureWidth(int measureSpec) {
        // preferred equals the spec's own size, so every mode resolves to that size: EXACTLY
        // directly, AT_MOST as the minimum of two equal values, and UNSPECIFIED as whatever size
        // the spec carries.
        return getMeasurement(measureSpec, measureSpec);
    }

    private int measureHeight(int measureSpec) {
        return getMeasurement(measureSpec, measureSpec);
    }

    private int getMeasurement(int measureSpec, int preferred) {
        int specSize = MeasureSpec.getSize(measureSpec);
        int measurement = 0;
        switch (MeasureSpec.getMode(measureSpec)) {
            case MeasureSpec.EXACTLY:
                // The exact size has been given.
                measurement = specSize;
                break;
            case MeasureSpec.AT_MOST:
                // No larger than the given size.
                measurement = Math.min(preferred, specSize);
                break;
            default:
                measurement = preferred;
                break;
        }
        return measurement;
    }

    public void setPage(BookPage page) {
        this.page = page;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(circleCenterX, circleCenterY, circleRadius, circlePaint);
    }

    @Override
    public void draw(Canvas canvas) {
        // super.draw runs onDraw, and so the circle, first; drawPage then paints the text on top
        // of it.
        super.draw(canvas);
        drawPage(canvas);
    }

    private void drawPage(Canvas canvas) {
        float titleY = 0;
        float lineY;
        float drawTitleY = 0;
        float textSpacing = 0;
        // Only the page with index 1 gets titles; on any other page the first body baseline is one
        // text size below paddingTop.
        if (page.pageIndex == 1){
            for (int i = 0;i < page.titleList.size(); i++){
                titleY = titleY + titlePaint.getTextSize();
                String title = page.titleList.get(i);
                float titleLeft = (getWidth() - titlePaint.measureText(title)) / 2;
                canvas.drawText(title, titleLeft, paddingTop + titleY, titlePaint);
                // 两段标题之间有一行的间距
                titleY = titleY + lineSpacing;
            }
            textSpacing = titleSpacing;
            drawTitleY = titleY;
        }

        // Example: two titles at size 30 with lineSpacing 10 put title baselines at 30 and 70 and
        // leave drawTitleY at 80; with titleSpacing 15 and text size 20, the first body baseline
        // is paddingTop + 115.
        lineY = textSpacing + (drawTitleY + textPaint.getTextSize());

        int lineCount = page.lineList.size();
        for (int i = 0; i < lineCount; i++) {
            String line = page.lineList.get(i);
            canvas.drawText(line.replace("\n", ""), paddingLeft, paddingTop + lineY, textPaint);
            // A line that is exactly a newline draws nothing visible and advances newLineHeight;
            // any other line advances lineHeight; both add page.lineOffset.
            lineY = lineY + (line.equals("\n") ? newLineHeight : lineHeight) + page.lineOffset;
        }
    }

    public void setTextSize(float size){
        textPaint.setTextSize(size);
        // Height becomes the page's content height plus vertical padding and one lineSpacing, but
        // only until the next measure pass, when onMeasure sets the size again.
        setMeasuredDimension(getWidth(), (int) (page.contentHeight + paddingTop + paddingBottom + lineSpacing));
        updateLineHeight();
    }

    public void setTitleSize(float size){
        titlePaint.setTextSize(size);
    }

    public float getTitleSize(){return titlePaint.getTextSize();}

    public void setTitleSpacing(float size){
        titleSpacing = size;
    }

    public float convertDimension(int unit, float size){
        Context context = getContext();
        Resources r;
        if (context == null) {
            r = Resources.getSystem();
        } else {
            r = context.getResources();
        }
        return TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        titlePaint.setColor(color);
        invalidate();
    }

    public void setLineSpacing(int size) {
        float spacing = convertDimension(TypedValue.COMPLEX_UNIT_SP, size);
        // Converts sp to pixels and recomputes lineHeight only when the value actually changes.
        if (spacing != lineSpacing) {
            lineSpacing = spacing;
            updateLineHeight();
        }
    }

    public void setNewLineHeight(int size) {
        float spacing = convertDimension(TypedValue.COMPLEX_UNIT_SP, size);
        // Unlike setLineSpacing, this does not invalidate, so the new height shows on the next
        // redraw.
        if (spacing != newLineHeight) {
            newLineHeight = spacing;
        }
    }

    private void updateLineHeight() {
        // Keeps lineHeight equal to text size plus lineSpacing; setTextSize and setLineSpacing
        // both call this method.
        lineHeight = textPaint.getTextSize() + lineSpacing;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    ValueAnimator.AnimatorUpdateListener animatorListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            circleRadius = (Float) animation.getAnimatedValue();
            // When the animated radius exactly equals the view height, the circle color becomes
            // the background and the radius returns to zero.
            if (circleRadius == getHeight()){
                setBackgroundColor(circlePaint.getColor());
                circleRadius = 0;
            }
            invalidate();
        }
    };
}

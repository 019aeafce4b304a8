/*
 * setImagesData rebuilds all cells from the list through the adapter: it creates each ImageView,
 * wires its click and binds its image. onMeasure splits the available width into three equal
 * square cells with a fixed gap and sizes the height to the number of rows. onLayout places each
 * child by its index, filling rows left to right. The list is kept between calls so that clicks
 * can pass the whole list on.
 */
package com.calnelor.app.ojiasns.news.head.image;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows up to nine images in a grid of three columns with square cells. The adapter makes and
 * fills the cells; a tap on a cell hands its index and the whole list to the adapter's loadBatch.
 */
public class NineGridImageView<T> extends ViewGroup {
    private static final int COLUMNS = 3;
    private static final int MAX_COUNT = 9;

    /**
     * 4 dp converted to pixels, used both between columns and between rows.
     */
    private final int gap;
    private HeadImageLoader<T> adapter;
    /**
     * Held so that a click hands over the complete list, which may be longer than the cells shown.
     */
    private List<T> images = new ArrayList<T>();

    public NineGridImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = (int) (4 * context.getResources().getDisplayMetrics().density);
    }

    public void setAdapter(HeadImageLoader<T> adapter) {
        this.adapter = adapter;
    }

    public void setImagesData(List<T> data) {
        // Old cells are always removed, even when no adapter is set.
        removeAllViews();
        images = data == null ? new ArrayList<T>() : data;
        // Visibility follows the data, whether or not an adapter exists to draw it.
        setVisibility(images.isEmpty() ? GONE : VISIBLE);
        if (adapter == null) {
            return;
        }
        // Only the first nine items get cells: 12 images give 9 cells, yet a click still passes
        // all 12 to loadBatch.
        int count = Math.min(images.size(), MAX_COUNT);
        for (int i = 0; i < count; i++) {
            final int index = i;
            ImageView imageView = adapter.createImageView(getContext());
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // index is a final copy of i, so each cell reports its own position.
                    adapter.loadBatch(getContext(), index, images);
                }
            });
            addView(imageView);
            // Binding happens after the cell is added to the grid.
            adapter.bindImage(getContext(), imageView, images.get(i));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Width 300 px, no padding and an 8 px gap give (300 - 16) / 3 = 94 px cells. Integer
        // division drops any remainder.
        int cell = (width - getPaddingLeft() - getPaddingRight() - gap * (COLUMNS - 1)) / COLUMNS;
        // Ceiling division: 4 children make 2 rows and 9 make 3.
        int rows = (getChildCount() + COLUMNS - 1) / COLUMNS;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY));
        }
        // An empty grid measures 0 high; otherwise the rows plus the gaps between them plus
        // vertical padding.
        int height = rows == 0 ? 0 : rows * cell + (rows - 1) * gap + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Reads the cell size that onMeasure gave every child.
            int cell = child.getMeasuredWidth();
            // Index 4 lands at column 1, row 1, offset one cell plus one gap both across and down.
            int left = getPaddingLeft() + (i % COLUMNS) * (cell + gap);
            int top = getPaddingTop() + (i / COLUMNS) * (cell + gap);
            child.layout(left, top, left + cell, top + cell);
        }
    }
}

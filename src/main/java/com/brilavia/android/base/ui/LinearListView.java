/*
 * Lays out every item of a ListAdapter as a child of a LinearLayout, with no view recycling. Each
 * change in the adapter's data, each new adapter and each new click listener throws away all
 * children and asks the adapter for fresh views. Click handlers are attached to the children while
 * they are built, so a child only responds to the listener that was set at the last rebuild.
 */
package com.brilavia.android.base.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A LinearLayout that shows every view of its adapter, rebuilt when the adapter's data changes;
 * a click on an item goes to the OnItemClickListener, when one is set.
 */
public class LinearListView extends LinearLayout {

    public interface OnItemClickListener {
        void onItemClick(LinearListView parent, View view, int position, long id);
    }

    private ListAdapter adapter;
    private OnItemClickListener onItemClickListener;
    /**
     * One observer instance is shared so that the same object can be unregistered from the old
     * adapter in setAdapter.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }
    };

    public LinearListView(Context context) {
        super(context);
    }

    public LinearListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(ListAdapter adapter) {
        // Unregistering first stops a replaced adapter from still triggering rebuilds of this
        // view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        rebuild();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
        rebuild();
    }

    private void rebuild() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // convertView is always null, so the adapter inflates a new view for every position on
            // every rebuild.
            final View child = adapter.getView(i, null, this);
            final int position = i;
            if (onItemClickListener != null) {
                child.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickListener.onItemClick(LinearListView.this, v, position, adapter.getItemId(position));
                    }
                });
            }
            addView(child);
        }
    }
}

/*
 * Draws the header of the group that holds the first visible row, after the list's own children,
 * pinned at the top. The header view comes from the adapter's getGroupView. When the next group's
 * header row reaches it, the pinned header slides up with that row. The adapter must implement
 * PinnedHeaderAdapter, which maps a flat list position to a group and a row within it, and
 * ItemClickListener uses the same mapping to split clicks into section clicks and row clicks.
 */
package com.calnelor.app.ojiasns.viewer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list of groups and their rows that keeps the header of the group at the top pinned over the
 * rows; clicks are reported by group and row.
 */
public class PinnedHeaderListView extends ListView {

    public interface PinnedHeaderAdapter extends ListAdapter {
        boolean isGroupPosition(int position);

        int getGroupIndex(int position);

        int getChildPosition(int position);

        int getGroupType(int groupPosition);

        View getGroupView(int groupPosition, View convertView, ViewGroup parent);
    }

    public static abstract class ItemClickListener implements AdapterView.OnItemClickListener {

        public abstract void onItemClick(AdapterView<?> parent, View view, int section, int position, long id);

        public abstract void onSectionClick(AdapterView<?> parent, View view, int section, long id);

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            PinnedHeaderAdapter adapter = (PinnedHeaderAdapter) parent.getAdapter();
            int section = adapter.getGroupIndex(position);
            if (adapter.isGroupPosition(position)) {
                onSectionClick(parent, view, section, id);
            } else {
                onItemClick(parent, view, section, adapter.getChildPosition(position), id);
            }
        }
    }

    private PinnedHeaderAdapter adapter;
    private View header;
    private int headerSection = -1;

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The cast throws ClassCastException for an adapter that doesn't implement
        // PinnedHeaderAdapter. The cached header is dropped because it belonged to the old
        // adapter.
        this.adapter = (PinnedHeaderAdapter) adapter;
        header = null;
        headerSection = -1;
        super.setAdapter(adapter);
    }

    /**
     * An overload that accepts only the group-aware listener; the inherited setOnItemClickListener
     * still accepts any listener.
     */
    public void setOnItemClickListener(ItemClickListener listener) {
        super.setOnItemClickListener(listener);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (adapter == null || adapter.getCount() == 0 || getChildCount() == 0) {
            return;
        }
        int first = getFirstVisiblePosition();
        int section = adapter.getGroupIndex(first);
        // The previous header view is passed back for reuse only while the same group stays on
        // top. When a new group comes to the top, null is passed so the adapter builds a fresh
        // view.
        header = adapter.getGroupView(section, section == headerSection ? header : null, this);
        headerSection = section;
        if (header.getVisibility() != View.VISIBLE) {
            return;
        }
        header.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        header.layout(0, 0, getWidth(), header.getMeasuredHeight());
        // the next group's header pushes the pinned one up
        int offset = 0;
        if (getChildCount() > 1 && adapter.isGroupPosition(first + 1)) {
            // When the second child is the next group's header and its top is within one header
            // height, the offset goes negative. For example, a top of 20 with a 48 px header lifts
            // the pinned header by 28.
            offset = Math.min(0, getChildAt(1).getTop() - header.getHeight());
        }
        canvas.save();
        canvas.translate(0, offset);
        header.draw(canvas);
        canvas.restore();
    }
}

/*
 * Flattens groups and their children into a single list. Each group takes one header row, followed
 * by one row per child. getGroupIndex, getChildPosition and isGroupPosition map a flat position
 * back to the group and child, and getView, getItem, getItemId and getItemViewType route through
 * them to the subclass's abstract methods. The group count, the per-group child counts and the
 * position lookups are cached. Both notify methods clear those caches before telling observers, so
 * subclasses must call them after data changes.
 */
package com.calnelor.app.ojiasns.viewer.view;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class SectionedAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedHeaderAdapter {
    private static int defaultGroupType = 0;

    private static int defaultChildType = 0;
    /**
     * The index caches are keyed by flat position and the child-count cache by group index. All of
     * them stay valid only until the next notify call.
     */
    private SparseArray<Integer> groupIndexCache = new SparseArray<Integer>();
    private SparseArray<Integer> childIndexCache = new SparseArray<Integer>();
    private SparseArray<Integer> childCountCache = new SparseArray<Integer>();
    private int cachedTotalCount = -1;
    private int cachedGroupCount = -1;

    public SectionedAdapter() {
        super();
    }

    @Override
    public void notifyDataSetChanged() {
        groupIndexCache.clear();
        childIndexCache.clear();
        childCountCache.clear();
        cachedTotalCount = -1;
        cachedGroupCount = -1;
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        groupIndexCache.clear();
        childIndexCache.clear();
        childCountCache.clear();
        cachedTotalCount = -1;
        cachedGroupCount = -1;
        super.notifyDataSetInvalidated();
    }

    @Override
    public final int getCount() {
        if (cachedTotalCount >= 0) {
            return cachedTotalCount;
        }
        int count = 0;
        for (int i = 0; i < getGroupCount(); i++) {
            count += getChildCount(i) + 1;
        }
        cachedTotalCount = count;
        return count;
    }

    @Override
    public final Object getItem(int position) {
        // For a header position the child position is -1, and that value is passed on to getChild
        // and getChildId.
        return getChild(getGroupIndex(position), getChildPosition(position));
    }

    @Override
    public final long getItemId(int position) {
        return getChildId(getGroupIndex(position), getChildPosition(position));
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        return isGroupPosition(position) ? getGroupView(getGroupIndex(position), view, viewGroup) : getChildView(getGroupIndex(position), getChildPosition(position), view, viewGroup);
    }

    @Override
    public final int getItemViewType(int position) {
        // Child types take the values 0 to childViewTypeCount-1, and group types are shifted past
        // them. With the defaults, child rows are type 0 and headers are type 1, out of 2 types in
        // total.
        return isGroupPosition(position) ? getChildViewTypeCount() + getGroupType(getGroupIndex(position)) : getChildType(getGroupIndex(position), getChildPosition(position));
    }

    @Override
    public final int getViewTypeCount() {
        return getGroupViewTypeCount() + getChildViewTypeCount();
    }

    @Override
    public final int getGroupIndex(int position) {
        Integer index = groupIndexCache.get(position);
        if (index == null) {
            int count = 0;
            for (int i = 0; i < getGroupCount(); i++) {
                int newCount = count + getChildCount(i) + 1;
                if (position >= count && position < newCount) {
                    groupIndexCache.put(position, i);
                    return i;
                }
                count = newCount;
            }
            return 0;
        } else {
            return index.intValue();
        }
    }

    public int getChildPosition(int position) {
        Integer index = childIndexCache.get(position);
        if (index == null) {
            int count = 0;
            for (int i = 0; i < getGroupCount(); i++) {
                int newCount = count + getChildCount(i) + 1;
                if (position >= count && position < newCount) {
                    // The header row yields -1. In the example above, position 0 gives -1,
                    // position 2 gives 1, and position 3 gives 3-3-1 = -1 because it is group 1's
                    // header.
                    int childPos = position - count - 1;
                    childIndexCache.put(position, childPos);
                    return childPos;
                }
                count = newCount;
            }
            return 0;
        } else {
            return index.intValue();
        }
    }

    @Override
    public final boolean isGroupPosition(int position) {
        int count = 0;
        for (int i = 0; i < getGroupCount(); i++) {
            if (position == count) {
                return true;
            } else if (position < count) {
                return false;
            }
            count += getChildCount(i) + 1;
        }
        return false;
    }

    public int getChildType(int groupPosition, int childPosition) {
        return defaultChildType;
    }

    public int getGroupViewTypeCount() {
        return 1;
    }

    @Override
    public int getGroupType(int groupPosition) {
        return defaultGroupType;
    }

    public int getChildViewTypeCount() {
        return 1;
    }

    /**
     * Each group's count is computed once and cached until notify.
     */
    private int getChildCount(int groupPosition) {
        Integer count = childCountCache.get(groupPosition);
        if (count != null) {
            return count.intValue();
        } else {
            int childCount = computeChildCount(groupPosition);
            childCountCache.put(groupPosition, childCount);
            return childCount;
        }
    }

    private int getGroupCount() {
        if (cachedGroupCount >= 0) {
            return cachedGroupCount;
        }
        cachedGroupCount = computeGroupCount();
        return cachedGroupCount;
    }

    public abstract int computeGroupCount();

    public abstract int computeChildCount(int groupPosition);

    public abstract Object getChild(int groupPosition, int childPosition);

    public abstract long getChildId(int groupPosition, int childPosition);

    public abstract View getChildView(int groupPosition, int childPosition, View convertView, ViewGroup parent);

    @Override
    public abstract View getGroupView(int groupPosition, View convertView, ViewGroup parent);
}

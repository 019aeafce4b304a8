/*
 * RecyclerView adapter base that keeps a list of items and creates holders through the subclass,
 * registering itself as each holder's event listener. It binds a holder by handing the item at
 * that position to bindData. Long clicks are ignored by default, and item clicks are left to
 * subclasses.
 */
package com.calnelor.app.ojiasns.common.event;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class BaseListAdapter<DATA, VH extends ItemViewHolder<DATA>> extends RecyclerView.Adapter implements ItemViewHolder.ItemEventListener {

    private final ArrayList<DATA> items = new ArrayList<>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((VH) holder, position);
    }

    protected abstract VH onCreateHolder(ViewGroup parent, int type);

    public final VH createHolder(ViewGroup parent, int type) {
        VH holder = onCreateHolder(parent, type);
        holder.setListener(this);
        return holder;
    }

    public void bindHolder(VH holder, int position) {
        DATA item = items.get(position);
        if (item != null) {
            holder.bindData(item);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onItemLongClick(View v, int position) {

    }

    /**
     * Null or empty input returns without change, so this cannot empty the list. With clearOld
     * false the new items are appended after the old ones.
     */
    public void setItems(ArrayList<DATA> data, boolean clearOld) {
        if (data == null || data.isEmpty()) {
            return;
        }

        if (clearOld) {
            items.clear();
        }
        items.addAll(data);
        notifyDataSetChanged();
    }

    public ArrayList<DATA> getItems() {
        return items;
    }

    /**
     * Out-of-range positions, including -1, are caught and return null instead of throwing.
     */
    public DATA getItem(int position) {
        DATA item = null;
        try {
            item = items.get(position);
        } catch (Exception e) {

        }
        return item;
    }
}

/*
 * Base view holder that binds ButterKnife fields from its item view. It passes clicks and long
 * clicks, with the current adapter position, to an ItemEventListener, and subclasses fill their
 * views in bindData.
 */
package com.calnelor.app.ojiasns.common.event;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

public abstract class ItemViewHolder<DATA> extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    public interface ItemEventListener {
        void onItemClick(View v, int position);
        void onItemLongClick(View v, int position);
    }

    private ItemEventListener listener;

    public ItemViewHolder(View itemView) {
        super(itemView);
        // ButterKnife binds annotated fields here, so subclass fields are bound once super
        // returns.
        ButterKnife.bind(this, itemView);
    }

    public void setListener(ItemEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (this.listener != null) {
            this.listener.onItemClick(v, getAdapterPosition());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (this.listener != null) {
            this.listener.onItemLongClick(v, getAdapterPosition());
        }
        // Returning true marks the long click as consumed even when no listener is set, so no
        // normal click follows it.
        return true;
    }

    public abstract void bindData(DATA data);

}

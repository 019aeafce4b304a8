/*
 * View holder that forwards clicks to an optional ItemClickCallback with the holder's adapter
 * position and item id; nothing is sent while no callback is set.
 */
package com.calnelor.app.ojiasns.common.event;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ClickViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public interface ItemClickCallback {
        void onItemClick2(View view, int position, long id);
    }

    private ItemClickCallback clickListener;

    public ClickViewHolder(View itemView) {
        super(itemView);
    }

    public void setClickListener(ItemClickCallback mClickListener) {
        this.clickListener = mClickListener;
    }

    /**
     * Empty hook for subclasses.
     */
    public void onBindPosition(int position) { }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            // getAdapterPosition returns -1 (RecyclerView.NO_POSITION) when the holder has no
            // adapter position.
            clickListener.onItemClick2(v, getAdapterPosition(), getItemId());
        }
    }
}

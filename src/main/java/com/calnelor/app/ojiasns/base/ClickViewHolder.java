/*
 * Base RecyclerView holder that must handle clicks and binds an item without receiving its
 * position.
 */
package com.calnelor.app.ojiasns.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class ClickViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public ClickViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bindItem(Object item);
}

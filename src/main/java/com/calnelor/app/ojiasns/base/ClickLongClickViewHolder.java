/*
 * Base RecyclerView holder that must handle clicks and long clicks and binds an item together with
 * its adapter position.
 */
package com.calnelor.app.ojiasns.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class ClickLongClickViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    public ClickLongClickViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bindItem(Object item, int position);
}

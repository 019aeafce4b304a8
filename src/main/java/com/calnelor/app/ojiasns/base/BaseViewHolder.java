package com.calnelor.app.ojiasns.base;

import android.view.View;

/**
 * List row holder that handles its own clicks and binds an item passed as a plain Object.
 */
public abstract class BaseViewHolder extends ClickViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }
}

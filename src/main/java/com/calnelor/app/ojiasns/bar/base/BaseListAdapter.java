/*
 * Base list adapter whose getItem always returns null and getItemId always 0; subclasses supply
 * the count and the views.
 */
package com.calnelor.app.ojiasns.bar.base;

import android.widget.BaseAdapter;

public abstract class BaseListAdapter extends BaseAdapter {

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
}

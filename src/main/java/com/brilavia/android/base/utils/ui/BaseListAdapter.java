package com.brilavia.android.base.utils.ui;

import android.widget.BaseAdapter;

/**
 * Adapter of items of type T, whose views AdapterLayout shows.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
}

/*
 * Shows one child per adapter item, rebuilding all children whenever the adapter reports a change.
 * Child clicks reach onItemClickListener with the item, position and id, and detaching from the
 * window drops the adapter, children, layout params and listener.
 */
package com.brilavia.android.base.utils.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 适用于 LinearLayout 界面
 *
 */
public class AdapterLayout extends LinearLayout {
  private ViewGroup.LayoutParams childLayoutParams;
  DataSetObserver dataSetObserver;
  public BaseListAdapter<?> adapter;
  public OnItemClickListener onItemClickListener;
  public int itemBackgroundId;

  public AdapterLayout(Context context) {
    super(context);
  }

  public AdapterLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public interface OnItemClickListener {
    void onItemClick(View v, Object data, int position, long id);
  }

  /**
   * The adapter must not be null; setting it builds no children until its next
   * notifyDataSetChanged.
   */
  public void setAdapter(BaseListAdapter<?> adapter) {
    if (this.adapter != null && dataSetObserver != null) {
      this.adapter.unregisterDataSetObserver(dataSetObserver);
    }
    dataSetObserver = new DataSetObserver() {
      @Override
      public void onChanged() {
        super.onChanged();
        rebuildChildren();
      }
    };
    adapter.registerDataSetObserver(dataSetObserver);
    this.adapter = adapter;
  }

  public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
    this.onItemClickListener = onItemClickListener;
  }

  public void setItemBackgroundId(int id) {
    this.itemBackgroundId = id;
  }

  public void setChildLayoutParams(ViewGroup.LayoutParams params) {
    this.childLayoutParams = params;
  }

  public void rebuildChildren() {
    removeChildren();
    for (int i = 0; i < adapter.getCount(); i++) {
      // Each rebuild creates fresh views with no convertView or parent, so nothing is recycled
      // between rebuilds.
      View itemView = adapter.getView(i, null, null);

      // pos is copied each pass so every listener reports its own position; item and id are read
      // from the adapter at click time.
      final int pos = i;
      itemView.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          if (onItemClickListener != null) {
            onItemClickListener.onItemClick(v, adapter.getItem(pos), pos, adapter.getItemId(pos));
          }
        }
      });


      // An id of 0, the default, keeps the item's own background.
      if (itemBackgroundId > 0) {
        itemView.setBackgroundResource(itemBackgroundId);
      }

      if (childLayoutParams == null) {
        addView(itemView);
      } else {
        // The same LayoutParams instance is given to every child.
        addView(itemView, childLayoutParams);
      }
    }
  }

  private void removeChildren() {
    try {
      if (getChildCount() > 0) {
        removeAllViews();
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    releaseAdapter();
  }

  /**
   * Afterwards setAdapter must be called again before any rebuild, since rebuildChildren reads the
   * adapter.
   */
  public void releaseAdapter() {
    if (adapter != null && dataSetObserver != null) {
      adapter.unregisterDataSetObserver(dataSetObserver);
      dataSetObserver = null;
      adapter = null;
    }
    removeChildren();

    childLayoutParams = null;
    onItemClickListener = null;
  }

}

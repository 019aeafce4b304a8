/*
 * Wraps another adapter and shows header views before its items and footer views after them.
 * Positions below the header count are headers, the next inner-count positions are inner items
 * shifted by the header count, and the rest are footers. Headers and footers each get a
 * FrameLayout holder under one of two reserved view types, and their view is moved into that frame
 * on bind. Change notifications from the inner adapter are relayed through an observer registered
 * in the constructor.
 */
package com.calnelor.app.ojiasns.common.event;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 为列表添加头尾视图
 */
public class HeaderFooterAdapter extends RecyclerView.Adapter {

    /**
     * Reserved types; getItemViewType throws IllegalArgumentException if the inner adapter returns
     * either value.
     */
    private static final int VIEW_TYPE_HEADER = 7898;
    private static final int VIEW_TYPE_FOOTER = 7899;

    public static class HeaderFooterHolder extends RecyclerView.ViewHolder {

        FrameLayout container;

        public HeaderFooterHolder(View itemView) {
            super(itemView);
            // The cast holds because onCreateViewHolder always passes a FrameLayout for these
            // types.
            container = (FrameLayout) itemView;
        }
    }

    private List<View> headers = new ArrayList<>();
    private List<View> footers = new ArrayList<>();
    private int layoutType;
    private RecyclerView.Adapter innerAdapter;
    /**
     * Relays the four inner change events to this adapter with the same arguments.
     */
    private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            HeaderFooterAdapter.this.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            HeaderFooterAdapter.this.notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            HeaderFooterAdapter.this.notifyItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            HeaderFooterAdapter.this.notifyItemRangeRemoved(positionStart, itemCount);
        }
    };

    public HeaderFooterAdapter(RecyclerView.Adapter innerAdapter) {
        this.innerAdapter = innerAdapter;
        this.innerAdapter.registerAdapterDataObserver(dataObserver);
    }

    public int getHeaderCount() {
        return headers.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == VIEW_TYPE_HEADER || viewType == VIEW_TYPE_FOOTER) {
            FrameLayout container = new FrameLayout(parent.getContext());
            container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            holder = new HeaderFooterHolder(container);
        } else {
            holder = innerAdapter.onCreateViewHolder(parent, viewType);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isHeaderPosition(position)) {
            View header = headers.get(position);
            attachView((HeaderFooterHolder) holder, header);
        } else if (isFooterPosition(position)) {
            // The footer index subtracts the inner items and the headers: with 2 headers and 5
            // items, position 7 maps to footer 0.
            View footer = footers.get(position - innerAdapter.getItemCount() - headers.size());
            attachView((HeaderFooterHolder) holder, footer);
        } else {
            // Inner holders are bound at the position less the header count, so inner position 0
            // sits at position headers.size().
            innerAdapter.onBindViewHolder(holder, position - headers.size());
        }
    }

    private void attachView(HeaderFooterHolder holder, View view) {
        // At layoutType 3 the holder gets staggered-grid params set to full span, so the view
        // takes the whole row.
        if (layoutType == 3) {
            // 头尾视图占满整行
            StaggeredGridLayoutManager.LayoutParams lp = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.setFullSpan(true);
            holder.itemView.setLayoutParams(lp);
        }
        // A View may have only one parent, so it is detached from any previous holder before being
        // added; this lets a rebound header move into its new holder.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        holder.container.removeAllViews();
        holder.container.addView(view);
    }

    private boolean isHeaderPosition(int position) {
        return position < headers.size();
    }

    private boolean isFooterPosition(int position) {
        return position >= headers.size() + innerAdapter.getItemCount();
    }

    @Override
    public int getItemCount() {
        return headers.size() + innerAdapter.getItemCount() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        if (isHeaderPosition(position)) {
            type = VIEW_TYPE_HEADER;
        } else if (isFooterPosition(position)) {
            type = VIEW_TYPE_FOOTER;
        } else {
            type = innerAdapter.getItemViewType(position - getHeaderCount());
            if (type == VIEW_TYPE_HEADER || type == VIEW_TYPE_FOOTER) {
                throw new IllegalArgumentException("Item type cannot equal " + VIEW_TYPE_HEADER +
                        " or " + VIEW_TYPE_FOOTER);
            }
        }
        return type;
    }

    public void addFooter(View view) {
        if (!footers.contains(view)) {
            footers.add(view);
            // Duplicates are ignored. The new footer takes the last position: for example, 1
            // header, 4 items and this first footer give position 5.
            notifyItemInserted(headers.size() + innerAdapter.getItemCount() + footers.size() - 1);
        }
    }
}

/*
 * Sets up a screen with a pull-to-refresh layout, a search bar and a list. setupViews gives the
 * list a vertical LinearLayoutManager and a PlaceholderAdapter, registers this fragment for
 * refresh callbacks and binds the search bar with the search hint. SquareFragment_ assigns the
 * three views before it calls setupViews.
 */
package com.calnelor.app.ojiasns.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.base.fragment.BaseFragment;
import com.calnelor.app.ojiasns.common.SearchBarHelper;

public class SquareFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    SwipeRefreshLayout refreshLayout;
    LinearLayout searchView;
    RecyclerView listView;

    /**
     * Must run only after all three view fields are bound, because it dereferences each of them.
     */
    void setupViews() {
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        listView.setLayoutManager(manager);
        listView.setAdapter(new PlaceholderAdapter());

        refreshLayout.setOnRefreshListener(this);

        SearchBarHelper.bind(searchView, R.string.search_hint, new SearchBarHelper.OnSearchListener() {
            @Override
            public void onSearch(String query) {

            }
        });
    }

    @Override
    public void onRefresh() {

    }

    private static class PlaceholderViewHolder extends RecyclerView.ViewHolder {

        protected PlaceholderViewHolder() {
            super(null);
        }
    }

    private class PlaceholderAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            return newViewHolder(parent, position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bind((PlaceholderViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            // The adapter reports no rows, so the list stays empty and RecyclerView never asks it
            // to create or bind a holder.
            return 0;
        }

        public void bind(PlaceholderViewHolder holder, int position) {

        }

        public PlaceholderViewHolder newViewHolder(ViewGroup parent, int viewType) {
            return null;
        }
    }
}

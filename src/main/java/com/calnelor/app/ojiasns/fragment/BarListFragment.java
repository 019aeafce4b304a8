/*
 * Shows a paged, refreshable list of bars fetched from listUrl, and a tap on a row opens that bar.
 * launch opens the BarListFragment_ subclass inside FragmentActivity with the followed-bars URL,
 * and that subclass copies the "url" argument into listUrl and restores bars after recreation.
 * loadData fetches one page and merges it into bars, the single list that BarAdapter counts and
 * BarViewHolder binds by position.
 */
package com.calnelor.app.ojiasns.fragment;

import com.facebook.common.util.UriUtil;
import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.activity.FragmentActivity;
import com.calnelor.app.ojiasns.bar.BarActivity;
import com.calnelor.app.ojiasns.base.fragment.BaseRefreshFragment;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.event.ClickViewHolder;
import com.calnelor.app.ojiasns.common.event.DividerDecoration;
import com.calnelor.app.ojiasns.common.request.CallbackRequest;
import com.calnelor.app.ojiasns.model2.MyBar;
import com.calnelor.app.ojiasns.news.bean.CategoryBar;
import com.brilavia.android.base.ApiHost;

import java.util.ArrayList;

public class BarListFragment extends BaseRefreshFragment {

    /**
     * A null activity does nothing; otherwise the followed-bars URL goes in under "url" together
     * with the title "关注的吧".
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            Bundle bundle = new Bundle();
            bundle.putString("url", ApiHost.getBaseUrl() + "/bar/list/attention");
            // The BarListFragment_ subclass is started by class name so its view binding and
            // argument restore take place.
            FragmentActivity.start(activity, "关注的吧", BarListFragment_.class.getName(), bundle);
        }
    }

    /**
     * Filled from the "url" argument; it stays null when no such argument is given.
     */
    String listUrl;

    /**
     * Backing list for the adapter and holders; the subclass may replace it with a saved copy.
     */
    ArrayList<MyBar> bars = new ArrayList<>();

    @Override
    protected void initView() {
        recyclerView.addItemDecoration(new DividerDecoration(getActivity(), false, false));
    }

    @Override
    protected void loadData(String page, final boolean refresh) {
        CallbackRequest request = new CallbackRequest(this, this, R.layout.layout_empty,
                listUrl);
        // The page token from the base class is sent as "p", and the response may be served from
        // cache.
        request.addParam("p", page);
        request.setShouldCache(true);
        request.execute(new BaseJsonListener<CategoryBar>() {
            @Override
            public void onResult(int p1, CategoryBar response) {
                // bars is emptied when updatePageInfo returns 0 and also on a refresh; otherwise
                // the page is appended, e.g. a later non-refresh page with a non-zero result adds
                // to the rows already shown.
                if (updatePageInfo(response) == 0) {
                    bars.clear();
                }
                if (refresh) {
                    bars.clear();
                }
                // A null bars field in the response adds nothing, leaving the list as it was or
                // empty if it was just cleared.
                if (response.bars != null) {
                    bars.addAll(response.bars);
                }
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        });
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        return new BarAdapter();
    }

    /**
     * Raw-typed adapter that hands creation and binding to typed helpers and receives item clicks
     * as the holders' ClickViewHolder callback.
     */
    private class BarAdapter extends RecyclerView.Adapter implements ClickViewHolder.ItemClickCallback {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((BarViewHolder) holder, position);
        }

        public BarViewHolder createHolder(ViewGroup parent, int viewType) {
            BarViewHolder holder = new BarViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_my_barlist, parent, false));
            // The adapter registers itself as the holder's click callback, so row clicks reach
            // onItemClick2.
            holder.setClickListener(this);
            return holder;
        }

        public void bindHolder(BarViewHolder holder, int position) {
            holder.onBindPosition(position);
        }

        @Override
        public int getItemCount() {
            // A null bars is treated as an empty list.
            return bars == null ? 0 : bars.size();
        }

        @Override
        public void onItemClick2(View view, int position, long id) {
            // The bar's id and name are read from bars at the clicked position and passed on with
            // 0L as the last argument.
            BarActivity.start(getActivity(), bars.get(position).id, bars
                    .get(position).name, 0L);
        }
    }

    /**
     * Holder that fills cover, name, fan count and post count from bars at the bound position.
     */
    class BarViewHolder extends ClickViewHolder {
        SimpleDraweeView portrait;
        TextView barName;
        TextView fans;
        TextView topics;

        public BarViewHolder(View itemView) {
            super(itemView);
            portrait = (SimpleDraweeView) itemView.findViewById(R.id.portrait);
            barName = (TextView) itemView.findViewById(R.id.bar_name);
            fans = (TextView) itemView.findViewById(R.id.fans);
            topics = (TextView) itemView.findViewById(R.id.topics);
            // Row clicks go to ClickViewHolder, which reports them to the adapter callback.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onBindPosition(int position) {
            MyBar mbar = bars.get(position);
            // parseUriOrNull yields null for a null cover string instead of failing.
            portrait.setImageURI(UriUtil.parseUriOrNull(mbar.cover));
            barName.setText(mbar.name);
            // Counts follow fixed labels, "粉丝：" for fans and "帖子：" for posts.
            fans.setText("粉丝：" + mbar.fansCount);
            topics.setText("帖子：" + mbar.postCount);
        }
    }

}

/*
 * Lists the user's gift records in a RecyclerView with pull-to-refresh and footer-triggered
 * paging. setupList starts an automatic refresh that loads page 0. When the footer row is bound,
 * it requests the next page if the page is below totalPage and no load is running. Each response
 * either replaces or extends records, and onFinish ends the refresh indicator and shows emptyView
 * when the adapter has no rows. The records, page and loadingMore fields are shared between the
 * request callbacks and the adapter, all on the UI thread.
 */
package com.calnelor.app.ojiasns.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.base.activity.BaseToolBarActivity;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.event.LinearSpacingDecoration;
import com.calnelor.app.ojiasns.common.request.ApiRequest;
import com.calnelor.app.ojiasns.common.util.TimeFormatter;
import com.calnelor.app.ojiasns.common.widget.RefreshPtrFrameLayout;
import com.calnelor.app.ojiasns.model2.GiftHistoryInfo;
import com.calnelor.app.ojiasns.model2.GiftHistoryResult;
import com.calnelor.app.ojiasns.model2.Page;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brilavia.android.base.ApiHost;
import com.brilavia.android.base.util.StatusBarUtil;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;

/**
 * 礼物历史记录
 */
public class GiftHistoryActivity extends BaseToolBarActivity {
    /**
     * Shown when the list has no rows; it may be absent, so every use is null-checked.
     */
    View emptyView;

    RecyclerView recyclerView;

    RefreshPtrFrameLayout refreshLayout;

    /**
     * Adapter data; a refresh swaps in the list from the response, and later pages are appended to
     * that same list.
     */
    private ArrayList<GiftHistoryInfo> records = new ArrayList<>();
    private GiftHistoryAdapter adapter;
    /**
     * Paging info from the last response, read by the footer to choose the next page; it stays
     * null until a response with records arrives.
     */
    private Page page;
    /**
     * Stops a second next-page request while one is running; it is set when the footer binds and
     * cleared in onFinish of non-refresh loads only.
     */
    private boolean loadingMore;

    /**
     * Opens the subclass GiftHistoryActivity_, whose view binding calls setupList.
     */
    public static void start(Activity context) {
        context.startActivity(new Intent(context, GiftHistoryActivity_.class));
    }

    /**
     * Sets up the adapter, a vertical layout and 8dp spacing, then a pull handler that reloads
     * page 0. autoRefresh starts the first load without a pull.
     */
    void setupList() {
        adapter = new GiftHistoryAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new LinearSpacingDecoration(StatusBarUtil.dp2px(this, 8f), true));

        recyclerView.setAdapter(adapter);
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                loadRecords(0, true);
            }
        });
        // 默认触发获取
        refreshLayout.autoRefresh();
    }

    /**
     * Requests 40 records of page p. refresh=true replaces records and page, and false appends the
     * new records.
     */
    public void loadRecords(int p, final boolean refresh) {
        ApiRequest request = new ApiRequest(ApiHost.getBaseUrl() + "/myData/gift-record");
        request.addParam("p", p);
        request.addParam("count", 40);
        request.execute(new BaseJsonListener<GiftHistoryResult>() {
            @Override
            public void onResult(int responseCode, GiftHistoryResult result) {
                // A null result or null list leaves the current rows in place; onFinish still
                // updates the indicator and the empty view.
                if (result != null && result.records != null) {
                    if (refresh) {
                        page = result.page;
                        records = result.records;
                    } else {
                        page = result.page;
                        records.addAll(result.records);
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Only paging loads clear loadingMore; a pull refresh never sets it, so it does
                // not clear it either.
                if (!refresh) {
                    loadingMore = false;
                }
                refreshLayout.refreshComplete();
                // The empty view follows the adapter count, which is 0 only when there are no
                // records, because the footer is counted only alongside records.
                if (adapter == null || adapter.getItemCount() == 0) {
                    if (emptyView != null) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } else if (emptyView != null) {
                    emptyView.setVisibility(View.GONE);
                }
            }
        });
    }

    class GiftHistoryAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return inflateViewHolder(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            bindItem((GiftHistoryViewHolder) viewHolder, i);
        }

        /**
         * View type 0 inflates a gift record row; any other type inflates the load-more footer.
         */
        public GiftHistoryViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View itemView;
            if (viewType == 0) {
                itemView = getLayoutInflater().inflate(R.layout.item_gift_history, null);
            } else {
                itemView = getLayoutInflater().inflate(R.layout.item_load_more, parent, false);
            }
            return new GiftHistoryViewHolder(itemView);
        }

        public void bindItem(GiftHistoryViewHolder holder, int index) {
            // Rows take data from records at the same index; the footer branch is what drives
            // paging.
            if (getItemViewType(index) == 0) {
                GiftHistoryInfo info = records.get(index);
                holder.toNameView.setText("赠送" + info.authorName);
                ImageLoader.getInstance().displayImage(info.gitfImgUrl, holder.giftIconView);
                holder.giftNameView.setText(info.giftName);
                holder.countView.setText("X " + info.count + info.unit);
                holder.timeView.setText(TimeFormatter.format2(info.createTime));
            } else {
                // If the next page is below totalPage, a spinner shows and the page is fetched
                // unless a load is running; otherwise the no-more text shows. Binding the footer
                // again while loadingMore is true only redraws it.
                int next = page.nextPage();
                if (next < page.totalPage) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.noMoreView.setVisibility(View.INVISIBLE);
                    if (!loadingMore) {
                        loadingMore = true;
                        loadRecords(next, false);
                    }
                } else {
                    holder.progressBar.setVisibility(View.INVISIBLE);
                    holder.noMoreView.setVisibility(View.VISIBLE);
                }
            }
        }


        @Override
        public int getItemViewType(int position) {
            // The slot just past the last record is the footer. For example, with 40 records,
            // positions 0 to 39 are rows and position 40 is the footer.
            return position == records.size() ? 1 : 0;
        }

        @Override
        public int getItemCount() {
            // An empty list reports 0 items, so no footer appears and the empty view can show;
            // otherwise one extra slot is added for the footer.
            return records.size() == 0 ? 0 : records.size() + 1;
        }
    }

    /**
     * One holder type serves both layouts; views whose ids are missing from the inflated layout
     * stay null, and bindItem only touches the views for its row type.
     */
    class GiftHistoryViewHolder extends RecyclerView.ViewHolder {
        TextView toNameView;
        ImageView giftIconView;
        TextView giftNameView;
        TextView countView;
        TextView timeView;

        ProgressBar progressBar;
        TextView noMoreView;

        public GiftHistoryViewHolder(View itemView) {
            super(itemView);
            toNameView = (TextView) itemView.findViewById(R.id.to_someone_name_tv);
            giftIconView = (ImageView) itemView.findViewById(R.id.gift_icon_iv);
            giftNameView = (TextView) itemView.findViewById(R.id.gift_name_tv);
            countView = (TextView) itemView.findViewById(R.id.count_tv);
            timeView = (TextView) itemView.findViewById(R.id.time_tv);

            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            noMoreView = (TextView) itemView.findViewById(R.id.no_more_tv);
        }
    }

}

/*
 * Pages through the wallet's coin transaction list on top of BaseRefreshFragment, which calls
 * loadData with a page token and a refresh flag. A reply with details appends them to the shared
 * details list and notifies the adapter. An empty or failed reply swaps the list for emptyText
 * when it is a refresh or nothing is loaded yet. DetailAdapter reads the same list by position,
 * and DetailViewHolder formats each entry's title, time and signed amount. The type field, sent
 * with each request, is filled from the fragment arguments by the subclass.
 */
package com.calnelor.app.ojiasns.wallet.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.base.fragment.BaseRefreshFragment;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.event.DividerDecoration;
import com.calnelor.app.ojiasns.common.request.CallbackRequest;
import com.calnelor.app.ojiasns.common.widget.RefreshPtrFrameLayout;
import com.calnelor.app.ojiasns.news.util.ListUtils;
import com.calnelor.app.ojiasns.wallet.alipay.AlipayAmountFormat;
import com.calnelor.app.ojiasns.wallet.fragment.model.BalanceDetail;
import com.calnelor.app.ojiasns.wallet.fragment.model.BalanceDetailPage;
import com.brilavia.android.base.ApiHost;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ListDetailFragment extends BaseRefreshFragment {

    /**
     * Sent as the type request parameter; BalanceFragment opens this list with TYPE_ALL.
     */
    public static int TYPE_INCOME = 1;
    public static int TYPE_ALL = 0;

    /**
     * One formatter is shared by every holder of every instance; it renders createTime as local
     * date and time.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    int type;

    RefreshPtrFrameLayout refreshLayout2;

    TextView emptyText;

    /**
     * Owned by this fragment and read by DetailAdapter; replies append to it, and a refresh clears
     * it first.
     */
    private ArrayList<BalanceDetail> details = new ArrayList<>();

    @Override
    protected void initView() {
        recyclerView.addItemDecoration(new DividerDecoration(getActivity(), false, false));
    }

    @Override
    protected void loadData(String page, final boolean refresh) {
        CallbackRequest request = new CallbackRequest(this, this, ApiHost.getBaseUrl() + "/wallet/ocoin-list");
        // The page token comes from BaseRefreshFragment as a string and is passed through
        // unchanged.
        request.addParam("p", page);
        request.addParam("type", type);
        request.execute(new BaseJsonListener<BalanceDetailPage>() {
            @Override
            public void onResult(int code, BalanceDetailPage result) {

                // A null getActivity() means the fragment is no longer attached, so no views are touched.
                if(ListDetailFragment.this.getActivity() == null) {
                    return;
                }

                // A response with no details switches to the empty text and hides the list
                // when it is a refresh or no records are loaded yet.
                if(ListUtils.isEmpty(result.details)) {
                    // Example: page 3 comes back empty while 40 records are shown and refresh is
                    // false, so the list stays visible and nothing changes.
                    if(refresh || details == null || details.isEmpty()) {
                        emptyText.setVisibility(View.VISIBLE);
                        refreshLayout2.setVisibility(View.GONE);
                    }
                } else {
                    emptyText.setVisibility(View.GONE);
                    refreshLayout2.setVisibility(View.VISIBLE);
                    if(refresh) {
                        // Clearing only on refresh makes later pages append: page 1 and then page
                        // 2 of 20 items each give 40 rows.
                        details = ListUtils.clearList(details);
                    }
                    // Keeps addAll from failing if details is null at this point.
                    if(details == null) {
                        details = new ArrayList<>();
                    }
                    details.addAll(result.details);
                    recyclerView.getAdapter().notifyDataSetChanged();
                    // Hands the whole page to the base class; this happens only for non-empty
                    // replies, so an empty page never reaches updatePageInfo.
                    updatePageInfo(result);
                }
            }

            @Override
            public void onFailure(int code, VolleyError ex) {
                // Uses the same rule as an empty reply: a failure hides the list only on a refresh
                // or when nothing is loaded.
                if(refresh || details == null || details.isEmpty()) {
                    emptyText.setVisibility(View.VISIBLE);
                    refreshLayout2.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        return new DetailAdapter();
    }

    private class DetailAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createHolder(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            bindHolder((DetailViewHolder) viewHolder, i);
        }

        public DetailViewHolder createHolder(ViewGroup viewGroup, int viewType) {

            DetailViewHolder viewHolder = new DetailViewHolder(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_wallet_balance_detail, viewGroup, false));
            return viewHolder;
        }

        public void bindHolder(DetailViewHolder holder, int position) {
            BalanceDetail detail = details.get(position);
            holder.bind(detail);
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return details == null ? 0 : details.size();
        }
    }

    private class DetailViewHolder extends RecyclerView.ViewHolder {

        private TextView titleText;
        private TextView amountText;
        private TextView timeText;

        public DetailViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.detail);
            amountText = (TextView) itemView.findViewById(R.id.amount);
            timeText = (TextView) itemView.findViewById(R.id.time);
        }

        private void bind(BalanceDetail detail) {
            titleText.setText(detail.title);
            // createTime is read as epoch milliseconds, as Date(long) expects.
            timeText.setText(DATE_FORMAT.format(new Date(detail.createTime)));

            // Type 1 shows a plus sign and the sum of ocoin and freeOcoin, so ocoin 300 with
            // freeOcoin 200 formats 500. Type 2 shows a minus sign before the absolute value of
            // ocoin, so -500 becomes "-" plus the formatted 500. Other type values set neither
            // color nor text.
            if(detail.type == 1) {
                amountText.setTextColor(0xFFE35853);
                amountText.setText("+" + AlipayAmountFormat.toYuanFixed(detail.ocoin + detail.freeOcoin));
            }
            if(detail.type == 2) {
                amountText.setTextColor(0xFF7ABD39);
                amountText.setText("-" + AlipayAmountFormat.toYuanFixed(Math.abs(detail.ocoin)));
            }
        }
    }
}

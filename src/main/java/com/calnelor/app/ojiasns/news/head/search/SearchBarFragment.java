/*
 * Fragment for the bar tab. It first shows a list of a hot header, a history header and history
 * rows, all fed from historyList, which is filled with fixed strings. When EventBus delivers an
 * IdTextHolder with id 0, it posts the keyword to /search.do and switches to a list of the
 * returned bars. It is registered with EventBus from onCreate to onDestroy. SearchBarFragment_
 * assigns the view fields and then calls setupHistoryView.
 */
package com.calnelor.app.ojiasns.news.head.search;

import com.facebook.common.util.UriUtil;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.bar.BarActivity;
import com.calnelor.app.ojiasns.bar.model.Bar;
import com.calnelor.app.ojiasns.base.ClickViewHolder;
import com.calnelor.app.ojiasns.base.fragment.BaseFragment;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.request.ApiRequest;
import com.calnelor.app.ojiasns.model2.MyBar;
import com.calnelor.app.ojiasns.news.bean.CategoryBar;
import com.calnelor.app.ojiasns.news.event.IdTextHolder;
import com.brilavia.android.base.ApiHost;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

public class SearchBarFragment extends BaseFragment {

    /**
     * These views are assigned by SearchBarFragment_.onViewChanged and are null before the view
     * exists.
     */
    RecyclerView historyView;

    RecyclerView listView;

    LinearLayout errorLayout;

    /**
     * Shared by the history rows and the hot grid, so clearing or removing entries changes both on
     * the next bind.
     */
    private ArrayList<String> historyList = new ArrayList<>();
    private ArrayList<String> tagList = new ArrayList<>();
    /**
     * Holds the latest search response. It is cleared and refilled on each result, and
     * BarListAdapter reads it directly.
     */
    private ArrayList<Bar> barList = new ArrayList<>();

    public static SearchBarFragment newInstance() {
        return new SearchBarFragment_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    /**
     * populateHistory appends to the list that outlives the view, so each recreated view adds the
     * eight entries again.
     */
    void setupHistoryView() {
        populateHistory();
        historyView.setLayoutManager(new LinearLayoutManager(getContext()));
        historyView.setAdapter(new HistoryAdapter());
    }

    private void populateHistory() {
        historyList.add("无双吧");
        historyList.add("倾国倾城吧");
        historyList.add("乱世扰民吧");
        historyList.add("无所畏惧吧");
        historyList.add("无恶不作吧");
        historyList.add("大家来找茬吧");
        historyList.add("算了吧算了吧");
        historyList.add("说什么好呢吧");
    }

    /**
     * EventBus 2 delivers to methods named onEventMainThread on the main thread, so views can be
     * touched here. Only id 0 starts a request, and that 0 is also sent as the type parameter.
     */
    public void onEventMainThread(IdTextHolder holder) {

        if (holder.id == 0) {

            ApiRequest request = new ApiRequest(ApiHost.getBaseUrl() + "/search.do");
            request.addParam("keyword", holder.text);
            request.addParam("type", holder.id);
            request.execute(new BaseJsonListener<CategoryBar>() {
                @Override
                public void onResult(int code, CategoryBar result) {
                    // result.bars is copied into barList before the list is redrawn.
                    barList.clear();
                    barList.addAll(result.bars);
                    showBarResults();
                }
            });
        }

    }

    /**
     * Hides the history list and attaches a new adapter on every search, so the result rows come
     * from barList as it stands at that moment; no bar found shows errorLayout.
     */
    private void showBarResults() {
        historyView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(barList.isEmpty() ? View.VISIBLE : View.GONE);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.setAdapter(new BarListAdapter());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The row layout is position 0 for the hot header, 1 for the history header, and 2 onward for
     * history rows. With 8 entries there are 10 items, and position 5 shows historyList.get(3).
     */
    private class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


        public HistoryAdapter() {
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            if (viewType == 0) {
                return new HotHeaderHolder(LayoutInflater.from(parent.getContext()).inflate(R
                        .layout.item_search_bar_recycler, parent, false));
            } else if (viewType == 1) {
                return new HistoryHeadHolder(LayoutInflater.from(parent.getContext()).inflate(R
                        .layout.item_search_bar_histroy_head, parent, false));
            } else {
                return new HistoryItemHolder(LayoutInflater.from(parent.getContext()).inflate(R
                        .layout.item_search_bar_history_content, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // The offset of 2 skips the two header rows when indexing historyList.
            if (holder instanceof HistoryItemHolder) {
                ((HistoryItemHolder) holder).bindKeyword(historyList.get(position - 2), position -
                        2);
            }
            if (holder instanceof HotHeaderHolder) {
                ((HotHeaderHolder) holder).bindHotList();
            }

            if (holder instanceof HistoryHeadHolder) {
                ((HistoryHeadHolder) holder).hideIfEmpty();
            }
        }

        @Override
        public int getItemCount() {

            // A null or empty list gives 2 items, so only the two headers remain.
            return (historyList == null || historyList.size() == 0) ? 2 : historyList.size() + 2;
        }

        @Override
        public int getItemViewType(int position) {

            if (position == 0) {
                return 0;
            } else if (position == 1) {
                return 1;
            } else {
                return 2;
            }
        }


    }

    /**
     * Header above the history rows. Its clear icon empties historyList and redraws the whole
     * adapter, which drops every history row and rebinds both headers.
     */
    private class HistoryHeadHolder extends RecyclerView.ViewHolder {

        private ImageView clearIcon;
        private LinearLayout historyWrapper;
        private View divider;

        public HistoryHeadHolder(View itemView) {

            super(itemView);
            clearIcon = (ImageView) itemView.findViewById(R.id.rubbish);
            historyWrapper = (LinearLayout) itemView.findViewById(R.id.historyWrapper);
            divider = itemView.findViewById(R.id.divider);
            clearIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    historyList.clear();
                    historyView.getAdapter().notifyDataSetChanged();
                }
            });

        }

        /**
         * This only hides the wrapper and divider. Nothing here makes them visible again.
         */
        private void hideIfEmpty() {

            if (historyList == null || historyList.size() == 0) {
                historyWrapper.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            }
        }
    }

    private class HotHeaderHolder extends RecyclerView.ViewHolder {

        private RecyclerView hotView;
        private LinearLayout hotWrapper;

        public HotHeaderHolder(View itemView) {

            super(itemView);
            hotView = (RecyclerView) itemView.findViewById(R.id.hotView);
            hotWrapper = (LinearLayout) itemView.findViewById(R.id.hotWrapper);
        }

        /**
         * An empty list hides the grid and its wrapper. A new two-column layout manager and
         * adapter are still attached on every bind.
         */
        private void bindHotList() {

            if (historyList == null || historyList.size() == 0) {
                hotView.setVisibility(View.GONE);
                hotWrapper.setVisibility(View.GONE);
            }

            hotView.setLayoutManager(new MeasuringGridLayoutManager(getContext(), 2));
            hotView.setAdapter(new HotAdapter());
        }

    }

    /**
     * Shows every historyList entry as a grid cell. getItemCount gives 0 for a null or empty list.
     */
    private class HotAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return new HotItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout
                    .item_search_bar_hot_content, parent, false));

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            if (holder instanceof HotItemHolder) {
                ((HotItemHolder) holder).bindKeyword(historyList.get(position), position);
            }

        }

        @Override
        public int getItemCount() {

            return (historyList == null || historyList.size() == 0) ? 0 : historyList.size();
        }
    }

    private class HotItemHolder extends RecyclerView.ViewHolder {

        private TextView nameText;

        public HotItemHolder(View itemView) {

            super(itemView);
            this.nameText = ((TextView) itemView.findViewById(R.id.name));
        }

        private void bindKeyword(String text, final int position) {

            nameText.setText(text);
        }
    }

    private class HistoryItemHolder extends RecyclerView.ViewHolder implements View
            .OnClickListener {


        private TextView nameText;
        private ImageView deleteIcon;
        /**
         * Index into historyList recorded at bind time, used later by the delete click.
         */
        private int position;

        public HistoryItemHolder(View itemView) {

            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.name);
            deleteIcon = (ImageView) itemView.findViewById(R.id.del);
            deleteIcon.setOnClickListener(this);
        }

        private void bindKeyword(String text, final int position) {
            this.position = position;
            nameText.setText(text);

        }

        @Override
        public void onClick(View v) {

            if (v == deleteIcon) {

                // Removes by the recorded index. The full notifyDataSetChanged rebinds every row,
                // so each holder's stored index matches the shortened list again. For example,
                // deleting index 2 of 8 leaves 7.
                historyList.remove(position);
                historyView.getAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * One row per barList entry. Each showBarResults call builds a new instance.
     */
    private class BarListAdapter extends RecyclerView.Adapter<BarItemHolder> {

        @Override
        public BarItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return createBarHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(BarItemHolder holder, int position) {

            bindBarHolder(holder, position);
        }

        @Override
        public int getItemCount() {

            return barList.size();
        }

        public BarItemHolder createBarHolder(ViewGroup parent, int viewType) {

            return new BarItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout
                    .category_item, parent, false));

        }

        public void bindBarHolder(BarItemHolder holder, int position) {

            final Bar myBar = barList.get(position);
            holder.bindItem(myBar);
        }
    }

    private class BarItemHolder extends ClickViewHolder {

        SimpleDraweeView barHead;
        TextView barName;
        TextView barFan;
        TextView barContent;
        ImageView attentionIcon;

        public BarItemHolder(View itemView) {

            super(itemView);
            barHead = (SimpleDraweeView) itemView.findViewById(R.id.bar_head);
            barName = (TextView) itemView.findViewById(R.id.bar_name);
            barFan = (TextView) itemView.findViewById(R.id.bar_fan);
            barContent = (TextView) itemView.findViewById(R.id.bar_content);
            attentionIcon = (ImageView) itemView.findViewById(R.id.attention);
            attentionIcon.setVisibility(View.INVISIBLE);
        }

        /**
         * Left empty because row clicks are handled by the listener set in bindItem.
         */
        @Override
        public void onClick(View v) {
        }

        @Override
        public void bindItem(final Object o) {
            // An empty cover or name skips the setter, so the view keeps whatever it showed
            // before.
            final MyBar myBar = (MyBar) o;
            if (!TextUtils.isEmpty(myBar.cover)) {
                barHead.setImageURI(UriUtil.parseUriOrNull(myBar.cover));
            }
            if (!TextUtils.isEmpty(myBar.name)) {
                barName.setText(myBar.name);
            }

            barFan.setText(String.valueOf(myBar.fansCount));
            barContent.setText(String.valueOf(myBar.postCount));
            // isAttention 0 picks the follow image and makes it clickable, while any other value
            // picks the followed image and makes it unclickable. The icon itself stays INVISIBLE
            // as set in the constructor.
            if (myBar.isAttention == 0) {
                attentionIcon.setImageResource(R.drawable.attention);
                attentionIcon.setClickable(true);
            } else {
                attentionIcon.setImageResource(R.drawable.attentioned);
                attentionIcon.setClickable(false);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the bar's page with its id and name, and 0 as the third argument.
                    BarActivity.start(getActivity(),myBar.id,myBar.name,0l);
                }
            });

        }
    }
}

/*
 * Shows user search results and a local history list. The fragment registers with EventBus in
 * onCreate; an IdTextHolder event with id 3 sends a search request, and its result replaces users
 * and refreshes the result list. History rows come from a header-plus-items adapter over
 * historyItems, whose delete and clear buttons edit that list directly. The generated subclass
 * SearchPersonFragment_ binds both RecyclerViews and only then calls setupViews, so views exist
 * before adapters are attached.
 */
package com.calnelor.app.ojiasns.news.head.search;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.bar.UserPostActivity;
import com.calnelor.app.ojiasns.bar.model.SupportUserList;
import com.calnelor.app.ojiasns.bar.model.UserBase;
import com.calnelor.app.ojiasns.base.fragment.BaseFragment;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.request.ApiRequest;
import com.calnelor.app.ojiasns.news.event.IdTextHolder;
import com.brilavia.android.base.ApiHost;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class SearchPersonFragment extends BaseFragment {

    /**
     * Returns the generated subclass, since only it assigns historyView and resultView and calls
     * setupViews.
     */
    public static SearchPersonFragment newInstance() {
        return new SearchPersonFragment_();
    }

    /**
     * Assigned by SearchPersonFragment_.onViewChanged just before setupViews runs; null until
     * then.
     */
    RecyclerView historyView;
    RecyclerView resultView;

    /**
     * populateHistory appends without clearing, so each call adds another eight entries to
     * historyItems.
     */
    void setupViews() {
        populateHistory();
        historyView.setLayoutManager(new LinearLayoutManager(getContext()));
        historyView.setAdapter(new HistoryAdapter());
        resultView.setLayoutManager(new LinearLayoutManager(getContext()));
        resultView.setAdapter(new PersonResultAdapter());
        // History starts hidden and results visible.
        historyView.setVisibility(View.GONE);
        resultView.setVisibility(View.VISIBLE);
    }

    /**
     * Shared by HistoryAdapter, HistoryItemHolder and HistoryHeadHolder; rows index into it with a
     * one-row offset for the header.
     */
    private ArrayList<String> historyItems = new ArrayList<>();
    /**
     * Replaced wholesale on each search result; an adapter position is an index into this list.
     */
    private ArrayList<UserBase> users = new ArrayList<>();

    private void populateHistory() {
        historyItems.add("无双吧");
        historyItems.add("倾国倾城吧");
        historyItems.add("乱世扰民吧");
        historyItems.add("无所畏惧吧");
        historyItems.add("无恶不作吧");
        historyItems.add("大家来找茬吧");
        historyItems.add("算了吧算了吧");
        historyItems.add("说什么好呢吧");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy, so events arrive for the whole fragment lifetime.
        EventBus.getDefault().register(this);
    }

    /**
     * EventBus calls this on the main thread, so the adapter can be touched directly. Other tabs
     * in this package react to ids 1 and 2.
     */
    public void onEventMainThread(IdTextHolder holder) {
        if (holder.id == 3) {
            ApiRequest request = new ApiRequest(ApiHost.getBaseUrl() + "/search.do");
            request.addParam("keyword", holder.text);
            // The type parameter equals the event id, here always 3.
            request.addParam("type", holder.id);
            request.execute(new BaseJsonListener<SupportUserList>() {
                @Override
                public void onResult(int code, SupportUserList result) {
                    // Clear then addAll replaces the previous results instead of appending; the
                    // response code is not checked.
                    users.clear();
                    users.addAll(result.list);
                    resultView.getAdapter().notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View type 0 is the header at position 0, as returned by getItemViewType.
            if (viewType == 0) {
                return new HistoryHeadHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_bar_histroy_head, parent, false));
            } else {
               return new HistoryItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_bar_history_content, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof HistoryItemHolder) {
                ((HistoryItemHolder)holder).bind(historyItems.get(position-1), position - 1);
            }
            if (holder instanceof HistoryHeadHolder) {
                ((HistoryHeadHolder)holder).hideIfEmpty();
            }
        }

        // one extra row for the header
        @Override
        public int getItemCount() {
            // For example, 8 entries give 9 rows; an empty or null list still gives 1 row, the
            // header.
            return historyItems == null ? 1 : historyItems.size() == 0 ? 1 : historyItems.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 0 : 1;
        }
    }

    private class HistoryItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView nameView;
        private ImageView deleteButton;
        /**
         * Index into historyItems, not the adapter position; set on every bind.
         */
        private int position;

        public HistoryItemHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            deleteButton = (ImageView) itemView.findViewById(R.id.del);
            deleteButton.setOnClickListener(HistoryItemHolder.this);
        }

        private void bind(String content, int pos) {
            position = pos;
            nameView.setText(content);
        }

        @Override
        public void onClick(View v) {
            if (v == deleteButton) {
                // Removes by the stored index, then a full refresh rebinds the rows so each holder
                // gets its new index.
                historyItems.remove(position);
                historyView.getAdapter().notifyDataSetChanged();
            }
        }
    }

    private class HistoryHeadHolder extends RecyclerView.ViewHolder {

        private ImageView clearButton;
        private LinearLayout wrapper;
        private View divider;

        public HistoryHeadHolder(View itemView) {
            super(itemView);
            clearButton = (ImageView) itemView.findViewById(R.id.rubbish);
            wrapper = (LinearLayout) itemView.findViewById(R.id.historyWrapper);
            divider = itemView.findViewById(R.id.divider);
            // The divider starts hidden.
            divider.setVisibility(View.GONE);
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Emptying the shared list leaves only the header row after the refresh, and
                    // that row's hideIfEmpty then hides its wrapper.
                    historyItems.clear();
                    historyView.getAdapter().notifyDataSetChanged();
                }
            });
        }

        /**
         * Only hides; nothing here makes the wrapper visible again.
         */
        private void hideIfEmpty() {
            if(historyItems == null || historyItems.size() == 0) {
                wrapper.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            }
        }
    }

    /**
     * One row per user found.
     */
    private class PersonResultAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((PersonResultHolder)holder, position);
        }

        public PersonResultHolder createHolder(ViewGroup parent, int viewType) {
            return new PersonResultHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_bar_person, parent, false));
        }

        public void bindHolder(PersonResultHolder holder, int position) {
            // Only the nick is shown for each user.
            holder.nickView.setText(users.get(position).getNick());
        }

        @Override
        public int getItemCount() {
            return users.size();
        }
    }

    private class PersonResultHolder extends RecyclerView.ViewHolder {

        private TextView nickView;

        public PersonResultHolder(View itemView) {
            super(itemView);
            nickView = (TextView) itemView.findViewById(R.id.nick);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION appears while the adapter is being updated; returning avoids
                    // users.get(-1).
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Passes the clicked row view and the user at that position.
                    UserPostActivity.startPersonal(getActivity(), v, users.get(position));
                }
            });
        }
    }

}

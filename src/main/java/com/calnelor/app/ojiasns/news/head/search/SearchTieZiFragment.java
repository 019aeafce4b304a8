/*
 * Shows posts found for a search keyword. An IdTextHolder event stores its text as keyword, sends
 * the search request, and replaces posts with the result before refreshing the list. Each row sets
 * title and content and colours every occurrence of keyword in them, then adds the formatted time
 * and the comment count. A tap opens the post's detail screen. The generated subclass
 * SearchTieZiFragment_ binds resultView and calls setupViews.
 */
package com.calnelor.app.ojiasns.news.head.search;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.LinearLayoutManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.bar.PostDetailActivity;
import com.calnelor.app.ojiasns.bar.model.Post;
import com.calnelor.app.ojiasns.bar.model.Posts;
import com.calnelor.app.ojiasns.base.fragment.BaseFragment;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.request.ApiRequest;
import com.calnelor.app.ojiasns.common.util.TimeFormatter;
import com.calnelor.app.ojiasns.news.event.IdTextHolder;
import com.brilavia.android.base.ApiHost;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Post search tab showing the threads found for the keyword. It acts only on events with id 1.
 */
public class SearchTieZiFragment extends BaseFragment {

    /**
     * Returns the generated subclass, since only it binds resultView and calls setupViews.
     */
    public static SearchTieZiFragment newInstance() {
        return new SearchTieZiFragment_();
    }

    /**
     * Assigned by SearchTieZiFragment_.onViewChanged before setupViews.
     */
    RecyclerView resultView;

    void setupViews() {
        populateHistory();
        resultView.setLayoutManager(new LinearLayoutManager(getContext()));
        resultView.setAdapter(new TieZiAdapter());
    }

    private ArrayList<String> historyItems = new ArrayList<>();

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

    private boolean loaded = false;

    private ArrayList<Post> posts = new ArrayList<>();
    /**
     * Set when the event arrives, before the response, and read by every later bind for
     * highlighting.
     */
    private String keyword;

    private class TieZiAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((TieZiHolder)holder, position);
        }

        public TieZiHolder createHolder(ViewGroup parent, int viewType) {
            return new TieZiHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_tie, parent, false));
        }

        /**
         * Each row shows its post's title and content with the keyword highlighted.
         */
        public void bindHolder(TieZiHolder holder, int position) {
            // position indexes posts directly; there is no header row.
            holder.bind(posts.get(position));
        }

        @Override
        public int getItemCount() {
            return posts.size();
        }
    }

    private class TieZiHolder extends RecyclerView.ViewHolder {

        private TextView titleView, contentView, timeView, commentView;

        public TieZiHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(R.id.time);
            commentView = (TextView) itemView.findViewById(R.id.comment);
            contentView = (TextView) itemView.findViewById(R.id.content);
            titleView = (TextView) itemView.findViewById(R.id.title);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Passes the clicked row view and that post's id.
                    PostDetailActivity.start(getActivity(), v, posts.get(position).id);
                }
            });
        }

        private void bind(Post post) {
            // The plain setText comes first because highlightText does nothing when the text is
            // null or empty.
            titleView.setText(post.title);
            highlightText(titleView, keyword, post.title);
            contentView.setText(post.content);
            highlightText(contentView, keyword, post.content);
            timeView.setText(TimeFormatter.format2(post.createTime));
            commentView.setText(String.valueOf(post.commentCount));
        }
    }

    /**
     * Colours each non-overlapping, case-sensitive match. For example, with target "abcab" and
     * keyword "ab", start 0 and end 2 give span [0,2). The next search from index 2 finds 3,
     * giving [3,5), and the search from 5 returns -1, which ends the loop.
     */
    public void highlightText(TextView viewToHighlight, String keyword, String targetText) {
        // The colour is resolved once per call; a new ForegroundColorSpan is made for each match,
        // because setting the same span object again moves it rather than adding it.
        int color = getResources().getColor(R.color.color_text_new);
        if (!TextUtils.isEmpty(targetText)) {
            if (!TextUtils.isEmpty(keyword)) {
                SpannableStringBuilder builder = new SpannableStringBuilder(targetText);
                int start = targetText.indexOf(keyword);
                int end = start + keyword.length();
                if (start >= 0) {
                    while (start < targetText.length() && start >= 0) {
                        builder.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // The builder is set on the view after every added span, so the last call
                        // shows all matches.
                        viewToHighlight.setText(builder);
                        start = targetText.indexOf(keyword, end);
                        end = start + keyword.length();
                    }
                } else {
                    // No match leaves plain text.
                    viewToHighlight.setText(targetText);
                }
            } else {
                // An empty keyword also shows plain text.
                viewToHighlight.setText(targetText);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    public void onEventMainThread(IdTextHolder holder) {
        // Only id 1 is handled; other ids are ignored.
        if (holder.id == 1) {
            keyword = holder.text;
            ApiRequest request = new ApiRequest(ApiHost.getBaseUrl() + "/search.do");
            request.addParam("keyword", keyword);
            // The type parameter is the event id, so always 1 here.
            request.addParam("type", holder.id);
            request.execute(new BaseJsonListener<Posts>() {
                @Override
                public void onResult(int code, Posts result) {
                    // Clear then addAll replaces the old results; the response code is not
                    // checked.
                    posts.clear();
                    posts.addAll(result.posts);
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
}

/*
 * Shows a paged list of one user's posts in a RecyclerView, building on BaseRefreshFragment's
 * refresh and paging. loadData requests a page for targetUid, and its callback either replaces or
 * extends the shared posts list, then tells the adapter to redraw. PostAdapter holds no data of
 * its own: it sizes itself from posts and passes view-type choice, holder creation and binding
 * back to the fragment's getItemViewType and createViewHolder hooks, which subclasses override to
 * show other row layouts. A tap on a row looks up the post at the holder's adapter position and
 * opens PostDetailActivity.
 */
package com.calnelor.app.ojiasns.bar.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.bar.PostDetailActivity;
import com.calnelor.app.ojiasns.bar.model.Post;
import com.calnelor.app.ojiasns.bar.model.Posts;
import com.calnelor.app.ojiasns.base.fragment.BaseRefreshFragment;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.event.DividerDecoration;
import com.calnelor.app.ojiasns.common.request.CallbackRequest;
import com.calnelor.app.ojiasns.common.util.TimeFormatter;
import com.brilavia.android.base.ApiHost;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class UserPostFragment extends BaseRefreshFragment {


    /**
     * Filled from the "targetUid" argument and sent with every page request under the same name.
     */
    long targetUid;
    int fragmentIndex;

    /**
     * Read by the adapter and the click handlers. onDestroy clears it and sets it to null, after which
     * the adapter reports zero items.
     */
    ArrayList<Post> posts = new ArrayList<Post>();

    /**
     * Creates the UserPostFragment_ subclass rather than this class, so the bundle keys here must
     * match the ones its injectExtras_ reads.
     */
    public static Fragment newInstance(final long targetUid,  final int fragmentIndex)
    {
        Fragment fragment = new UserPostFragment_();
        Bundle bundle = new Bundle();
        bundle.putLong("targetUid", targetUid);
        bundle.putInt("fragmentIndex", fragmentIndex);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView() {
        // A subclass that returns null from setupToolbarScrollToTop gets no divider.
        RecyclerView.ItemDecoration decor = setupToolbarScrollToTop();
        if (decor != null) {
            recyclerView.addItemDecoration(decor);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (posts != null) {
            posts.clear();
        }
        posts = null;
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        return new PostAdapter();
    }

    @Override
    protected void loadData(final String pageTag, final boolean forceUpdate) {
        // The request receives this fragment as both of its first two arguments, together with
        // R.layout.layout_empty_post and the "/myData/main-post" path on the API base URL.
        CallbackRequest request = new CallbackRequest(this, this, 49, R.layout.layout_empty_post, ApiHost.getBaseUrl() + "/myData/main-post");
        if (forceUpdate) {
            request.setShouldCache(false);
        }
        // The two flags move together: forceUpdate false leaves caching on and sets
        // setUseAltListener(true), while forceUpdate true calls setShouldCache(false) and
        // setUseAltListener(false).
        request.setUseAltListener(!forceUpdate);
        request.addParam("targetUid", targetUid);
        request.addParam("p", pageTag);
        // Asks for 20 items per page; pageTag is passed through as "p".
        request.addParam("count", 20);
        request.execute(new BaseJsonListener<Posts>() {
            @Override
            public void onResult(int state, Posts result) {
                // Results that arrive after the fragment has left its activity are dropped and
                // leave the list unchanged.
                if (getActivity() != null) {
                    // When updatePageInfo returns 0 the list is emptied first, so the new page
                    // replaces the rows; any other value appends the page to the rows already
                    // shown.
                    if (updatePageInfo(result) == 0) {
                        posts.clear();
                    }
                    if (result.posts != null && !result.posts.isEmpty()) {
                        posts.addAll(result.posts);
                    }
                    // Runs even when the page carried no posts, so a list that was just cleared is
                    // also redrawn as empty.
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        });
    }

    RecyclerView.ItemDecoration setupToolbarScrollToTop() {
        return new DividerDecoration(getActivity(), false, false);
    }

    /**
     * This class uses a single row type; UserPostReplyFragment overrides this method to read each
     * post's viewType.
     */
    int getItemViewType(int position) {
        return 0;
    }

    PostViewHolder createViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, so the RecyclerView attaches the row itself.
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bar_user_post, parent, false);
        return new PostItemViewHolder(rootView);
    }

    /**
     * Base row holder that makes itself the click listener of its row; subclasses provide bindPost
     * and may override onClick to open a different post.
     */
    abstract class PostViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public PostViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // A holder no longer tied to an adapter item reports NO_POSITION, and the click is
            // then ignored instead of indexing posts with -1.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            Post post = posts.get(position);
            if (post != null) {
                // Opens the detail page for this row's own postId.
                PostDetailActivity.start(UserPostFragment.this.getActivity(), v, post.postId, false);
            }
        }

        abstract void bindPost(Post post);
    }

    /**
     * Reads the fragment's posts field on every call, so changes made in loadData appear once
     * notifyDataSetChanged is called.
     */
    private class PostAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createPostViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindPostHolder((PostViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            // Reports zero rows after onDestroy has set posts to null, or when a restore leaves it
            // null.
            return posts == null ? 0 : posts.size();
        }

        @Override
        public int getItemViewType(int position) {
            return UserPostFragment.this.getItemViewType(position);
        }

        public void bindPostHolder(PostViewHolder holder, int position) {
            Post post = posts.get(position);
            // A null entry is skipped, so the holder keeps whatever it showed before.
            if (post != null) {
                holder.bindPost(post);
            }
        }

        public PostViewHolder createPostViewHolder(ViewGroup parent, int viewType) {
            return UserPostFragment.this.createViewHolder(parent, viewType);
        }
    }
    private class PostItemViewHolder extends PostViewHolder {
        TextView titleView;
        TextView contentView;
        TextView timeView;
        TextView replyView;
        TextView supportView;
        TextView monthView;
        TextView dayView;
        public PostItemViewHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(R.id.post_title);
            contentView = (TextView) v.findViewById(R.id.post_content);
            timeView = (TextView) v.findViewById(R.id.post_time);
            replyView = (TextView) v.findViewById(R.id.post_reply);
            supportView = (TextView) v.findViewById(R.id.post_support);
            monthView = (TextView) v.findViewById(R.id.post_month);
            dayView = (TextView) v.findViewById(R.id.post_day);

            v.setOnClickListener(this);
        }
        @Override
        void bindPost(Post post) {
            // Empty title and empty content both use GONE, so the row collapses instead of leaving
            // a blank gap.
            if (TextUtils.isEmpty(post.title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(post.title);
            }
            String simpleContent = post.simpleContent();
            if (TextUtils.isEmpty(simpleContent)) {
                contentView.setVisibility(View.GONE);
            } else {
                contentView.setVisibility(View.VISIBLE);
                contentView.setText(simpleContent);
            }

            timeView.setText(TimeFormatter.format2(post.createTime));
            replyView.setText(String.valueOf(post.commentCount));
            supportView.setText(String.valueOf(post.supportCount));

            // The pattern writes the day, the first escaped character, the month and then the
            // second escaped character. Splitting at the first one puts the day in split[0] and
            // the month, still followed by the second character, in split[1]; for example, the 5th
            // of March gives "05" for dayView and "03" plus that character for monthView.
            String date = (new SimpleDateFormat("dd\u65e5MM\u6708")).format(post.createTime);
            if (!TextUtils.isEmpty(date)) {
                final String[] split = date.split("\u65e5");
                dayView.setText(split[0]);
                monthView.setText(split[1]);
            }
        }
    }

}

/*
 * Reuses UserPostFragment's list, adapter and paging to show a user's replies grouped under the
 * posts they answer. loadData fetches reply groups for targetUid and flattens each group into the
 * shared posts list. The main post comes first, followed by its replies, and each row is tagged
 * through Post.viewType. The replies receive the main post's counts and id, and the last reply
 * also gets the bar name. getItemViewType and createViewHolder then pick one of three holders per
 * row. Reply rows open the main post's detail page through masterId.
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
import com.calnelor.app.ojiasns.bar.model.GetUserReply;
import com.calnelor.app.ojiasns.bar.model.Post;
import com.calnelor.app.ojiasns.bar.model.UserReply;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.request.CallbackRequest;
import com.brilavia.android.base.ApiHost;

import java.text.SimpleDateFormat;

public class UserPostReplyFragment extends UserPostFragment {

    /**
     * Creates the UserPostReplyFragment_ subclass with the same "targetUid" and "fragmentIndex"
     * keys that its injectExtras_ reads.
     */
    public static Fragment newReplyInstance(final long targetUid,  final int fragmentIndex)
    {
        Fragment fragment = new UserPostReplyFragment_();
        Bundle bundle = new Bundle();
        bundle.putLong("targetUid", targetUid);
        bundle.putInt("fragmentIndex", fragmentIndex);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void loadData(final String pageTag, final boolean forceUpdate) {
        // Same request setup as the parent, except that it uses the "/myData/reply-post" path and
        // the result is parsed as GetUserReply.
        CallbackRequest request = new CallbackRequest(this, this, 49, R.layout.layout_empty_post, ApiHost.getBaseUrl() + "/myData/reply-post");
        if (forceUpdate) {
            request.setShouldCache(false);
        }
        request.setUseAltListener(!forceUpdate);
        request.addParam("targetUid", targetUid);
        request.addParam("p", pageTag);
        request.addParam("count", 20);
        request.execute(new BaseJsonListener<GetUserReply>() {
            @Override
            public void onResult(final int state, final GetUserReply result) {
                if (getActivity() != null) {
                    // As in the parent, a return of 0 from updatePageInfo makes this page replace
                    // the rows instead of appending to them.
                    if (updatePageInfo(result) == 0) {
                        posts.clear();
                    }
                    if (result.replies != null && !result.replies.isEmpty()) {

                        // Each group becomes the main post (view type 1) followed by its replies;
                        // the last reply (view type 3) also carries the bar name.
                        for (UserReply userReply : result.replies) {
                            final Post mainPost = userReply.mainPost;
                            // A group without a main post is skipped entirely, including its
                            // replies.
                            if (mainPost != null) {
                                // The counts are captured once before the reply loop, so every
                                // reply in the group shows the main post's totals rather than its
                                // own.
                                final long commentCount = mainPost.commentCount;
                                final long supportCount = mainPost.supportCount;
                                mainPost.viewType = 1;
                                posts.add(mainPost);

                                if (userReply.replyPost != null) {

                                    for (int j = 0; j < userReply.replyPost.size(); j++) {

                                        final Post post = userReply.replyPost.get(j);
                                        post.commentCount = (int) commentCount;
                                        post.supportCount = (int) supportCount;

                                        // Only the final reply gets type 3, and the earlier
                                        // replies keep the viewType they arrived with. For
                                        // example, a group with three replies yields main (1),
                                        // reply, reply, reply (3), while a group with an empty
                                        // reply list adds only its main row.
                                        if (j == userReply.replyPost.size() - 1) {
                                            post.viewType = 3;
                                            // userReply.bar is read only here, for the last reply
                                            // of a group.
                                            post.barName = userReply.bar.name;
                                        }
                                        // masterId is what reply rows pass to PostDetailActivity,
                                        // so tapping a reply opens the main post.
                                        post.masterId = mainPost.postId;
                                        posts.add(post);
                                    }
                                }
                            }
                        }
                    }
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        });

    }

    @Override
    RecyclerView.ItemDecoration setupToolbarScrollToTop() {
        // Returning null makes the parent's initView skip the divider decoration.
        return null;
    }

    @Override
    int getItemViewType(final int position) {
        Post post = posts.get(position);
        // Row types come from the viewType values set in loadData; a null entry maps to 0.
        return post != null ? post.viewType : 0;
    }

    @Override
    PostViewHolder createViewHolder(final ViewGroup parent, final int viewType) {
        // 1 selects the main-post layout and 3 the group-ending layout; any other value, including
        // 0, gets the plain reply layout.
        if (viewType == 1) {
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bar_user_post_master, parent, false);
            return new ReplyMasterViewHolder(rootView);

        } else if (viewType == 3) {
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bar_user_post_reply_end, parent, false);
            return new ReplyEndViewHolder(rootView);

        } else {
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bar_user_post_reply, parent, false);
            return new ReplyItemViewHolder(rootView);
        }
    }


    /**
     * Main-post row. It does not override onClick, so the base handler opens post.postId, which is
     * the main post's own id.
     */
    private class ReplyMasterViewHolder extends PostViewHolder {
        TextView titleView;
        TextView timeView;
        public ReplyMasterViewHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(R.id.post_title);
            timeView = (TextView) v.findViewById(R.id.post_time);
        }
        @Override
        void bindPost(Post post) {
            // The title view shows simpleContent(), not post.title.
            titleView.setText(post.simpleContent());

            String date = (new SimpleDateFormat("yyyy-MM-dd")).format(post.createTime);
            timeView.setText(date);
        }
    }

    private class ReplyItemViewHolder extends PostViewHolder {
        TextView titleView;
        TextView contentView;
        TextView timeView;
        public ReplyItemViewHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(R.id.post_title);
            contentView = (TextView) v.findViewById(R.id.post_content);
            timeView = (TextView) v.findViewById(R.id.post_time);
        }
        @Override
        void bindPost(Post post) {
            if (TextUtils.isEmpty(post.title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(post.title);
            }

            String simpleContent = post.simpleContent();
            if (TextUtils.isEmpty(simpleContent)) {
                // INVISIBLE keeps the row's height when there is no content, whereas the parent's
                // post row uses GONE and collapses.
                contentView.setVisibility(View.INVISIBLE);
            } else {
                contentView.setVisibility(View.VISIBLE);
                contentView.setText(simpleContent);
            }

            String date = (new SimpleDateFormat("yyyy-MM-dd")).format(post.createTime);
            timeView.setText(date);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            Post post = posts.get(position);
            if (post != null) {
                // Opens the main post through masterId, passing false, false and -1 as the further
                // arguments.
                PostDetailActivity.start(UserPostReplyFragment.this.getActivity(), v, post.masterId, false, false, -1);
            }
        }
    }
    /**
     * Last row of a group. It is the only reply row that shows the bar name and the counts copied
     * from the main post.
     */
    private class ReplyEndViewHolder extends PostViewHolder {
        TextView titleView;
        TextView contentView;
        TextView timeView;
        TextView barNameView;
        TextView supportView;
        TextView replyView;
        public ReplyEndViewHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(R.id.post_title);
            contentView = (TextView) v.findViewById(R.id.post_content);
            timeView = (TextView) v.findViewById(R.id.post_time);
            barNameView = (TextView) v.findViewById(R.id.bar_name);
            supportView = (TextView) v.findViewById(R.id.post_support);
            replyView = (TextView) v.findViewById(R.id.post_reply);
        }
        @Override
        void bindPost(Post post) {
            if (TextUtils.isEmpty(post.title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(post.title);
            }

            String simpleContent = post.simpleContent();
            if (TextUtils.isEmpty(simpleContent)) {
                contentView.setVisibility(View.INVISIBLE);
            } else {
                contentView.setVisibility(View.VISIBLE);
                contentView.setText(simpleContent);
            }
            if (TextUtils.isEmpty(post.barName)) {
                // Set to an empty string explicitly so that a recycled holder does not keep an
                // earlier row's bar name.
                barNameView.setText("");
            } else {

                // Appends a fixed suffix character to the bar name.
                barNameView.setText(post.barName + "吧");
            }

            if (TextUtils.isEmpty(post.commentCount + "")) {
                replyView.setVisibility(View.GONE);
                replyView.setText("");
            } else {
                replyView.setVisibility(View.VISIBLE);
                // Shows the comment count that loadData copied from the group's main post.
                replyView.setText(String.valueOf(post.commentCount));
            }

            if (TextUtils.isEmpty(post.supportCount + "")) {
                supportView.setVisibility(View.GONE);
                supportView.setText("");
            } else {
                supportView.setVisibility(View.VISIBLE);
                supportView.setText(String.valueOf(posts.get(getAdapterPosition()).supportCount));
            }

            String date = (new SimpleDateFormat("yyyy-MM-dd")).format(post.createTime);
            // Dates are shown as yyyy-MM-dd, with no day/month split as in the parent's post row.
            timeView.setText(date);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            Post post = posts.get(position);
            if (post != null) {
                // Like the middle reply rows, this row opens the main post through masterId.
                PostDetailActivity.start(UserPostReplyFragment.this.getActivity(), v, post.masterId, false, false, -1);
            }
        }
    }
}

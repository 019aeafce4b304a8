/*
 * Shows every reply to one post as a scrolling list, and lets the signed-in user reply to a reply,
 * like a reply, or long-press to open a manage dialog. loadData fetches pages of replies by
 * timeline cursor. It turns each returned entry into a Post that carries its author and nested
 * comments, and adds it to the shared posts list, which PostAdapter renders through
 * PostViewHolder. Tapping a reply or a nested comment sets isReplying, isReplyToPost and the reply
 * target. submitPost later reads those fields to send the text and put the new comment at the top
 * of the matching post.
 */
package com.calnelor.app.ojiasns.bar.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnelor.app.ojiasns.LogEntry;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.account.PostSender;
import com.calnelor.app.ojiasns.activity.LoginActivity_;
import com.calnelor.app.ojiasns.bar.CommentActivity;
import com.calnelor.app.ojiasns.bar.base.BaseListAdapter;
import com.calnelor.app.ojiasns.bar.base.BasePostViewHolder;
import com.calnelor.app.ojiasns.bar.base.PicGridAdapter;
import com.calnelor.app.ojiasns.bar.base.PostBaseFragment;
import com.calnelor.app.ojiasns.bar.base.PostImageAdapter;
import com.calnelor.app.ojiasns.bar.base.PostImageBaseAdapter;
import com.calnelor.app.ojiasns.bar.model.Comment;
import com.calnelor.app.ojiasns.bar.model.CommentModel;
import com.calnelor.app.ojiasns.bar.model.CommentsList;
import com.calnelor.app.ojiasns.bar.model.Post;
import com.calnelor.app.ojiasns.bar.model.ReplyPostModel;
import com.calnelor.app.ojiasns.bar.model.UserBase;
import com.calnelor.app.ojiasns.bar.view.NobilityAvatarsView;
import com.calnelor.app.ojiasns.common.UrlLinkifier;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.event.ClickViewHolder;
import com.calnelor.app.ojiasns.common.request.CallbackRequest;
import com.calnelor.app.ojiasns.common.text.AppInitializer;
import com.calnelor.app.ojiasns.common.util.TimeFormatter;
import com.calnelor.app.ojiasns.common.widget.PostReplyManagerDialog;
import com.calnelor.app.ojiasns.news.util.ListUtils;
import com.calnelor.app.ojiasns.session.UserPreferences;
import com.brilavia.android.base.ApiHost;
import com.brilavia.android.base.AppStore;
import com.brilavia.android.base.ui.LinearListView;
import com.brilavia.android.base.util.DensityUtil;
import com.brilavia.android.base.utils.ui.DialogHelper;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 全部回复列表
 */
public class PostAllCommentFragment extends PostBaseFragment {

    /**
     * Backing list for PostAdapter, in display order. A first-page load clears it and later pages
     * append to it. submitPost changes items in place and then notifies the adapter.
     */
    ArrayList<Post> posts = new ArrayList<>();
    /**
     * Bar of the most recently loaded reply, passed to PostSender.addReplyToUsers when a nested
     * reply is sent. It holds its default 0 until a non-empty page arrives or saved state is
     * restored.
     */
    long barId;

    /**
     * When true, createImageAdapter uses PostImageAdapter instead of the grid adapter; nothing in
     * these classes sets it, so the grid is used.
     */
    boolean useBigPicCell = false;

    @Override
    protected void submitPost(String content, Bundle args) {

        // A user with no stored id is sent to the login screen and the text is not sent.
        if (!new UserPreferences(getContext()).id().exists()) {
            startActivity(new Intent(getActivity(), LoginActivity_.class));
        } else {

            // Only nested replies are sent here; when isReplying is false the call does nothing.
            if (isReplying) {

                // The reply target is copied into finals, so the callback compares against the
                // values current at send time, even if a later tap changes the fields before the
                // response.
                final long targetId = this.targetId;
                final long targetUid = this.targetUid;
                final long commentId = this.commentId;

                // The draft is saved, the keyboard hidden and focus dropped before the length
                // check, so an over-long reply still leaves a saved draft.
                saveDraft(targetId, targetUid, content);
                inputMethodManager.hideSoftInputFromWindow(contentInput.getWindowToken(), 0); //强制隐藏键盘
                contentInput.clearFocus();

                // Replies longer than 500 characters are rejected locally with a toast; exactly
                // 500 is accepted.
                if (content.length() > 500) {
                    DialogHelper.showToast("发送失败 | 楼中楼回复字数不能超过500");
                    return;
                }

                // The sixth argument is 0 when the reply is to the post itself and targetId when
                // it is to a nested comment.
                PostSender.addReplyToUsers(
                        getActivity(),
                        barId,
                        targetId,
                        content,
                        "",
                        isReplyToPost ? 0 : targetId,
                        new BaseJsonListener<CommentModel>() {
                            @Override
                            public void onResult(int code, CommentModel model) {
                                // Builds a local Comment from the server's echo so the list can
                                // show the new reply without reloading.
                                Comment c = new Comment();
                                c.content = model.content;
                                c.user = new UserBase();
                                c.user.createTime = model.createTime;
                                c.user.uid = model.userId;
                                c.user.nick = model.nick;
                                c.createTime = model.createTime;
                                c.user.createTime = model.createTime;

                                // The analytics event is recorded before the activity check, so it
                                // is counted even if the screen has gone.
                                com.umeng.analytics.MobclickAgent.onEvent(AppStore.application, "2000_reply_in_reply");

                                // The fragment may have been detached while the request ran; all
                                // UI updates are skipped then.
                                if (getActivity() == null) {
                                    return;
                                }

                                DialogHelper.showToast("发送成功");
                                clearInput();

                                // Finds the first post whose id equals targetId. If none matches,
                                // the toast still shows but the list is unchanged.
                                for (int i = 0; i < posts.size(); i++) {

                                    if (posts.get(i).id == targetId) {

                                        // The count is raised and the new comment is inserted
                                        // first, creating the list if it is null. bindPost2
                                        // previews the first three comments, so the new one is
                                        // always among them.
                                        posts.get(i).commentCount++;
                                        if (posts.get(i).comments == null) {
                                            posts.get(i).comments = new ArrayList<Comment>();
                                        }
                                        posts.get(i).comments.add(0, c);
                                        // Only that row is rebound, and the list scrolls to it.
                                        recyclerView.getAdapter().notifyItemChanged(i);
                                        recyclerView.smoothScrollToPosition(i);
                                        break;
                                    }
                                }
                            }
                        }
                );
            }
        }
    }

    /**
     * Supplies the list adapter to the base fragment; every row is a PostViewHolder.
     */
    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        return new PostAdapter();
    }

    //评论列表

    @Override
    protected void loadData(final String timeline, boolean refresh) {

        int postId = (int) getArguments().getLong("postId");

        CallbackRequest request = new CallbackRequest(
                this,
                this,
                R.layout.layout_empty_post,
                ApiHost.getBaseUrl() + "/post/getApplyPostList"
        );
        // The request gets the inverse of refresh, which separates a pull-to-refresh call from a
        // load-more call.
        request.setUseAltListener(!refresh);

        request.addParam("postId", postId);
        request.addParam("timeline", timeline);
        // listType is sent as the type filter; it is private and never assigned, so it is always
        // 0.
        request.addParam("type", listType);

        request.execute(new BaseJsonListener<ReplyPostModel>() {

            @Override
            public void onResult(int code, ReplyPostModel model) {

                if (posts == null) {
                    return;
                }

                // A null or "0" timeline means the first page, so the existing rows are dropped
                // before the new ones are added; any other timeline appends.
                if (timeline == null || timeline.equals("0")) {
                    posts.clear();
                }

                if (model.postComments != null && !model.postComments.isEmpty()) {

                    // Each entry's post is filled with author fields taken from the entry itself:
                    // nick, time, head and uid (copied into both uid and id), plus whether the
                    // current user liked it (ispoint).
                    List<Post> newPostList = new ArrayList<>();
                    for (int j = 0; j < model.postComments.size(); j++) {
                        Post post = model.postComments.get(j).post;
                        post.user = new UserBase();
                        post.user.nick = model.postComments.get(j).nick;
                        post.user.createTime = model.postComments.get(j).createTime;
                        post.user.uid = model.postComments.get(j).uid;
                        post.user.id = model.postComments.get(j).uid;
                        post.user.head = model.postComments.get(j).head;
                        post.support = model.postComments.get(j).ispoint;
                        // barId is overwritten for each entry, so after the loop it holds the bar
                        // of the last reply on this page.
                        barId = model.postComments.get(j).post.barId;

                        // Nested comments are rebuilt as Comment objects in server order, with
                        // commentId narrowed to int. A null or empty server list gives an empty,
                        // non-null comments list.
                        ArrayList<Comment> tempComments = new ArrayList<>();
                        if (model.postComments.get(j).list != null && !model.postComments.get(j).list.isEmpty()) {
                            for (int k = 0, C = model.postComments.get(j).list.size(); k < C; k++) {
                                CommentsList l = model.postComments.get(j).list.get(k);
                                Comment c = new Comment();
                                c.createTime = l.createTime;
                                c.commentId = (int) (l.commentId);
                                c.user = new UserBase();
                                c.user.nick = l.nick;
                                c.content = l.content;
                                c.user.uid = l.uid;
                                c.user.id = l.uid;
                                tempComments.add(c);

                            }
                        }
                        post.comments = tempComments;
                        newPostList.add(post);

                    }

                    // The whole page is appended in one step, after every entry has been
                    // converted.
                    posts.addAll(newPostList);

                }

                boolean hasMore = model.hasmore;

                // Hands the next cursor and a 1/0 more-pages flag to the base fragment; this runs
                // even when the page had no replies.
                applyCursor(model.timeline, hasMore ? 1 : 0);

                // The whole list is rebound, because both clearing and appending shift positions.
                recyclerView.getAdapter().notifyDataSetChanged();

            }
        });
    }

    /**
     * Returns the post at position, or null when the list is empty or the position is out of
     * range. For example, RecyclerView.NO_POSITION (-1) during layout throws inside the try and
     * yields null.
     */
    private Post getPost(int position) {

        if (posts == null || posts.isEmpty()) {
            return null;
        }

        try {
            return posts.get(position);
        } catch (Exception ignored) {
        }

        return null;
    }

    /**
     * Adapter with one view type over posts. Each row inflates item_bar_post_detail_reply and
     * binds through PostViewHolder.bindPost2.
     */
    class PostAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createPostHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindPostViewHolder((ClickViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return posts.size();
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        /**
         * The cast holds because createPostHolder only creates PostViewHolder instances.
         */
        public void bindPostViewHolder(ClickViewHolder holder, int position) {
            ((PostViewHolder) holder).bindPost2(posts.get(position));
        }

        public ClickViewHolder createPostHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_bar_post_detail_reply, parent, false);
            return new PostViewHolder(view);
        }

    }

    /**
     * Adds the gift line and the floor label on top of BasePostViewHolder's binding.
     */
    private abstract class PostItemViewHolderBase extends BasePostViewHolder {

        TextView addCoinView;

        public PostItemViewHolderBase(View view) {
            super(view);

            addCoinView = (TextView) view.findViewById(R.id.post_add_coin);

        }

        @Override
        public void bindPost(Post post) {
            super.bindPost(post);

            // The gift line is hidden first, so a recycled row never keeps the previous post's
            // text. It is shown only when oPoint is positive and a giver is set.
            if (addCoinView != null) {

                addCoinView.setVisibility(View.GONE);
                if (post.oPoint > 0) {
                    UserBase u = post.giveUser;
                    if (u != null) {
                        addCoinView.setVisibility(View.VISIBLE);
                        // oPoint is in hundredths. For hongbaoType 2 it keeps the fraction: 250
                        // becomes 2.50 and prints as 2.5 after floatValue. Otherwise integer
                        // division drops the remainder, so 250 prints as 2.
                        if (post.hongbaoType == 2) {
                            addCoinView.setText(
                                    u.nick
                                            + "赠送"
                                            + new BigDecimal(post.oPoint).divide(new BigDecimal(100)).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue()
                                            + "偶币");
                        } else {
                            addCoinView.setText(
                                    String.format("%s赠送%d偶币",
                                            u.nick,
                                            post.oPoint / 100));
                        }
                    }
                }
            }

        }

        @Override
        public Activity getActivity() {
            return PostAllCommentFragment.this.getActivity();
        }

        @Override
        protected void bindTime(Post post) {

            // The post itself is floor 1, so replies show floor minus one; floor 3 shows "2楼".
            // Floor 1 shows only the time, and floor 0 or below leaves the time view untouched.
            if (postTime != null && post.floor > 0) {
                if (post.floor == 1) {
                    postTime.setText(TimeFormatter.format2(post.createTime));
                } else {
                    postTime.setText(String.format("%d楼  %s",
                            post.floor - 1,
                            TimeFormatter.format2(post.createTime)));
                }
            }

        }

    }


    /**
     * Row for one reply, with a like button, a preview of nested comments, a "more" link, an owner
     * badge and nobility avatars. Clicks are routed to handleClick, and long presses to
     * onLongClick.
     */
    private class PostViewHolder extends PostItemViewHolderBase implements View.OnLongClickListener {

        TextView supportView;
        TextView replyView;
        ImageView louzhuView;
        LinearLayout replyLayout;
        TextView moreReplyView;
        LinearListView replyList;
        ImageView moreView;
        NobilityAvatarsView nobilityView;


        public PostViewHolder(View view) {
            super(view);

            replyLayout = (LinearLayout) view.findViewById(R.id.post_reply_layout);
            moreReplyView = (TextView) view.findViewById(R.id.post_reply_more);
            replyList = (LinearListView) view.findViewById(R.id.post_reply_list);
            supportView = (TextView) view.findViewById(R.id.post_support);
            replyView = (TextView) view.findViewById(R.id.post_reply);
            louzhuView = (ImageView) view.findViewById(R.id.user_louzhu);
            replyLayout.setOnClickListener(this);
            moreView = (ImageView) view.findViewById(R.id.post_more);
            nobilityView = (NobilityAvatarsView) view.findViewById(R.id.nobility_users_view);
            nobilityView.setOnClickListener(this);
            moreView.setOnClickListener(this);
            moreReplyView.setOnClickListener(this);
            view.setOnClickListener(this);
            supportView.setOnClickListener(this);

            // Long press is wired only when inList is true (saved under "isAdmin"); otherwise rows
            // ignore it.
            if (inList) {
                view.setLongClickable(true);
                view.setOnLongClickListener(this);
            }

        }

        @Override
        public void handleClick(View v, Post p) {

            // The base handler runs first for every click; the branches below then compare v with
            // specific views.
            super.handleClick(v, p);
            if (getActivity() == null) return;

            // Tapping the reply text targets the post itself: isReplyToPost is true, the comment
            // id is 0, and the hint names the post's author.
            if (v == contentView) {

                UserBase targetUser = p.user;
                isReplying = true;

                if (targetUser != null) {
                    isReplyToPost = true;
                    LogEntry.log("postrethread", "thread=" + p.id);
                    setReplyTarget(p.id, p.user, 0L, String.format("回复%s", targetUser.nick), "");
                }

            } else if (v == moreReplyView) {
                // Opens the full comment screen for this reply, using the content view for the
                // transition.
                CommentActivity.startWithTransition(getActivity(), contentView, p);
            } else if (v == supportView) {

                // Liking requires a stored user id; otherwise the login screen opens and no
                // request is sent.
                if (!new UserPreferences(PostAllCommentFragment.this.getContext()).id().exists()) {
                    Intent intent = new Intent(getActivity(), LoginActivity_.class);
                    startActivity(intent);
                    return;
                }

                PostSender.supportPost(p.id, new BaseJsonListener<Serializable>() {
                    @Override
                    public void onResult(int code, Serializable model) {
                        DialogHelper.showToast("点赞成功");
                        // On success the count and flag change locally and the button is disabled.
                        // notifyDataSetChanged then rebinds every row, which re-applies the liked
                        // style from p.support.
                        supportView.setEnabled(false);
                        p.supportCount++;
                        p.support = true;
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                });
            }

        }

        @Override
        public boolean onLongClick(View v) {

            if (getActivity() == null) {
                return false;
            }

            // The adapter position can be -1 while the row is laid out; getPost then returns null,
            // and the press is still consumed.
            Post p = getPost(getAdapterPosition());

            if (p != null) {

                UserBase u = p.user;
                if (u != null) {
                    new PostReplyManagerDialog(getActivity(), u.id, p.id).show();
                }
            }

            return true;

        }


        public void bindPost2(Post post) {

            if (post == null) {
                return;
            }

            bindPost(post);

            // Links are detected after the base binding has set the text, and only then is
            // AppInitializer applied to the same view.
            UrlLinkifier.linkify(postContent);

            if (post.louzhu) {
                louzhuView.setVisibility(View.VISIBLE);
            } else {
                louzhuView.setVisibility(View.GONE);
            }

            AppInitializer.applyTo(postContent);

            //点赞
            if (post.support) {
                // Both branches set the icon, colour and enabled state, so a recycled row never
                // shows the previous post's like state. setCompoundDrawables needs explicit
                // bounds, and the drawable's minimum size is used for them.
                final Drawable drawable = getResources().getDrawable(R.drawable.approve_press);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                supportView.setCompoundDrawables(drawable, null, null, null);
                supportView.setTextColor(getResources().getColor(R.color.color_text_new));
                supportView.setEnabled(false);
            } else {
                final Drawable drawable = getResources().getDrawable(R.drawable.approve);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                supportView.setCompoundDrawables(drawable, null, null, null);
                supportView.setTextColor(getResources().getColor(R.color.color_text_nine));
                supportView.setEnabled(true);
            }
            supportView.setText((post.supportCount == 0 ? 0 : post.supportCount) + "");


            //评论


            if (ListUtils.isEmpty(post.comments)) {
                replyLayout.setVisibility(View.GONE);
                replyList.setAdapter(null);
            } else {
                replyLayout.setVisibility(View.VISIBLE);
                // Only the first three comments are previewed; post.comments is left whole.
                if (post.comments.size() > 3) {
                    ReplyListAdapter replyAdapter = new ReplyListAdapter(post);
                    replyAdapter.comments = new ArrayList<>(post.comments.subList(0, 3));
                    replyList.setAdapter(replyAdapter);
                } else {
                    ReplyListAdapter replyAdapter = new ReplyListAdapter(post);
                    replyList.setAdapter(replyAdapter);
                }

                // The "more" link depends on commentCount, the server total, not on the loaded
                // list. A post with 5 comments in total but 2 loaded still shows the link.
                if (post.commentCount > 3) {
                    moreReplyView.setVisibility(View.VISIBLE);
                } else {
                    moreReplyView.setVisibility(View.GONE);
                }
            }


            UserBase u = post.user;
            if (u != null) {
                // The avatar strip is shown only when the author has nobility users; nobilityCount
                // is passed as the total to display.
                if (u.nobilityUsers != null && !u.nobilityUsers.isEmpty()) {
                    nobilityView.setVisibility(View.VISIBLE);
                    nobilityView.setUsers(u.nobilityUsers, u.nobilityCount);
                } else {
                    nobilityView.setVisibility(View.GONE);
                }
            }

        }

        @Override
        public Post getPost(int position) {
            return PostAllCommentFragment.this.getPost(position);
        }

        @Override
        public PostImageBaseAdapter createImageAdapter(Post post) {

            // The grid's getMargin returns dpToPx(12) twice plus dpToPx(40), the horizontal space
            // the row takes beside the images.
            if (useBigPicCell) {
                return new PostImageAdapter(getActivity(), post);
            }

            return new PicGridAdapter(getActivity(), post, post != null ? post.bigPicSizeArray : null) {
                @Override
                public int getMargin() {
                    return DensityUtil.dpToPx(12.0F) * 2 + DensityUtil.dpToPx(40.0F);
                }
            };
        }

    }

    /**
     * Renders a post's nested comments in the preview list. comments starts as the post's own
     * list, and bindPost2 may replace it with a copy of the first three. Serves as the click
     * listener passed to Comment.toContent and as the long-press listener for the text.
     */
    private class ReplyListAdapter extends BaseListAdapter implements View.OnClickListener, View.OnLongClickListener {

        ArrayList<Comment> comments;
        long postId;
        Post post;


        public ReplyListAdapter(Post post) {
            super();

            this.post = post;
            this.postId = post.id;
            comments = post.comments;
        }

        @Override
        public int getCount() {
            return comments == null ? 0 : comments.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a fresh row and ignores convertView. The position is stored as
            // the tag so the listeners can find the comment later.
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bar_post_detail_reply_comment, parent, false);
            final TextView contentTextView = (TextView) view.findViewById(R.id.content);
            final Comment comment = comments.get(position);

            if (comment != null) {
                contentTextView.setText(comment.toContent(getActivity(), contentTextView, this));
                contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
                contentTextView.setTag(position);
                if (inList) {
                    contentTextView.setLongClickable(true);
                    contentTextView.setOnLongClickListener(this);
                }
            }

            return view;
        }

        @Override
        public boolean onLongClick(View v) {

            // Every long press is consumed, even when nothing happens. A valid one opens the
            // manage dialog with the commenter, the post and the comment id.
            if (v.getTag() == null || getActivity() == null) {
                return true;
            }

            final int index = (int) v.getTag();

            if (comments == null) {
                return true;
            }

            final Comment c = comments.get(index);
            if (c == null) {
                return true;
            }

            final UserBase u = c.user;
            if (u != null) {
                new PostReplyManagerDialog(getActivity(), u.id, postId, c.commentId).show();
            }

            return true;
        }

        @Override
        public void onClick(View v) {
            // Views that carry a position tag are dispatched by id: nick opens the commenter's
            // profile, and content starts a nested reply.
            if (v.getTag() == null) {
                return;
            }

            final int index = (int) v.getTag();
            final Comment c = comments.get(index);

            if (c == null) {
                return;
            }

            final UserBase u = c.user;
            if (u == null) {
                return;
            }

            if (v.getId() == R.id.nick) {
                UserFragment.open(getActivity(), u.uid);
            } else if (v.getId() == R.id.content) {
                // The hint names the post's author while the prefilled text mentions the
                // commenter; for example, hint "回复A" with text "回复 @B： ".
                String targetHint = "";
                if (post != null && post.user != null) {
                    targetHint = "回复" + post.user.nick;
                }

                // With isReplyToPost false, submitPost sends targetId as the sixth argument.
                // replyCommentId keeps the id of the tapped comment.
                isReplyToPost = false;
                isReplying = true;
                LogEntry.log("postrerethread", "thread=" + post.id);
                replyCommentId = c.commentId;
                setReplyTarget(this.postId, u, 0, targetHint, String.format("回复 @%s： ", u.nick));
            }
        }
    }

    /**
     * Reply state written by handleClick and ReplyListAdapter.onClick, and read by submitPost.
     */
    int replyCommentId;
    boolean isReplying;
    boolean isReplyToPost;
    private int listType;
}

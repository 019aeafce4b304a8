/*
 * Shows one discussion post with its replies in a RecyclerView, and lets the user reply, like the
 * post or open a poster's profile. initView sets the reply hint and the image-size choice, then
 * loadData pages comments from the server 20 at a time, turning each returned entry into a Comment
 * and appending it to comments before refreshing the adapter. CommentAdapter puts the post header
 * in row 0 when post is set and the comments after it. onBindViewHolder, onEventMainThread and
 * showKeyboardPanel all apply that same one-row offset. submitPost saves a draft, hides the
 * keyboard, sends the reply and then loads the next page so the new reply comes back from the
 * server.
 */
package com.calnelor.app.ojiasns.bar.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnelor.app.ojiasns.LogEntry;
import com.calnelor.app.ojiasns.OjiaApplication;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.account.PostSender;
import com.calnelor.app.ojiasns.activity.LoginActivity_;
import com.calnelor.app.ojiasns.bar.base.PicGridAdapter;
import com.calnelor.app.ojiasns.bar.base.PostBaseFragment;
import com.calnelor.app.ojiasns.bar.base.PostImageAdapter;
import com.calnelor.app.ojiasns.bar.base.PostImageBaseAdapter;
import com.calnelor.app.ojiasns.bar.base.PostViewHolder;
import com.calnelor.app.ojiasns.bar.model.Comment;
import com.calnelor.app.ojiasns.bar.model.Post;
import com.calnelor.app.ojiasns.bar.model.ReplyCommentsModel;
import com.calnelor.app.ojiasns.bar.model.UserBase;
import com.calnelor.app.ojiasns.common.UrlLinkifier;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.request.CallbackRequest;
import com.calnelor.app.ojiasns.common.text.AppInitializer;
import com.calnelor.app.ojiasns.common.util.TimeFormatter;
import com.calnelor.app.ojiasns.common.widget.BadgeView2;
import com.calnelor.app.ojiasns.common.widget.PostReplyManagerDialog;
import com.calnelor.app.ojiasns.model.LongPair;
import com.calnelor.app.ojiasns.session.UserPreferences;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brilavia.android.base.ApiHost;
import com.brilavia.android.base.AppStore;
import com.brilavia.android.base.util.DensityUtil;
import com.brilavia.android.base.util.NetworkUtil;
import com.brilavia.android.base.utils.ui.DialogHelper;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 讨论帖
 */
public class PostCommentFragment extends PostBaseFragment {
    // 帖子
    Post post;
    /**
     * Copied from post.barId each time a page of comments arrives and passed to the reply request
     * in submitPost, so it stays 0 until the first load finishes unless it was restored from saved
     * state.
     */
    long barId;

    /**
     * Set to null in onDestroy(), so callbacks and events that arrive later see null and return early.
     * When post is non-null, row 0 is the post header, so comment i sits at adapter row i + 1.
     */
    ArrayList<Comment> comments = new ArrayList<>();

    /**
     * Decided once in initView: stays false on Wi-Fi, otherwise takes the stored "small_img"
     * preference; PostHeaderViewHolder picks the simpler PostImageAdapter when it is true.
     */
    boolean useSmallImage = false;

    @Override
    public void onDestroy() {
        super.onDestroy();
        mentionPrefix = null;
        // The null check covers a list that restoreState already left null when the saved bundle
        // held none.
        if (comments != null) {
            comments.clear();
        }
        comments = null;
    }

    @Override
    protected void initView() {
        super.initView();
        if (post != null) {
            // baseId drives every request (page load, draft, reply, like), so it is taken from the
            // post when one was given; otherwise the postId argument stays in place.
            baseId = post.id;
            if (post.user != null) {
                // The hint is the reply word plus the author's nick; loadData sets it again after
                // each page arrives.
                defaultHint = "回复" + post.user.nick;
                contentInput.setHint(defaultHint);
            }
        }
        // On Wi-Fi the preference is not read at all, so full-size images are used there.
        if (!NetworkUtil.isWifi()) {
            SharedPreferences sp = getActivity().getSharedPreferences("small_img", Context.MODE_PRIVATE);
            useSmallImage = sp.getBoolean("small_img", false);
        }

        // Runs only with a post, since it needs the post's bar id.
        if (post != null) {
            checkInList(post.barId);
        }
        addMentionWatcher();
    }

    @Override
    protected void loadData(final String timeline, final boolean clearData) {
        CallbackRequest request = new CallbackRequest(
                this, this, R.layout.layout_empty_post,
                ApiHost.getBaseUrl() + "/post/getMoreCommentList");
        // A refresh skips the cache so the first page is fetched fresh; paging requests keep
        // caching and also switch to the alternate listener.
        if (clearData) {
            request.setShouldCache(false);
        }

        request.setUseAltListener(clearData ? false : true);
        request.addParam("postId", Long.valueOf(baseId));
        // Page size is 20; timeline is the cursor from the previous page, and null or "0" means
        // the first page.
        request.addParam("count", Integer.valueOf(20));
        request.addParam("timeline", timeline);
        request.execute(new BaseJsonListener<ReplyCommentsModel>() {
            @Override
            public void onResult(int statusCode, ReplyCommentsModel obj) {
                // The fragment has already run onDestroy(), so nothing is updated.
                if (comments == null) {
                    return;
                }

                // A first-page result replaces the list, so a refresh does not duplicate comments;
                // any other cursor appends.
                if (timeline == null || timeline.equals("0")) {
                    comments.clear();
                }

                if (post != null) {
                    barId = post.barId;

                    if (post.user != null) {
                        defaultHint = "回复" + post.user.nick;
                        contentInput.setHint(defaultHint);
                    }
                }

                // Taken after any clear, so on a refresh oldSize is 0 and the no-new-comments
                // toast cannot show.
                int oldSize = comments.size();

                ArrayList<Comment> ulist = new ArrayList<>();
                ulist.clear();
                // Each server entry is flattened into a Comment; uid is copied into both uid and
                // id, and the publish time is stored as user.createTime, which bind later formats.
                if (obj.usercomments != null && !obj.usercomments.isEmpty()) {
                    for (int i = 0; i < obj.usercomments.size(); i++) {
                        Comment c = new Comment();
                        c.content = obj.usercomments.get(i).content;
                        c.user = new UserBase();
                        c.user.nick = obj.usercomments.get(i).nick;
                        c.user.uid = obj.usercomments.get(i).uid;
                        c.user.id = obj.usercomments.get(i).uid;
                        c.user.createTime = obj.usercomments.get(i).publishtime;
                        c.user.louzhu = obj.usercomments.get(i).louzhu;
                        c.user.head = obj.usercomments.get(i).head;
                        c.id = obj.usercomments.get(i).commentId;
                        ulist.add(c);
                    }

                }
                comments.addAll(ulist);

                int newSize = comments.size();
                // hasmore becomes 1 or 0 and is handed with the returned timeline to applyCursor,
                // which sets up the next page request.
                int more = obj.hasmore ? 1 : 0;
                applyCursor(obj.timeline, more);
                recyclerView.getAdapter().notifyDataSetChanged();

                // Example: 40 comments shown, the next page returns none, oldSize and newSize are
                // both 40, so the toast says no new comments.
                if (oldSize == newSize && oldSize != 0) {
                    DialogHelper.showToast("没有新的评论");
                }
            }
        });
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        return new CommentAdapter();
    }

    @Override
    protected void submitPost(String content, final Bundle bundle) {
        // Replies need the post, so without it nothing is saved or sent.
        if (post == null) {
            return;
        }

        // The draft is saved before sending, keyed by post and target user.
        saveDraft(baseId, targetUid, content);
        if (contentInput != null) {
            // The window token can be null when the input is detached; then only focus is cleared.
            IBinder binder = contentInput.getWindowToken();
            if (binder != null) {
                inputMethodManager.hideSoftInputFromWindow(binder
                        , 0);
            }
            contentInput.clearFocus();
        }
        PostSender.addReplyComment(getActivity(), barId, baseId, content, new
                BaseJsonListener<Comment>() {
                    @Override
                    public void onResult(int status, Comment comment) {
                        com.umeng.analytics.MobclickAgent.onEvent(AppStore.application, "2000_reply_in_reply");
                        DialogHelper.showToast("发送成功");
                        loadNextPage();
                        clearInput();
                    }
                });
    }

    /**
     * Removes the first comment whose id equals p.end and notifies the matching row; with a post
     * header the comment at index 2 is row 3.
     */
    public void onEventMainThread(LongPair p) {
        if (comments == null || comments.isEmpty()) {
            return;
        }

        for (int i = 0; i < comments.size(); i++) {
            Comment c = comments.get(i);
            if (c.id == p.end) {
                // Returning right after the removal keeps the loop from reading the shifted list.
                comments.remove(c);
                recyclerView.getAdapter().notifyItemRemoved((post == null ? 0 : 1) + i);
                return;
            }
        }
    }

    /**
     * When post is set, row 0 is the post header (type 1). Every other row is a comment (type 0)
     * read from comments at position - 1, or at position when there is no header.
     */
    class CommentAdapter extends RecyclerView.Adapter<RecyclerView
            .ViewHolder> {
        @Override
        public int getItemCount() {
            // A null list counts as zero, so the adapter still answers after onDestroy.
            return (comments == null ? 0 : comments.size()) + (post == null
                    ? 0 : 1);
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 && post != null ? 1 : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            // Example: with a post, row 0 binds the header and row 1 binds comments[0].
            if (getItemViewType(i) == 1) {
                PostHeaderViewHolder vh = (PostHeaderViewHolder) holder;
                if (post != null) {
                    vh.bindPost(post);
                }
            } else {
                ((CommentViewHolder) holder).bind(comments.get(post == null ? i : i - 1));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int
                type) {
            // Type 1 inflates the post-header layout, any other type the comment row layout.
            if (type == 1) {
                View itemView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_bar_post_comment_reply, viewGroup, false);
                return new PostHeaderViewHolder(itemView);
            } else {
                View itemView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_comment_reply, viewGroup, false);
                return new CommentViewHolder(itemView);
            }
        }
    }

    /**
     * Row for one comment showing nick, time, avatar, a louzhu marker and linkified content; a tap
     * opens the author's page and makes them the reply target, and a long press opens a manager
     * dialog.
     */
    class CommentViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {
        TextView contentView;
        TextView nickView;
        TextView timeView;
        ImageView headView;
        ImageView louzhuView;

        public CommentViewHolder(View itemView) {
            super(itemView);

            contentView = (TextView) itemView.findViewById(R.id.post_content);
            nickView = (TextView) itemView.findViewById(R.id.user_nick);
            timeView = (TextView) itemView.findViewById(R.id.post_time);
            headView = (ImageView) itemView.findViewById(R.id.user_head);
            louzhuView = (ImageView) itemView.findViewById(R.id.user_louzhu);

            nickView.setOnClickListener(this);
            headView.setOnClickListener(this);

            // Long press is wired only if inList is true when the row is created; rows built
            // earlier keep what they had.
            if (inList) {
                contentView.setLongClickable(true);
                contentView.setOnLongClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            // Resolves the row to its comment; a header or stale position gives null and the tap
            // is ignored.
            Comment comment = showKeyboardPanel(getAdapterPosition());
            if (comment == null) {
                return;
            }

            // An authorId of 0 opens the user page and logs the view; any other value opens the
            // author home page.
            if (v == headView || v == nickView) {
                UserBase userBase = comment.user;
                if (userBase == null) {
                    return;
                }
                if (userBase.authorId == 0) {
                    UserFragment.open(getActivity(), userBase.uid);
                    LogEntry.log("viewthreads", "userid=" + userBase.id);
                } else {
                    AuthorHomeFragment.start(getActivity(), userBase.uid);
                }
            }

            // Every tap on a comment, including the profile taps above, then sets this commenter
            // as the reply target with an "@nick" prefix.
            UserBase user = comment.user;
            if (user != null && post != null) {
                setReplyTarget(baseId, user, 0, null,
                        String.format("回复 @%s: ", user.nick));
            }
        }

        public void bind(Comment c) {
            if (c == null) {
                return;
            }

            if (c.user != null) {
                nickView.setText(c.user.nick);

                // createTime here holds the publish time that loadData copied in.
                timeView.setText(TimeFormatter.format2(c.user.createTime));

                ImageLoader.getInstance().displayImage(c.user.head, headView, OjiaApplication.portraitOptions);
                if (c.user.louzhu) {
                    louzhuView.setVisibility(View.VISIBLE);
                } else {
                    louzhuView.setVisibility(View.GONE);
                }
            }

            contentView.setVisibility(View.VISIBLE);
            // Null content shows as empty text; LinkMovementMethod makes any link spans tappable.
            String ct = c.content != null ? c.content : "";
            contentView.setText(ct);
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        @Override
        public boolean onLongClick(View v) {
            if (getActivity() == null) {
                return false;
            }

            Comment c = showKeyboardPanel(getAdapterPosition());

            if (c == null) {
                return false;
            }

            UserBase u = c.user;
            if (u != null) {
                // The dialog gets the commenter's id and the comment id; returning false leaves
                // the long press unconsumed.
                new PostReplyManagerDialog(getActivity(), u.id, 0, c.id).show();
            }
            return false;
        }
    }

    /**
     * Header row for the post: PostViewHolder binds the common fields, and this class adds a gift
     * line, a like button with a count badge and a comment button that focuses the input.
     */
    class PostHeaderViewHolder extends PostViewHolder {
        TextView addCoinView;
        TextView commentButton;
        TextView favourButton;
        BadgeView2 favourBadge;

        public PostHeaderViewHolder(View itemView) {
            super(itemView);

            addCoinView = (TextView) itemView.findViewById(R.id.post_add_coin);
            commentButton = (TextView) itemView.findViewById(R.id.comment);
            favourButton = (TextView) itemView.findViewById(R.id.favour);
            favourButton.setOnClickListener(this);
            favourBadge = new BadgeView2(PostCommentFragment.this.getContext());
            favourBadge.setTargetView(favourButton);
            commentButton.setOnClickListener(this);

            userHead.setOnClickListener(this);
            userNick.setOnClickListener(this);
        }

        @Override
        public void bindPost(final Post post) {
            super.bindPost(post);

            // The gift line is hidden by default and shown only when oPoint is positive and a
            // giver exists; oPoint is divided by 100, so 500 shows 5.
            if (addCoinView != null) {
                addCoinView.setVisibility(View.GONE);
                if (post.oPoint > 0) {
                    UserBase user = post.giveUser;
                    if (user != null) {
                        addCoinView.setVisibility(View.VISIBLE);

                        addCoinView.setText(String.format("%s赠送%d偶币",
                                user.nick, post.oPoint / 100));
                    }
                }
            }

            // The like button is disabled when the post is already liked, so a second like cannot
            // be sent from here.
            favourBadge.setBadgeCount(post.supportCount);
            if (post.support) {
                favourButton.setEnabled(false);
            } else {
                favourButton.setEnabled(true);
            }

            // Link detection and text styling are reapplied to the content on every bind.
            UrlLinkifier.linkify(postContent);
            AppInitializer.apply(postContent);
        }

        @Override
        public Post getPost(int position) {
            return post;
        }

        @Override
        protected void bindTime(Post post) {
            postTime.setText(TimeFormatter.format2(post.createTime));
        }

        @Override
        public Activity getActivity() {
            return PostCommentFragment.this.getActivity();
        }

        @Override
        public PostImageBaseAdapter createImageAdapter(final Post post) {
            // Small images use PostImageAdapter; otherwise the grid is given a margin of two 12dp
            // paddings plus 40dp, 64dp in total.
            return useSmallImage ? new PostImageAdapter(getActivity(), post)
                    : new PicGridAdapter(getActivity(), post, post != null ? post.bigPicSizeArray : null) {
                @Override
                public int getMargin() {
                    return DensityUtil.dpToPx(12)
                            * 2 + DensityUtil.dpToPx(40);
                }
            };
        }

        @Override
        public void onClick(View v) {
            if (v == commentButton) {
                // The comment button focuses the input and forces the soft keyboard open.
                contentInput.requestFocus();
                inputMethodManager.showSoftInput(contentInput, InputMethodManager.SHOW_FORCED);
            }
            if (v == favourButton) {
                // Liking needs a stored user id; without one the login screen opens and no request
                // is sent.
                UserPreferences preferences = new UserPreferences(PostCommentFragment.this.getContext());
                if (!preferences.id().exists()) {
                    Intent intent = new Intent(getActivity(), LoginActivity_.class);
                    PostCommentFragment.this.startActivity(intent);
                    return;
                }

                PostSender.supportPost(baseId, new BaseJsonListener<Serializable>() {
                    @Override
                    public void onResult(int status, Serializable obj) {
                        DialogHelper.showToast("点赞成功");

                        // On success the button is disabled and the count is raised locally rather
                        // than reloaded; notifyDataSetChanged rebinds the header from the same
                        // updated post.
                        favourButton.setEnabled(false);

                        PostCommentFragment.this.post.supportCount++;
                        favourBadge.setBadgeCount(PostCommentFragment.this.post.supportCount);
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                });
            }

            // Same profile routing as in CommentViewHolder, but for the post's author.
            if (v == userHead || v == userNick) {
                UserBase userBase = PostCommentFragment.this.post.user;
                if (userBase == null) {
                    return;
                }
                if (userBase.authorId == 0) {
                    UserFragment.open(getActivity(), userBase.uid);
                    LogEntry.log("viewthreads", "userid=" + userBase.id);
                } else {
                    AuthorHomeFragment.start(getActivity(), userBase.uid);
                }
            }
        }
    }

    /**
     * Maps adapter row i to comments[i - 1], or comments[i] when there is no post header. Any
     * exception, such as an out-of-range row or a null
     * list, is printed and yields null.
     */
    private Comment showKeyboardPanel(int i) {
        Comment comment = null;
        try {
            comment = comments.get(post == null ? i : i - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return comment;
    }
}

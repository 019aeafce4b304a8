/*
 * Lists favorited posts in a pull-to-refresh RecyclerView, ten per request, and lets a long press
 * cancel a favorite. loadPage fills two parallel lists, posts and users, which the adapter reads
 * by position. A refresh replaces them and a later page appends to them. Binding the footer row is
 * what requests the next page: loadingMore keeps one such request pending, and page holds the
 * paging state from the last response. The view fields must be assigned before initViews runs,
 * since it wires them up and starts the first load at once.
 */
package com.calnelor.app.ojiasns.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calnelor.app.ojiasns.OjiaApplication;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.bar.PostDetailActivity;
import com.calnelor.app.ojiasns.bar.base.PostImageBaseAdapter;
import com.calnelor.app.ojiasns.bar.model.CollectModel;
import com.calnelor.app.ojiasns.bar.model.Post;
import com.calnelor.app.ojiasns.bar.model.UserBase;
import com.calnelor.app.ojiasns.base.activity.BaseToolBarActivity;
import com.calnelor.app.ojiasns.common.AudioPlayer;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.event.LinearSpacingDecoration;
import com.calnelor.app.ojiasns.common.request.ApiRequest;
import com.calnelor.app.ojiasns.common.util.TimeFormatter;
import com.calnelor.app.ojiasns.common.widget.RefreshPtrFrameLayout;
import com.calnelor.app.ojiasns.model2.Page;
import com.calnelor.app.ojiasns.model2.StateModel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brilavia.android.base.ApiHost;
import com.brilavia.android.base.ui.LinearListView;
import com.brilavia.android.base.util.DensityUtil;
import com.brilavia.android.base.utils.Logger;
import com.brilavia.android.base.util.StatusBarUtil;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;

/**
 * 我收藏的帖子
 */
public class CollectActivity extends BaseToolBarActivity {

    /**
     * Launches the CollectActivity_ subclass rather than this class, because that subclass assigns
     * the view fields and calls initViews once the layout is set.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, CollectActivity_.class));
    }

    /**
     * Assigned from the layout before initViews runs; emptyView may be null, and every use checks
     * for that.
     */
    RefreshPtrFrameLayout refreshLayout;
    RecyclerView recyclerView;
    View emptyView;
    private PostAdapter adapter;
    /**
     * Paging state from the most recent response of either kind, read by the footer to pick the
     * next page number. It is null only before the first response, when posts is empty and so no
     * footer row exists.
     */
    private Page page;
    /**
     * True while a next-page request started by the footer is pending, so rebinding the footer
     * does not send a second one; only onFinish of a non-refresh load clears it.
     */
    private boolean loadingMore;
    /**
     * A PostViewHolder constructed while this is true skips attaching its click listeners.
     */
    private boolean binding;//true表示正处于binding中
    /**
     * Parallel to users: index i of each list comes from the same response entry, and every add
     * and remove touches both lists at the same index.
     */
    private ArrayList<Post> posts = new ArrayList<>();
    private ArrayList<UserBase> users = new ArrayList<>();

    /**
     * Sets up an 8 dp-spaced vertical list and a pull handler that reloads page 0 in refresh mode.
     * autoRefresh then starts that refresh, so the first page loads without the user pulling.
     */
    void initViews() {
        adapter = new PostAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new LinearSpacingDecoration(StatusBarUtil.dp2px(this, 8.0F)));
        recyclerView.setAdapter(adapter);
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadPage(0, true);
            }
        });
        refreshLayout.autoRefresh();
    }

    /**
     * Requests page p of the favorites, 10 per request. With pullToRefresh true the lists are
     * replaced, otherwise the new entries are appended; either way the response's page becomes the
     * current paging state.
     */
    public void loadPage(final int p, final boolean pullToRefresh) {
        ApiRequest request = new ApiRequest(ApiHost.getBaseUrl() + "/myData/favorites");
        request.addParam("count", 10);
        request.addParam("p", p);
        request.execute(new BaseJsonListener<CollectModel>() {

            @Override
            public void onResult(int statusCode, CollectModel model) {
                Logger.debug("dev:collections" + (model == null ? null : model.posts));
                // A null model or null post list changes nothing here; the refresh indicator and
                // empty view are left to onFinish.
                if (model != null && model.posts != null) {
                    Log.i("devlog", "posts size: " + model.posts.size());
                    if (pullToRefresh) {
                        posts.clear();
                        users.clear();
                        for (int i = 0; i < model.posts.size(); i++) {
                            posts.add(model.posts.get(i).post);
                            users.add(model.posts.get(i).user);
                        }
                        page = model.page;
                    } else {
                        page = model.page;
                        // New entries are gathered and then appended, so existing rows keep their
                        // positions. For example, 10 shown posts plus 10 new ones become 20, and
                        // the footer moves to position 20.
                        ArrayList<Post> posts1 = new ArrayList<>();
                        ArrayList<UserBase> users1 = new ArrayList<>();
                        for (int i = 0; i < model.posts.size(); i++) {
                            posts1.add(model.posts.get(i).post);
                            users1.add(model.posts.get(i).user);

                        }
                        posts.addAll(posts1);
                        users.addAll(users1);
                    }
                    // A full refresh also rebinds the footer, which then re-checks whether more
                    // pages remain.
                    adapter.notifyDataSetChanged();
                    refreshLayout.refreshComplete();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Only load-more requests set loadingMore, so only they clear it; a refresh
                // finishing does not release a pending load-more.
                if (!pullToRefresh) {
                    loadingMore = false;
                }
                refreshLayout.refreshComplete();
                // The item count is 0 exactly when posts is empty, because the footer is omitted
                // then, so the empty view shows only when there is nothing to list.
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


    /**
     * Shows one row per post, plus a trailing footer row of view type 1 that holds a spinner or a
     * no-more message.
     */
    class PostAdapter extends RecyclerView.Adapter<PostViewHolder> {

        @Override
        public PostViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return inflateHolder(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(PostViewHolder postViewHolder, int i) {
            bindItem(postViewHolder, i);
        }


        /**
         * View type 0 inflates the post row and any other type inflates the load-more row. Both
         * use PostViewHolder, so lookups of the other layout's views leave those fields null.
         */
        public PostViewHolder inflateHolder(ViewGroup parent, int viewType) {
            View view;
            if (viewType == 0) {
                view = getLayoutInflater().inflate(R.layout.item_bar_post, parent, false);
            } else {
                view = getLayoutInflater().inflate(R.layout.item_load_more, parent, false);
            }
            return new PostViewHolder(view);
        }

        /**
         * Rows of type 0 are filled from posts and users at the same index. The footer branch
         * chooses between the spinner and the no-more text, and may request the next page.
         */
        public void bindItem(PostViewHolder item, int position) {
            binding = true;
            if (getItemViewType(position) == 0) {
                Post post = posts.get(position);
                UserBase user = users.get(position);
                ImageLoader.getInstance().displayImage(user.head, item.userHead, OjiaApplication.portraitOptions);
                item.userNick.setText(user.nick);
                item.postTime.setText(TimeFormatter.format2(post.lastReplyTime));
                // Title and content are first set from the raw fields; bindTitleContent then
                // overrides their text, visibility and line limits with the formatted versions.
                item.postTitle.setVisibility(View.VISIBLE);
                item.postTitle.setText(post.title);
                item.postContent.setVisibility(View.VISIBLE);
                item.postContent.setText(post.content);
                item.postSupport.setText("" + post.supportCount);
                item.postReply.setText("" + post.commentCount);

                bindTitleContent(item, post);
                bindAudio(item, post);
                bindImages(item, post);
            } else {
                // Binding the footer is the load-more trigger. For example, nextPageNo 2 with
                // totalPage 3 shows the spinner and requests page 2 unless a request is already
                // pending, while nextPageNo 3 shows the no-more text and requests nothing.
                int nextPageNo = page.nextPage();
                if (nextPageNo < page.totalPage) {
                    item.loadingProgress.setVisibility(View.VISIBLE);
                    item.noMoreText.setVisibility(View.INVISIBLE);
                    if (!loadingMore) {
                        loadingMore = true;
                        loadPage(nextPageNo, false);
                    }
                } else {
                    item.loadingProgress.setVisibility(View.INVISIBLE);
                    item.noMoreText.setVisibility(View.VISIBLE);
                }
            }
            binding = false;
        }

        /**
         * Shows the pictures three across when the post has any and images are enabled app-wide.
         * Otherwise the image list is emptied and hidden, so a recycled row does not keep another
         * post's pictures.
         */
        protected void bindImages(PostViewHolder item, final Post post) {
            if (post.pics == null || post.pics.isEmpty()) {
                item.postImages.setAdapter(null);
                item.postImages.setVisibility(View.GONE);
            } else {
                if (OjiaApplication.imageEnabled) {
                    PostImageBaseAdapter adapter = new PostImageBaseAdapter(getActivity(), post) {
                        @Override
                        public void initSize() {
                            // The cell is a third of the shorter screen side, less a 50 dp inset,
                            // two 12 dp margins and two 10 dp gaps. For example, at 3 px per dp
                            // with a 1080 px short side, (930 - 72 - 60) / 3 = 266 px.
                            int wp = Math.min(DensityUtil.screenWidth, DensityUtil.screenHeight) - DensityUtil.dp2px(50.0F);
                            int ms = DensityUtil.dp2px(10.0F);
                            itemSize = (wp - DensityUtil.dp2px(12.0F) * 2 - ms * 2) / 3;
                        }

                        @Override
                        public int getCount() {
                            return post.pics.size();
                        }
                    };
                    item.postImages.setAdapter(adapter);
                    item.postImages.setOnItemClickListener(adapter);
                    item.postImages.setVisibility(View.VISIBLE);
                } else {
                    item.postImages.setAdapter(null);
                    item.postImages.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Hides the view for posts without audio. Otherwise it clears the recycled view's tag and
         * animation, then restarts the animation only if this post's path is the one now playing.
         */
        private void bindAudio(PostViewHolder item, Post post) {
            if (TextUtils.isEmpty(post.audio)) {
                item.postAudio.setVisibility(View.GONE);
            } else {
                item.postAudio.setVisibility(View.VISIBLE);
                item.postAudio.setTag(null);
                AudioPlayer.stopAnimation(item.postAudio);
                if (AudioPlayer.isPlayingPath(post.audio)) {
                    item.postAudio.setTag(post.audio);
                    AudioPlayer.startAnimation(item.postAudio);
                }

                // audioTime is in milliseconds and is rounded to whole seconds. For example,
                // 125400 gives 125 and shows 2′5″, while 45600 gives 46 and shows 46″.
                int time = Math.round((float) post.audioTime / 1000);
                if (time >= 60) {
                    item.postAudio.setText(String.format("%d′%d″", time / 60, time % 60));
                } else {
                    item.postAudio.setText(String.format("%d″", time));
                }
            }
        }

        /**
         * Chooses among four layouts. With both present, a one-line title sits above the content.
         * With only one present, it goes in the title view with up to three lines and the content
         * view is hidden. With neither, both views are hidden.
         */
        private void bindTitleContent(PostViewHolder item, Post post) {
            SpannableStringBuilder title = post.title();
            SpannableStringBuilder content = post.content(1);
            if (title != null && content != null) {
                item.postTitle.setVisibility(View.VISIBLE);
                item.postTitle.setText(title);
                item.postTitle.setMaxLines(1);
                item.postContent.setVisibility(View.VISIBLE);
                item.postContent.setText(content);
            } else if (title != null) {
                item.postTitle.setVisibility(View.VISIBLE);
                item.postTitle.setText(title);
                item.postTitle.setMaxLines(3);
                item.postContent.setVisibility(View.GONE);
            } else if (content != null) {
                item.postTitle.setVisibility(View.VISIBLE);
                item.postTitle.setText(content);
                item.postTitle.setMaxLines(3);
                item.postContent.setVisibility(View.GONE);
            } else {
                item.postTitle.setVisibility(View.GONE);
                item.postContent.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemViewType(int position) {
            return position == posts.size() ? 1 : 0;
        }

        /**
         * The footer is added only when there are posts; e.g. 10 posts give 11 items with the
         * footer at position 10. An empty list shows no footer and never reaches the load-more
         * branch.
         */
        @Override
        public int getItemCount() {
            return posts.size() == 0 ? 0 : posts.size() + 1;
        }
    }

    /**
     * Holds the views of either row layout. Listeners are attached to every row, the footer
     * included, unless the holder is created while binding is true.
     */
    class PostViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private ImageView userHead;
        private TextView userNick;
        private TextView postTime;
        private TextView postSupport;
        private TextView postReply;
        private TextView postTitle;
        private TextView postContent;
        private TextView postAudio;
        private LinearListView postImages;

        private ImageView authorIn;
        private ProgressBar loadingProgress;
        private TextView noMoreText;

        public PostViewHolder(View itemView) {
            super(itemView);
            userHead = (ImageView) itemView.findViewById(R.id.user_head);
            userNick = (TextView) itemView.findViewById(R.id.user_nick);
            postTime = (TextView) itemView.findViewById(R.id.post_time);
            postSupport = (TextView) itemView.findViewById(R.id.post_support);
            postReply = (TextView) itemView.findViewById(R.id.post_reply);
            postTitle = (TextView) itemView.findViewById(R.id.post_title);
            postContent = (TextView) itemView.findViewById(R.id.post_content);
            postAudio = (TextView) itemView.findViewById(R.id.post_audio);
            postImages = (LinearListView) itemView.findViewById(R.id.post_images);
            authorIn = (ImageView) itemView.findViewById(R.id.author_in);
            loadingProgress = (ProgressBar) itemView.findViewById(R.id.progressBar);
            noMoreText = (TextView) itemView.findViewById(R.id.no_more_tv);
            if (!binding) {
                itemView.setOnClickListener(this);
                itemView.setOnLongClickListener(this);
            }
        }

        // 进入贴子详情
        @Override
        public void onClick(View v) {
            // A click on the footer, or on a row with no adapter position, makes posts.get throw;
            // the exception is printed and nothing opens.
            try {
                PostDetailActivity.start(getActivity(), v, posts.get(getAdapterPosition()).id);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public boolean onLongClick(View v) {
            try {
                // The dialog keeps the post id and the layout position it has at the moment of the
                // long press, for the later removal.
                DeleteDialog deleteDialog = new DeleteDialog(getActivity(), posts.get(getLayoutPosition()).id, getLayoutPosition());
                deleteDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    }

    /**
     * Confirms cancelling one favorite, where position indexes both posts and users. Touching
     * outside the dialog dismisses it.
     */
    public class DeleteDialog extends Dialog {
        private long postId;
        private int position;

        public DeleteDialog(Context context, long postId, int position) {
            super(context, R.style.BaseDialog);
            this.postId = postId;
            this.position = position;
            this.setCanceledOnTouchOutside(true);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Window dialogWindow = this.getWindow();
            WindowManager m = dialogWindow.getWindowManager();
            Display d = m.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            d.getMetrics(metrics);
            WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
            dialogWindow.setAttributes(p);
            setContentView(R.layout.layout_collect_delete_dialog);
            // A tap anywhere on the layout root sends the request; the dialog stays open until the
            // server replies with status 0.
            findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deletePost();
                }
            });
        }

        /**
         * Sends postId to the cancel endpoint; only status code 0 changes the lists.
         */
        private void deletePost() {
            ApiRequest request = new ApiRequest(ApiHost.getBaseUrl() + "/postFavorite/cancle.do");
            request.addParam("postId", postId);
            request.execute(new BaseJsonListener<StateModel>() {
                @Override
                public void onResult(int statusCode, StateModel model) {
                    if (statusCode == 0) {
                        posts.remove(position);
                        users.remove(position);
                        // Removing the last post makes the item count 0, so a full refresh drops
                        // the footer too and the empty view is shown; otherwise only the removed
                        // row animates out.
                        if (posts.size() == 0) {
                            adapter.notifyDataSetChanged();
                            if (emptyView != null) {
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            adapter.notifyItemRemoved(position);
                        }
                        dismiss();
                    }
                }
            });
        }
    }

}

/*
 * Shows one bar's page as a RecyclerView: position 0 is a head row with bar info, sign-in and
 * follow buttons, position 1 is a header with a sort control and content-type tabs that show up to
 * three books, and every later position is a post. Loading takes two steps: loadBarInfo fetches
 * the bar info into postBar, and its onFinish then calls loadPostList with a sort type read from
 * the "bar_sort" preferences, whose response fills posts and refreshes the adapter. EventBus
 * events trigger reloads or redraws, so the fragment registers in onCreate and unregisters in
 * onDestroy, where posts is also set to null. Audio playback is released on pause, hide and stop.
 */
package com.calnelor.app.ojiasns.bar.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.account.PostSender;
import com.calnelor.app.ojiasns.activity.LoginActivity_;
import com.calnelor.app.ojiasns.model.CountValue;
import com.calnelor.app.ojiasns.model.OptionFlag;
import com.calnelor.app.ojiasns.model.StatusFlag;
import com.calnelor.app.ojiasns.model.TextValue;
import com.calnelor.app.ojiasns.bar.BarActivity;
import com.calnelor.app.ojiasns.bar.BarMoreActivity;
import com.calnelor.app.ojiasns.bar.BookDetailActivity;
import com.calnelor.app.ojiasns.bar.PostActivity_;
import com.calnelor.app.ojiasns.bar.PostDetailActivity;
import com.calnelor.app.ojiasns.bar.base.TieZiViewHolder;
import com.calnelor.app.ojiasns.bar.model.BarBooks;
import com.calnelor.app.ojiasns.bar.view.PostActionDialog;
import com.calnelor.app.ojiasns.base.fragment.BaseTimelineFragment;
import com.calnelor.app.ojiasns.common.AudioPlayer;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.request.ApiRequest;
import com.calnelor.app.ojiasns.common.request.CallbackRequest;
import com.calnelor.app.ojiasns.common.widget.MyCheckedTextView;
import com.calnelor.app.ojiasns.dao.model.BookReadProgress;
import com.calnelor.app.ojiasns.news.bean.BarBookV3;
import com.calnelor.app.ojiasns.news.bean.BarContentType;
import com.calnelor.app.ojiasns.news.bean.BarV3;
import com.calnelor.app.ojiasns.news.bean.BookV3;
import com.calnelor.app.ojiasns.news.bean.PostBar;
import com.calnelor.app.ojiasns.news.bean.PostV3;
import com.calnelor.app.ojiasns.news.bean.PostsV3;
import com.calnelor.app.ojiasns.news.bean.TieZiV3;
import com.calnelor.app.ojiasns.news.event.BooleanHolder;
import com.calnelor.app.ojiasns.news.event.CountHolder;
import com.calnelor.app.ojiasns.news.event.PostBarFlagHolder;
import com.calnelor.app.ojiasns.news.head.image.HeadImageLoader;
import com.calnelor.app.ojiasns.news.head.sug.ImageActivity;
import com.calnelor.app.ojiasns.news.util.IconBgResolver;
import com.calnelor.app.ojiasns.news.util.ListUtils;
import com.calnelor.app.ojiasns.news.util.TextViewHelper;
import com.calnelor.app.ojiasns.session.UserPreferences;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.brilavia.android.base.ApiHost;
import com.brilavia.android.base.utils.Logger;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BarFragment extends BaseTimelineFragment {

    /**
     * Sent as the barId parameter of the bar info request, the post list request, the post editor
     * intent, sign-in and follow.
     */
    long barId;

    /**
     * Latest bar info from getBarMainInfo. It stays null until the first non-null response, and
     * until then bindHead draws nothing and the sort header hides its tab area. A later null
     * response keeps the previous value.
     */
    private PostBar postBar;

    /**
     * Post rows shown after the two header rows: adapter position p shows posts[p - 2].
     * loadPostList creates a new list if a response arrives after onDestroy has nulled it.
     */
    ArrayList<TieZiV3> posts = new ArrayList<>();
    private String barName;

    boolean initialized = false;
    /**
     * When true, onResume clears it and re-binds the head row if that row is laid out.
     */
    boolean needsRefresh = false;
    boolean pendingScroll = false;

    RuntimeExceptionDao<BookReadProgress, Long> readProgressDao;

    /**
     * Nothing loads on start. The first load comes from initView or from setUserVisibleHint(true) once views exist.
     */
    @Override
    protected boolean shouldLoadOnStart() {
        return false;
    }

    BarBooks barBooks;

    int sortType;

    @Override
    protected void initView() {
        final DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        // Set before the load below so that later setUserVisibleHint(true) calls know the views are ready.
        initialized = true;
        if (getUserVisibleHint()) {
            loadData(null, true);
        }
        refreshLayout.disableWhenHorizontalMove(true);
        barName = getArguments().getString("barName");
    }

    int loadCount;

    /**
     * Reloads on becoming visible only after initView has run, and only when data is missing.
     * posts is null after onDestroy().
     */
    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (initialized && visible) {
            if (barBooks == null || posts == null) {
                loadData(null, true);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with the unregister in onDestroy(). All onEvent* handlers below depend on this
        // registration.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needsRefresh) {
            needsRefresh = false;

            // Only adapter position 0 can hold the head. findViewHolderForAdapterPosition returns
            // null when that row is not laid out, and then nothing is re-bound.
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(0);
            if (holder != null && holder instanceof BarHeadHolder) {
                ((BarHeadHolder) holder).bindHead();
            }

        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Audio is also released in onHide and onStop, so playback stops on any of these paths.
        AudioPlayer.release();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);

        if (barBooks != null) {
            barBooks = null;
        }
        // Clearing and then nulling posts makes getItemCount report only the two header rows and
        // makes getPost return null.
        if (posts != null) {
            posts.clear();
        }
        posts = null;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked, so any RESULT_OK, including the return from the post
        // editor started with code 1 in onNewPostClick, goes to onRetryClick(null).
        if (resultCode == Activity.RESULT_OK) {
            onRetryClick(null);
        }
    }

    /**
     * Opens the post editor for this bar, expecting a result, when a user id is stored. Otherwise
     * it opens login without expecting a result, so onActivityResult does not react after logging
     * in.
     */
    void onNewPostClick(View v) {
        if (new UserPreferences(getContext()).id().exists()) {
            Intent intent = new Intent(getActivity(), PostActivity_.class);
            intent.putExtra("barId", barId);
            startActivityForResult(intent, 1);
        } else {
            Intent intent = new Intent(getActivity(), LoginActivity_.class);
            startActivity(intent);
        }

    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        return new BarAdapter();
    }


    /**
     * Offset from adapter position to posts index used by getPost. It starts at 0 and is set to 2
     * by the first post list response, which matches the adapter's two fixed header rows.
     */
    int headerCount2 = 0;


    @Override
    protected void loadData(String timeline, boolean refresh) {

        if (getActivity() != null) {
            // A null or "0" timeline means a fresh first page, so the list jumps to the top first.
            // Any other timeline is passed through unchanged as the paging cursor. Nothing loads
            // once the fragment is detached.
            if (timeline == null || timeline.equals("0")) {
                if (recyclerView != null) {
                    recyclerView.scrollToPosition(0);
                }
            }
            loadBarInfo(refresh, timeline, true);
        }
    }

    private void loadBarInfo(final boolean refresh, final String timeline, boolean showDialog) {
        CallbackRequest request = new CallbackRequest(this, this, ApiHost.getBaseUrl() + "/bar/getBarMainInfo");
        request.enableDialogWithTheme(getActivity(), R.string.dialog_wait);
        // The wait dialog shows only when refresh and showDialog are both true. The event-driven
        // reloads pass showDialog false, so they load without it.
        request.enableDialog(getActivity(), refresh && showDialog);
        request.setUseAltListener(!refresh);
        request.addParam("barId", barId);

        request.execute(new BaseJsonListener<PostBar>() {
            @Override
            public void onResult(int status, PostBar result) {
                // The response is dropped when the fragment is detached. A null result leaves the
                // previous postBar and the activity's bar info untouched.
                BarActivity barActivity = (BarActivity) getActivity();
                if (barActivity != null) {
                    if (result != null) {
                        postBar = result;
                        barActivity.setBarInfo(postBar.bar.authorId, postBar.bar.penName);
                        // The true flag marks this post as a data update.
                        // onEventMainThread(PostBarFlagHolder) reloads only on false, so this post
                        // does not start another load.
                        EventBus.getDefault().post(new PostBarFlagHolder(postBar, true));
                    }
                }
            }

            // Runs after the bar request whether or not it returned data, so the post list still
            // loads when the bar info fails.
            @Override
            public void onFinish() {
                super.onFinish();

                if (getActivity() != null) {
                    SharedPreferences sp = getActivity().getSharedPreferences("bar_sort", 0);
                    boolean flag = sp.getBoolean("bar_sort", false);
                    // A stored true selects sort 1 with sortReverse false. A missing or false
                    // value selects sort 2 with sortReverse true. The sort header later shows
                    // sortReverse as its icon.
                    if (flag) {
                        loadPostList(refresh, timeline, 1);
                        sortReverse = false;
                    } else {
                        loadPostList(refresh, timeline, 2);
                        sortReverse = true;
                    }
                }

            }
        });
    }

    private void loadPostList(final boolean refresh, final String timeline, int sortType) {
        ApiRequest request = new ApiRequest(ApiHost.getBaseUrl() + "/post/getBarPostList");
        request.addParam("barId", barId);
        request.addParam("timeline", timeline);

        Logger.debug(BarFragment.class.getSimpleName(), "timeline----before=" + timeline + "--->barId=" +barId);
        // The field this.sortType decides the branch, not the parameter. While the field is 0 the
        // request sends type 3 and the argument (1 or 2 from loadBarInfo) is not sent. Any other
        // field value sends the argument.
        if (this.sortType == 0) {
            request.addParam("type", 3);
        } else {
            request.addParam("type", sortType);
        }
        request.execute(new BaseJsonListener<PostsV3>() {
            @Override
            public void onResult(int status, PostsV3 result) {
                if(getActivity() != null) {
                    // posts may have been nulled in onDestroy() while a request was in flight.
                    if (posts == null) {
                        posts = new ArrayList<>();
                    }
                    // A refresh replaces the list. Otherwise the new page is appended after the
                    // earlier ones by addAll below.
                    if (refresh) {
                        posts.clear();
                    }
                    headerCount2 = 2;
                    // hasmore becomes 1 or 0 for applyCursor, together with the response's
                    // timeline.
                    applyCursor(result.timeline, result.hasmore ? 1 : 0);
                    Logger.info(BarFragment.class.getSimpleName(), "timeline----after=" + result.timeline + "----hasMore=" + result.hasmore);
                    posts.addAll(result.list);
                    recyclerView.getAdapter().notifyDataSetChanged();
                    // Also posted after every page with flag true, which this fragment's own
                    // PostBarFlagHolder handler ignores.
                    EventBus.getDefault().post(new PostBarFlagHolder(postBar, true));
                }
            }
        });
    }

    /**
     * Two fixed rows always come before the posts: view type 1 at position 0 for the head, type 2
     * at position 1 for the sort and banner header, and type 0 for each post. With 5 posts,
     * getItemCount is 7 and position 4 shows posts[2].
     */
    class BarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            // Even with posts null after onDestroy, the two header rows are still counted.
            return (posts == null ? 0 : posts.size()) + 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 1;
            } else if (position == 1) {
                return 2;
            }
            return 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int type = getItemViewType(position);
            if (type == 1) {
                BarHeadHolder headHolder = (BarHeadHolder) holder;
                headHolder.bindHead();
            } else if (type == 2) {
                SortHeaderHolder sortHeaderHolder = (SortHeaderHolder) holder;
                sortHeaderHolder.bindSortHeader();
            } else {
                PostViewHolder vh = (PostViewHolder) holder;
                // The second argument is the index into posts, not the adapter position. The
                // support click uses it to update the list in place.
                vh.bind(getPost(position), position - 2);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder vh;
            if (viewType == 1) {
                View headView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bar_head_new, parent, false);
                vh = new BarHeadHolder(headView);
            } else if (viewType == 2) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bar_banner, parent, false);
                vh = new SortHeaderHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bar_post, parent, false);
                vh = new PostViewHolder(view);
                ((PostViewHolder) vh).setRichText(true);
            }

            return vh;
        }
    }

    /**
     * Returns null instead of throwing when posts is null or the index is out of range, and bind
     * skips a null post. Example: position 2 with headerCount2 = 2 reads posts[0].
     */
    private TieZiV3 getPost(int position) {
        TieZiV3 post = null;
        if (posts != null) {
            try {
                post = posts.get(position - headerCount2);
            } catch (Exception ignored) {
            }
        }
        return post;
    }

    public void onEventMainThread(PostBarFlagHolder event) {
        // Only a false flag, as posted after a successful follow, reloads the bar. The true-flag
        // posts from this fragment's own loads are ignored.
        if (!event.flag) {
            loadBarInfo(true, null, false);
        }
    }

    public void onEventMainThread(CountHolder event) {
        SharedPreferences sp = getActivity().getSharedPreferences("bar_sort", 0);
        SharedPreferences.Editor edit = sp.edit();
        // An event id of 1 selects sort 1 (stored true, sortReverse false); any other id selects
        // sort 2. The value is committed synchronously before the reload, so loadBarInfo's
        // onFinish reads the new choice.
        if (event.id == 1) {
            sortReverse = false;
            edit.putBoolean("bar_sort", true);
        } else {
            sortReverse = true;
            edit.putBoolean("bar_sort", false);
        }
        edit.commit();
        // The BooleanHolder carries true for sort 1 and false for sort 2.
        EventBus.getDefault().post(new BooleanHolder(!sortReverse));

        loadBarInfo(true, null, false);

    }


    /**
     * Binds one post row: it reuses the base holder's item binding and adds comment and support
     * counts, a support button, and an image grid that opens the full-size viewer.
     */
    class PostViewHolder extends TieZiViewHolder {

        private TieZiV3 post;

        public PostViewHolder(View itemView) {
            super(itemView);
            // imageAdapter is a field initializer, which Java runs after super() returns and
            // before this line, so it is already set here.
            imageGrid.setAdapter(imageAdapter);
            replyText = (TextView) itemView.findViewById(R.id.post_reply);
            supportText = (TextView) itemView.findViewById(R.id.post_support);
            // The unsupported look is captured once from the layout so a recycled row that last
            // showed a supported post can be restored.
            supportDrawables = supportText.getCompoundDrawables();
            supportColor = supportText.getCurrentTextColor();
            authorIcon = (ImageView) itemView.findViewById(R.id.author_in);
            hongbaoIcon = (ImageView) itemView.findViewById(R.id.hongbao_in);
            itemView.setOnClickListener(this);
            supportText.setOnClickListener(this);
        }

        /**
         * The index goes straight into posts, without the header offset.
         */
        @Override
        public TieZiV3 getTieZi(int index) {
            return posts.get(index);
        }

        TextView replyText;
        TextView supportText;
        ImageView authorIcon;
        ImageView hongbaoIcon;
        Drawable[] supportDrawables;
        int supportColor;
        /**
         * Rows are recycled, so both support branches set the icon, color and enabled state.
         * Leaving one out would carry over the look of the previously bound post.
         */
        public void bind(final TieZiV3 post, final int position) {
            if (post != null) {
                this.post = post;
                bindItem(post);

                if (replyText != null) {
                    replyText.setText(String.valueOf(post.postArr.post.commentCount));
                }

                if (supportText != null) {
                    supportText.setText(String.valueOf(post.postArr.post.supportCount));
                    // A supported post shows the pressed icon and disables the button, so support
                    // cannot be sent again from this row.
                    if (post.ispoint) {
                        Drawable drawable = getResources().getDrawable(R.drawable.approve_press);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        supportText.setCompoundDrawables(drawable, null, null, null);
                        supportText.setTextColor(getResources().getColor(R.color.color_text_new));
                        supportText.setEnabled(false);
                    } else {
                        supportText.setCompoundDrawables(supportDrawables[0], supportDrawables[1], supportDrawables[2], supportDrawables[3]);
                        supportText.setTextColor(supportColor);
                        supportText.setEnabled(true);
                        // For unsupported posts this listener replaces the holder itself as
                        // supportText's click handler.
                        supportText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Reads this.post at click time, so the request goes to the post
                                // bound when the tap happens.
                                PostSender.supportPost(PostViewHolder.this.post.postArr.post.id, new BaseJsonListener<Serializable>() {
                                    @Override
                                    public void onResult(int status, Serializable result) {
                                        if (status == 0) {
                                            // On status 0 the local data is changed in place
                                            // instead of refetched. position is the posts index
                                            // from bind time; for example, adapter position 5
                                            // gives posts[3].
                                            posts.get(position).ispoint = true;
                                            posts.get(position).postArr.post.supportCount += 1;
                                            recyclerView.getAdapter().notifyDataSetChanged();
                                        }
                                    }
                                });
                            }
                        });
                    }
                }
            }
        }


        @Override
        public void handleClick(View v, PostV3 post) {
            super.handleClick(v, post);
            // After the base handling, a tap on the content view opens the post detail, with that
            // view passed to start.
            if (v == contentView) {
                PostDetailActivity.start(getActivity(), contentView, post.id);
            }
        }

        /**
         * Returns the fragment's activity, which is null once the fragment is detached.
         */
        @Override
        public Activity getActivity() {
            return BarFragment.this.getActivity();
        }


        private HeadImageLoader<String> imageAdapter = new HeadImageLoader<String>() {

            @Override
            protected void bindImage(Context context, ImageView imageView, String url) {
                // Only a leading "http:" is switched to "https:" before Picasso loads the URL.
                // Empty URLs and any other scheme pass through unchanged.
                if (!TextUtils.isEmpty(url) && url.startsWith("http:")) {
                    url = url.replaceFirst("http:", "https:");
                }
                Picasso.with(context).load(url).placeholder(R.drawable.ic_default_image).into(imageView);
            }

            @Override
            protected ImageView createImageView(Context context) {
                return super.createImageView(context);
            }

            @Override
            protected void loadBatch(Context context, int position, List<String> images) {
                // Opens the image viewer on this post's bigarr list at the tapped index, so
                // tapping the third thumbnail opens it at index 2.
                ImageActivity.start(getActivity(), post.postArr.bigarr, position);
            }
        };
    }

    /**
     * True for sort 2 and false for sort 1. It is set in loadBarInfo's onFinish and by CountHolder
     * events, and read by bindSortHeader to pick the sort icon.
     */
    private boolean sortReverse = false;

    /**
     * Pixel width measured in initView. It is the row width used when the banner shows a single
     * book.
     */
    private int screenWidth;

    /**
     * Holds at most three books of the chosen tab. Every book callback in SortHeaderHolder clears
     * and refills it before drawing.
     */
    public ArrayList<BookV3> bannerBooks = new ArrayList<>();

    /**
     * Header row with the sort control, one tab per entry of postBar.bs, and up to three books of
     * the chosen tab. Its views are rebuilt on each bind, while selectedTab carries over between
     * binds.
     */
    class SortHeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView sortIcon;
        LinearLayout sortWrapper;
        LinearLayout contentLayout;
        TextView moreText;
        LinearLayout sortLayout;
        LinearLayout contentVisible;
        LinearLayout bannerWrapper;
        SimpleDraweeView bannerImage;
        TextView bannerName;
        TextView bannerChapterTitle;
        TextView bannerChapterContent;
        TextView bannerType;
        LinearLayout bannerWrapperItem;
        /**
         * Name of the chosen tab. It is null until the first bind with tabs and is matched by
         * name, so the choice survives a new postBar that has the same tab names.
         */
        String selectedTab;

        public SortHeaderHolder(View itemView) {
            super(itemView);
            sortWrapper = (LinearLayout) itemView.findViewById(R.id.sortWrapper);
            sortIcon = (ImageView) itemView.findViewById(R.id.sort);
            contentLayout = (LinearLayout) itemView.findViewById(R.id.content);
            moreText = (TextView) itemView.findViewById(R.id.more);
            sortLayout = (LinearLayout) itemView.findViewById(R.id.sortLiner);
            contentVisible = (LinearLayout) itemView.findViewById(R.id.contentVisible);
            bannerWrapper = (LinearLayout) itemView.findViewById(R.id.bannerWrapper);


            moreText.setOnClickListener(this);
            sortWrapper.setOnClickListener(this);
        }

        public void bindSortHeader() {
            // The sort control is hidden while there are no posts.
            if (ListUtils.isEmpty(posts)) {
                sortLayout.setVisibility(View.GONE);
            } else {
                sortLayout.setVisibility(View.VISIBLE);
            }
            if (sortReverse) {
                sortIcon.setImageResource(R.drawable.icon_bar_dao);
            } else {
                sortIcon.setImageResource(R.drawable.icon_bar_zheng);
            }

            // The whole tab and book area is hidden when there is no bar info or the bar has no
            // content types.
            if (postBar != null && !ListUtils.isEmpty(postBar.bs)) {

                contentVisible.setVisibility(View.VISIBLE);
                // Tabs are rebuilt on every bind, so the old tabs and dividers are removed first;
                // otherwise they would pile up.
                if (bannerWrapper.getChildCount() > 0) {
                    bannerWrapper.removeAllViews();
                }

                int size = postBar.bs.size();
                // keepTab becomes true only if the previously chosen name is still present.
                // Example: with tabs A, B, C and selectedTab B, B stays chosen; if the new tabs
                // are A, C, then A is chosen.
                boolean keepTab = false;
                for (BarContentType b : postBar.bs) {
                    if (selectedTab != null && TextUtils.equals(b.name, selectedTab)) {
                        keepTab = true;
                    }
                }
                for (int i = 0; i < size; i++) {
                    final BarContentType type = postBar.bs.get(i);
                    // Inflated with bannerWrapper as parent but not attached, so the tab gets that
                    // parent's layout params and is added after its listener is set.
                    final MyCheckedTextView tab = (MyCheckedTextView) LayoutInflater.from(getContext()).inflate(R.layout.checktextview_item, bannerWrapper, false);
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.divider_item, bannerWrapper, false);
                    TextViewHelper.setTextIfNotEmpty(tab, type.name);

                    // The chosen tab, or the first when it is gone, is selected on every bind and
                    // its books are fetched again.
                    if (keepTab ? TextUtils.equals(type.name, selectedTab) : i == 0) {
                        selectedTab = type.name;
                        tab.setTextColor(getResources().getColor(R.color.color_select));
                        tab.setChecked(true);
                        tab.setUnderLine(2);
                        PostSender.getBookList(getActivity(), postBar.bar.authorId, type.id, null, new BaseJsonListener<BarBookV3>() {
                            @Override
                            public void onResult(int status, BarBookV3 result) {
                                // An empty book list leaves the previous books on screen.
                                if (!ListUtils.isEmpty(result.books)) {

                                    // At most three books are kept: 5 books show the first 3,
                                    // while 2 books show both.
                                    if (result.books.size() > 3) {
                                        bannerBooks.clear();
                                        bannerBooks.add(result.books.get(0));
                                        bannerBooks.add(result.books.get(1));
                                        bannerBooks.add(result.books.get(2));

                                    } else {
                                        bannerBooks.clear();
                                        bannerBooks.addAll(result.books);

                                    }

                                    // Old book rows are removed so repeated binds or tab taps
                                    // replace the rows instead of adding to them.
                                    if (contentLayout.getChildCount() > 0) {
                                        contentLayout.removeAllViews();
                                    }

                                    for (int i = 0; i < bannerBooks.size(); i++) {
                                        final BookV3 book = bannerBooks.get(i);
                                        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_bar_banner_child, contentLayout, false);

                                        // These holder fields are reassigned for every book, so
                                        // after the loop they point at the last book's row.
                                        bannerImage = (SimpleDraweeView) view.findViewById(R.id.image);
                                        bannerName = (TextView) view.findViewById(R.id.name);
                                        bannerChapterTitle = (TextView) view.findViewById(R.id.chapter_title);
                                        bannerChapterContent = (TextView) view.findViewById(R.id.chapter_content);
                                        bannerType = (TextView) view.findViewById(R.id.type);
                                        bannerWrapperItem = (LinearLayout) view.findViewById(R.id.wrapper);

                                        bannerImage.setImageURI(Uri.parse(book.coverUrl));
                                        TextViewHelper.setTextIfNotEmpty(bannerName, book.name);
                                        TextViewHelper.setTextIfNotEmpty(bannerChapterContent, book.introduction);
                                        // The chapter label is built around the book's
                                        // chaptercount.
                                        TextViewHelper.setTextIfNotEmpty(bannerChapterTitle, new StringBuffer().append("更新至第").append(book.chaptercount).append("章").toString());
                                        TextViewHelper.setTextIfNotEmpty(bannerType, book.categoryname);


                                        view.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                BookDetailActivity.startWithType(getActivity(), book.id, book.barId, book.parentcategoryid);
                                            }
                                        });

                                        // A lone book gets a row screenWidth wide and 270 pixels
                                        // tall, plus a 20-pixel left margin on its inner wrapper.
                                        // Two or three books keep the layout's own params.
                                        if (bannerBooks.size() == 1) {
                                            android.view.ViewGroup.LayoutParams lp = new android.view.ViewGroup.LayoutParams(screenWidth, 270);
                                            android.widget.LinearLayout.LayoutParams placeParams =
                                                    new android.widget.LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
                                            placeParams.leftMargin = 20;
                                            bannerWrapperItem.setLayoutParams(placeParams);
                                            contentLayout.addView(view, lp);
                                        } else {
                                            contentLayout.addView(view);
                                        }
                                    }

                                }
                            }
                        });

                    }

                    tab.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The selection is redrawn by walking bannerWrapper. The instanceof
                            // check skips the divider views between tabs.
                            int childCount = bannerWrapper.getChildCount();
                            // Storing the name lets the next bind keep this tab chosen.
                            selectedTab = tab.getText().toString();

                            for (int i = 0; i < childCount; i++) {
                                View child = bannerWrapper.getChildAt(i);
                                if (child instanceof MyCheckedTextView) {
                                    if (child == tab) {
                                        ((MyCheckedTextView) child).setTextColor(getResources().getColor(R.color.color_select));
                                        ((MyCheckedTextView) child).setChecked(true);
                                        ((MyCheckedTextView) child).setUnderLine(2);
                                    } else {
                                        ((MyCheckedTextView) child).setTextColor(getResources().getColor(R.color.color_unselect));
                                        ((MyCheckedTextView) child).setChecked(false);
                                    }
                                }
                            }
                            // Same fetch and drawing steps as the initial load in bindSortHeader,
                            // but for the tapped tab's type id.
                            PostSender.getBookList(getActivity(), postBar.bar.authorId, type.id, null, new BaseJsonListener<BarBookV3>() {
                                @Override
                                public void onResult(int status, BarBookV3 result) {
                                    if (!ListUtils.isEmpty(result.books)) {

                                        if (result.books.size() > 3) {
                                            bannerBooks.clear();
                                            bannerBooks.add(result.books.get(0));
                                            bannerBooks.add(result.books.get(1));
                                            bannerBooks.add(result.books.get(2));

                                        } else {
                                            bannerBooks.clear();
                                            bannerBooks.addAll(result.books);

                                        }

                                        if (contentLayout.getChildCount() > 0) {
                                            contentLayout.removeAllViews();
                                        }

                                        for (int i = 0; i < bannerBooks.size(); i++) {
                                            final BookV3 book = bannerBooks.get(i);
                                            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_bar_banner_child, contentLayout, false);

                                            bannerImage = (SimpleDraweeView) view.findViewById(R.id.image);
                                            bannerName = (TextView) view.findViewById(R.id.name);
                                            bannerChapterTitle = (TextView) view.findViewById(R.id.chapter_title);
                                            bannerChapterContent = (TextView) view.findViewById(R.id.chapter_content);
                                            bannerType = (TextView) view.findViewById(R.id.type);

                                            bannerImage.setImageURI(Uri.parse(book.coverUrl));
                                            bannerWrapperItem = (LinearLayout) view.findViewById(R.id.wrapper);
                                            TextViewHelper.setTextIfNotEmpty(bannerName, book.name);
                                            TextViewHelper.setTextIfNotEmpty(bannerChapterContent, book.introduction);
                                            TextViewHelper.setTextIfNotEmpty(bannerChapterTitle, new StringBuffer().append("更新至第").append(book.chaptercount).append("章").toString());
                                            TextViewHelper.setTextIfNotEmpty(bannerType, book.categoryname);


                                            view.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    BookDetailActivity.startWithType(getActivity(), book.id, book.barId, book.parentcategoryid);
                                                }
                                            });

                                            if (bannerBooks.size() == 1) {
                                                android.view.ViewGroup.LayoutParams lp = new android.view.ViewGroup.LayoutParams(screenWidth, 270);
                                                android.widget.LinearLayout.LayoutParams placeParams =
                                                        new android.widget.LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
                                                placeParams.leftMargin = 20;
                                                bannerWrapperItem.setLayoutParams(placeParams);
                                                contentLayout.addView(view, lp);
                                            } else {
                                                contentLayout.addView(view);
                                            }
                                        }

                                    }
                                }
                            });
                        }
                    });


                    bannerWrapper.addView(tab);
                    // A divider follows each tab except the last: 3 tabs give tab, divider, tab,
                    // divider, tab. The last tab's inflated divider is never added.
                    if (i != size - 1) {
                        bannerWrapper.addView(view);
                    }
                }
            } else {
                contentVisible.setVisibility(View.GONE);
            }

        }

        @Override
        public void onClick(View v) {
            if (v == sortWrapper) {
                // The sort button opens the post action dialog.
                new PostActionDialog(getActivity()).show();
            } else if (v == moreText) {
                if (getActivity() != null) {

                    // The chosen tab's name is matched exactly against six fixed names, which map
                    // to category numbers 1 through 6. Any other name sends 0.
                    long categoryType = 0;
                    if (selectedTab.equals("男频")) {
                        categoryType = 1;
                    } else if (selectedTab.equals("女频")) {
                        categoryType = 2;
                    } else if (selectedTab.equals("杂志")) {
                        categoryType = 3;
                    } else if (selectedTab.equals("出版书")) {
                        categoryType = 4;
                    } else if (selectedTab.equals("漫画")) {
                        categoryType = 5;
                    } else if (selectedTab.equals("动态漫")) {
                        categoryType = 6;
                    }
                    BarMoreActivity.start(getActivity(), selectedTab, postBar.bar.authorId, categoryType);
                }


            }
        }
    }

    @Override
    public void onHide() {
        // Playback is released before the base class handles the hide.
        AudioPlayer.release();
        super.onHide();
    }

    @Override
    public void onStop() {
        AudioPlayer.release();
        super.onStop();
    }

    /**
     * Finds the row view tagged with event.text and stops its audio animation. Nothing happens
     * when no laid-out view carries that tag.
     */
    public void onEventMainThread(TextValue event) {
        if (recyclerView != null) {
            TextView view = (TextView) recyclerView.findViewWithTag(event.text);
            if (view != null) {
                AudioPlayer.stopAnimation(view);
            }
        }

    }

    public void onEventMainThread(OptionFlag event) {
        // Reloads bar info and then the post list, without the wait dialog.
        loadBarInfo(true, null, false);
    }

    public void onEventMainThread(CountValue event) {
        // Only row 0, the head, is redrawn, and nothing happens while barBooks is null.
        if (barBooks != null) {
            barBooks.signSeriesCount = event.count;
            recyclerView.getAdapter().notifyItemChanged(0);
        }
    }

    /**
     * Plain onEvent runs on the posting thread in this EventBus, unlike the onEventMainThread
     * handlers, so this redraw runs on whichever thread posts the StatusFlag.
     */
    public void onEvent(StatusFlag statusFlag) {
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Head row with the bar's cover, name, fan and post counts, a sign-in button and a follow
     * button. The sign and follow click listeners are attached in bindHead according to the
     * current state, not in the constructor.
     */
    class BarHeadHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView backButton;
        ImageView leftButton;//开启menu
        SimpleDraweeView headImage;
        TextView ownerText;
        TextView fansText;
        TextView notesText;
        TextView signButton;
        TextView attentionButton;

        public BarHeadHolder(View itemView) {
            super(itemView);
            backButton = (ImageView) itemView.findViewById(R.id.back);
            leftButton = (ImageView) itemView.findViewById(R.id.left);
            headImage = (SimpleDraweeView) itemView.findViewById(R.id.headImage);
            ownerText = (TextView) itemView.findViewById(R.id.owner);
            fansText = (TextView) itemView.findViewById(R.id.fans);
            notesText = (TextView) itemView.findViewById(R.id.notes);
            signButton = (TextView) itemView.findViewById(R.id.sign);
            attentionButton = (TextView) itemView.findViewById(R.id.attention);

            backButton.setOnClickListener(this);
            leftButton.setOnClickListener(this);
            headImage.setOnClickListener(this);

        }

        public void bindHead() {
            if (postBar != null) {
                BarV3 barV3 = postBar.bar;
                if (barV3 != null) {
                    // A followed bar (isAttention 1) shows the user's title instead of a follow
                    // button. A two-character title gets a space inserted, so "AB" shows as "A B".
                    // A missing title at any level falls back to one fixed, already spaced label.
                    if (barV3.isAttention == 1) {
                        if (postBar.title != null) {
                            if (postBar.title.titleDefine != null) {
                                if (!TextUtils.isEmpty(postBar.title.titleDefine.title)) {
                                    if (postBar.title.titleDefine.title.length() == 2) {
                                        attentionButton.setText(new StringBuffer().append(postBar.title.titleDefine.title.charAt(0)).append(" ").append(postBar.title.titleDefine.title.charAt(1)).toString());
                                    } else {
                                        attentionButton.setText(postBar.title.titleDefine.title);
                                    }
                                } else {
                                    attentionButton.setText("见 习");
                                }
                            } else {
                                attentionButton.setText("见 习");
                            }
                        } else {
                            attentionButton.setText("见 习");
                        }

                        if (postBar.title != null && postBar.title.titleDefine != null) {
                            // The background comes from the title's level through IconBgResolver
                            // and is left unchanged when there is no title.
                            attentionButton.setBackgroundResource(IconBgResolver.getIconBgRes(postBar.title.titleDefine.level));
                        }
                        attentionButton.setClickable(false);
                    } else {

                        // A bar that is not followed shows the follow label, and this holder
                        // handles the tap.
                        attentionButton.setText("关 注");
                        attentionButton.setBackgroundResource(R.drawable.icon_bg_attention);
                        attentionButton.setOnClickListener(this);
                    }

                    headImage.setImageURI(Uri.parse(barV3.cover));
                    Logger.debug("---dev", "bar.postCount=" + barV3.postCount);
                    // The fan and post counts are shown after fixed labels.
                    fansText.setText(new StringBuffer().append("粉丝: ").append(String.valueOf(barV3.fansCount)).toString());
                    notesText.setText(new StringBuffer().append("帖子: ").append(String.valueOf(barV3.postCount)).toString());
                    ownerText.setText(barV3.name);
                    // Once signed in, the sign button shows the signed look and drops its
                    // listener. Otherwise this holder handles the tap.
                    if (postBar.sigin) {
                        signButton.setBackgroundResource(R.drawable.icon_bg_signed);
                        signButton.setClickable(false);
                        signButton.setText("已签到");
                        signButton.setOnClickListener(null);
                    } else {
                        signButton.setOnClickListener(this);
                    }

                }
            }
        }

        @Override
        public void onClick(View v) {
            if (v == leftButton) {
                BarActivity barActivity = (BarActivity) getActivity();
                if (barActivity.drawerLayout != null) {
                    // Opens the activity's drawer from the END side when the drawer exists.
                    barActivity.drawerLayout.openDrawer(Gravity.END);
                }
            } else if (v == backButton) {
                getActivity().finish();
            } else if (v == signButton) {
                if (new UserPreferences(getContext()).id().exists()) {
                    // sigin is checked again, so a tap that arrives before the row is re-bound
                    // sends no second request.
                    if (!postBar.sigin) {
                        PostSender.signInBar(getActivity(), barId, new BaseJsonListener<Serializable>() {
                            @Override
                            public void onResult(int status, Serializable result) {
                                if (status == 0) {
                                    // The flag is set locally and the whole list is re-bound, so
                                    // bindHead shows the signed state without a reload.
                                    postBar.sigin = true;
                                    recyclerView.getAdapter().notifyDataSetChanged();
                                }
                            }
                        });
                    }
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity_.class);
                    startActivity(intent);
                }

            } else if (v == attentionButton) {
                if (new UserPreferences(getContext()).id().exists()) {
                    PostSender.addBarFans(getActivity(), barId, 0, new BaseJsonListener<Serializable>() {
                        @Override
                        public void onResult(int status, Serializable result) {
                            if (status == 0) {
                                // A successful follow posts a false flag, which this fragment's
                                // PostBarFlagHolder handler turns into a bar reload without the
                                // wait dialog, so the head then shows the followed state.
                                EventBus.getDefault().post(new PostBarFlagHolder(null, false));
                            }
                        }
                    });
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity_.class);
                    startActivity(intent);
                }

            } else if (v == headImage && postBar != null) {
                // Opens the author page for the bar's uid, but only once bar info has loaded.
                AuthorHomeFragment.start(getActivity(), postBar.bar.uid);
            }

        }
    }

}

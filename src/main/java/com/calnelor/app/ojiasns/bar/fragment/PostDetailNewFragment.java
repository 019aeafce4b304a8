/*
 * Shows one post as a single RecyclerView list. The rows are the header post, book chapter text or
 * a video, pictures, reward and chapter-control rows, a comment header, the reply floors and an
 * optional have-more row, and each one's view type picks its holder in PostAdapter. loadData
 * rebuilds or extends the shared listItems list from each reply page and starts loadBookCatalog,
 * whose handleBookCatalog inserts the chapter controls, a video row or the downloaded chapter
 * lines after the header. Fragment fields carry state between holders and callbacks:
 * commentTopIndex drives the back-to-top button, pressedPosition feeds the more popup, and
 * replyAsPost picks the parent of a sent reply. Holders store supportHolder, commentTopHolder,
 * bookshelfButton and videoPlayer so fragment methods can update them without a rebind. Every
 * insertion ahead of the comment header must be followed by updateCommentTopIndex, and onDestroy
 * nulls the lists that late callbacks then check or rebuild.
 */
package com.calnelor.app.ojiasns.bar.fragment;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calnelor.app.ojiasns.LogEntry;
import com.calnelor.app.ojiasns.OjiaApplication;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.account.BookApi;
import com.calnelor.app.ojiasns.account.ChapterDownloader;
import com.calnelor.app.ojiasns.account.PostSender;
import com.calnelor.app.ojiasns.activity.FragmentActivity;
import com.calnelor.app.ojiasns.activity.LoginActivity_;
import com.calnelor.app.ojiasns.bar.BarActivity;
import com.calnelor.app.ojiasns.bar.BookDetailActivity;
import com.calnelor.app.ojiasns.bar.CommentActivity;
import com.calnelor.app.ojiasns.bar.GiftGiveActivity;
import com.calnelor.app.ojiasns.bar.MainRankActivity;
import com.calnelor.app.ojiasns.bar.PostDetailActivity;
import com.calnelor.app.ojiasns.bar.base.BaseListAdapter;
import com.calnelor.app.ojiasns.bar.base.PicGridAdapter;
import com.calnelor.app.ojiasns.bar.base.PostBaseFragmentNoFooter;
import com.calnelor.app.ojiasns.bar.base.PostImageAdapter;
import com.calnelor.app.ojiasns.bar.base.PostImageBaseAdapter;
import com.calnelor.app.ojiasns.bar.base.PostViewHolder;
import com.calnelor.app.ojiasns.bar.model.BookCatalog;
import com.calnelor.app.ojiasns.bar.model.BookChapter;
import com.calnelor.app.ojiasns.bar.model.Chapter;
import com.calnelor.app.ojiasns.bar.model.Comment;
import com.calnelor.app.ojiasns.bar.model.CommentModel;
import com.calnelor.app.ojiasns.bar.model.CommentsList;
import com.calnelor.app.ojiasns.bar.model.ListItem;
import com.calnelor.app.ojiasns.bar.model.NobilityUser;
import com.calnelor.app.ojiasns.bar.model.PicSize;
import com.calnelor.app.ojiasns.bar.model.Post;
import com.calnelor.app.ojiasns.bar.model.ReplyPostModel;
import com.calnelor.app.ojiasns.bar.model.SendPostResponse;
import com.calnelor.app.ojiasns.bar.model.UserBase;
import com.calnelor.app.ojiasns.bar.model.VipSeat;
import com.calnelor.app.ojiasns.bar.view.GiftLineView;
import com.calnelor.app.ojiasns.bar.view.NobilityAvatarsView;
import com.calnelor.app.ojiasns.common.UrlLinkifier;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.event.ClickViewHolder;
import com.calnelor.app.ojiasns.common.event.ViewHelperFactory;
import com.calnelor.app.ojiasns.common.request.ApiRequest;
import com.calnelor.app.ojiasns.common.request.CallbackRequest;
import com.calnelor.app.ojiasns.common.text.TextDecorator;
import com.calnelor.app.ojiasns.common.util.TimeFormatter;
import com.calnelor.app.ojiasns.common.widget.BadgeView2;
import com.calnelor.app.ojiasns.common.widget.MNViderPlayer;
import com.calnelor.app.ojiasns.common.widget.MixedTextImageLayout;
import com.calnelor.app.ojiasns.common.widget.PostManagerDialog;
import com.calnelor.app.ojiasns.common.widget.PostReplyManagerDialog;
import com.calnelor.app.ojiasns.dao.model.BookReadProgress;
import com.calnelor.app.ojiasns.dao.model.Bookshelf;
import com.calnelor.app.ojiasns.model.AttentionEvent;
import com.calnelor.app.ojiasns.model.LongPair;
import com.calnelor.app.ojiasns.model2.StateModel;
import com.calnelor.app.ojiasns.news.bean.ProtectExist;
import com.calnelor.app.ojiasns.news.event.IntHolder;
import com.calnelor.app.ojiasns.news.util.ListUtils;
import com.calnelor.app.ojiasns.photoselector.PhotoViewActivity;
import com.calnelor.app.ojiasns.photoselector.model.PhotoModel;
import com.calnelor.app.ojiasns.session.BarPreferences;
import com.calnelor.app.ojiasns.session.UserPreferences;
import com.calnelor.app.ojiasns.viewer.CatalogActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brilavia.android.base.ApiHost;
import com.brilavia.android.base.AppStore;
import com.brilavia.android.base.ui.LinearListView;
import com.brilavia.android.base.util.DensityUtil;
import com.brilavia.android.base.utils.Logger;
import com.brilavia.android.base.util.NetworkUtil;
import com.brilavia.android.base.utils.ui.DialogHelper;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the row list and the state its nested holders share. Rows are told apart only by
 * getViewType(): the code treats type 1 as the header Post and type 0 as a reply Post and casts
 * both to Post. Holders that touch listItems, recyclerView, hasJoined or other fragment members
 * are inner classes; the static ones use only their own item and views.
 */
public class PostDetailNewFragment extends PostBaseFragmentNoFooter {

    /**
     * Sent inside an IntHolder event after a like on the main post gets its answer. The shown code
     * never assigns it, so it keeps whatever value is set from outside, or 0.
     */
    int floorNumber;

    /**
     * initView syncs the order box and attaches both scroll listeners only when this view is
     * present.
     */
    View backToTopButton;
    /**
     * ChapterControlHolder assigns this from its own row, so setBookshelfState and the bookshelf
     * click change the button inside the visible chapter-control row.
     */
    TextView bookshelfButton;
    /**
     * Outside title that updateCommentCount and CommentTopHolder.setCommentCount keep in step with
     * the comment header row.
     */
    TextView commentCountTitle;
    CheckBox orderCheckBox;

    /**
     * Local reading progress keyed by book id. onPause reads it and writes it back.
     */
    com.j256.ormlite.dao.RuntimeExceptionDao<BookReadProgress, Long> readProgressDao;
    /**
     * Gets a Bookshelf entry for bookId only when the server accepts an add-to-shelf request.
     */
    com.j256.ormlite.dao.RuntimeExceptionDao<Bookshelf, Long> bookshelfDao;
    UserBase currentUser;
    /**
     * Navigation row built by handleBookCatalog from the catalog. loadData reuses it when it
     * rebuilds the list, so a refresh keeps the previous and next chapter buttons without a new
     * catalog lookup.
     */
    ChapterControlItem chapterControlItem;

    /**
     * replyReadHabit holds 2 for reading in order and 1 otherwise. loadData turns 2 into request
     * type "0" and any other value into "1".
     */
    BarPreferences sortSettings;
    /**
     * Assigned by VideoHolder's constructor. onPause pauses it, setupToolbarScrollToTop leaves
     * fullscreen, and onDestroy releases and clears it.
     */
    MNViderPlayer videoPlayer;

    /**
     * The SupportHolder the adapter created last. onLikeClick adds the liker's avatar through it
     * straight away, without rebinding the row.
     */
    private SupportHolder supportHolder;
    /**
     * The CommentTopHolder the adapter created last. updateCommentCount pushes new totals to it.
     */
    private CommentTopHolder commentTopHolder;
    /**
     * Built the first time showMorePopup runs and reused for every reply row afterwards.
     */
    private PopupWindow morePopup;
    /**
     * Adapter position of the CommentTopItem row. The scroll listener compares the first visible
     * position against it, so it must be recomputed whenever rows are inserted before the header.
     */
    private int commentTopIndex;

    /**
     * Rows backing PostAdapter, in display order. onDestroy sets it to null, which getItemCount
     * maps to 0 rows, and the loadData callback recreates it if a response arrives later.
     */
    ArrayList<ListItem> listItems = new ArrayList<>();

    /**
     * Parsed chapter lines kept apart from listItems so that loadData can put them back after a
     * refresh clears the list. This is needed because catalogLoading stays true after a successful
     * parse, so loadBookCatalog will not download the chapter again.
     */
    ArrayList<ListItem> chapterLines = new ArrayList<>();

    /**
     * Adapter position of the reply whose more button opened the popup. -1 means none, and
     * getPostAt(-1) returns null.
     */
    private int pressedPosition = -1;
    /**
     * Set when a chapter download starts. Only onError resets it, so after a successful parse
     * every later loadBookCatalog call returns without doing anything.
     */
    private boolean catalogLoading = false;
    /**
     * Set by onResume. onPause and the scroll listener both measure 5000 ms from it.
     */
    private long lastResumeTime = 0;
    /**
     * Only ever set to true in this class. Once set, onPause stops saving reading progress for the
     * rest of the fragment's life.
     */
    private boolean userScrolled = false;
    /**
     * Read only when the network is not Wi-Fi. On Wi-Fi it stays false, so reply pictures use the
     * full-size PicGridAdapter.
     */
    boolean useSmallImages = false;
    private boolean firstLoad = true;
    /**
     * Id of the nested comment last tapped for a reply, stored by CommentListAdapter.onClick.
     */
    int replyCommentId;
    /**
     * Picks the parent sent by addReplyToUsers. true sends 0, false sends the floor's threadId.
     * ReplyHolder sets it to true and CommentListAdapter sets it to false.
     */
    boolean replyAsPost;

    /**
     * Switches between all replies and the author's floors only, then reloads page one through
     * onRefreshClick. loadData sends floorId only while this flag is set.
     */
    public void setFloorOnly(boolean floorOnly) {
        this.floorOnly = floorOnly;
        onRefreshClick(null);
    }

    @Override
    protected void initView() {
        super.initView();

        defaultHint = "回复楼主";
        contentInput.setHint(defaultHint);

        // The small-image preference counts only off Wi-Fi. Its file name and key are the same
        // string.
        if (!NetworkUtil.isWifi()) {
            useSmallImages = getActivity().getSharedPreferences("small_img", 0).getBoolean("small_img", false);
        }

        if (backToTopButton != null) {
            // Syncs the outside order box with the stored habit. Checked means habit 2.
            orderCheckBox.setChecked(((Integer) sortSettings.replyReadHabit().get()) == 2);

            addOnScrollListener(ViewHelperFactory.createHelper(backToTopButton).setTarget(backToTopButton).build());

            // Shows the back-to-top button once the first visible row reaches the comment header
            // and hides it above that row. Example: with commentTopIndex 8, a first visible
            // position of 8 or more shows it and 7 hides it. The cast assumes the list uses a
            // LinearLayoutManager.
            addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (((android.support.v7.widget.LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() >= commentTopIndex) {
                        if (backToTopButton.getVisibility() == View.GONE) {
                            backToTopButton.setVisibility(View.VISIBLE);
                        }
                        // Scrolling that far within 5 s of resume while a chapter download runs
                        // sets userScrolled, which stops onPause() from saving reading progress.
                        if (catalogLoading && System.currentTimeMillis() - lastResumeTime < 5000) {
                            userScrolled = true;
                        }
                    } else {
                        backToTopButton.setVisibility(View.GONE);
                    }
                }
            });
        }

        addMentionWatcher();
    }

    /**
     * Requests one page of replies for defaultPostId and turns the response into rows. A null
     * timeline asks for the first page, as onRefreshClick does, and setPageToken stores the
     * returned token for the next call. refresh chooses between rebuilding the whole list and
     * appending to it.
     */
    @Override
    protected void loadData(final String timeline, final boolean refresh) {
        final CallbackRequest request = new CallbackRequest(this, this, R.layout.layout_empty_post, ApiHost.getBaseUrl() + "/post/getApplyPostList");
        // showLoadingDialog is one-shot. The refresh and order handlers set it, and it is cleared
        // here so later pages load without a dialog.
        if (showLoadingDialog) {
            request.enableDialogWithTheme(getActivity(), R.string.dialog_loading);
            showLoadingDialog = false;
        }

        request.addParam("postId", defaultPostId);
        request.addParam("timeline", timeline);
        // Order code: habit 2 (in order) sends "0", and any other stored value sends "1".
        request.addParam("type", ((Integer) sortSettings.replyReadHabit().get()) == 2 ? "0" : "1");

        // floorId carries authorUid, which comes from the post in an earlier response. The filter
        // therefore needs at least one page loaded first.
        if (floorOnly) {
            request.addParam("floorId", authorUid);
        }

        request.execute(new BaseJsonListener<ReplyPostModel>() {
            @Override
            public void onResult(int stateCode, ReplyPostModel result) {
                // A response that arrives after the fragment has left its activity is dropped.
                if (getActivity() == null) {
                    return;
                }
                // onDestroy() sets listItems to null; a response that arrives afterwards recreates it
                // before use.
                if (listItems == null) {
                    listItems = new ArrayList<>();
                }
                // A refresh rebuilds every row from this response. Any other load only appends.
                if (refresh) {
                    listItems.clear();
                }

                int start;
                // The header section is built only when the response carries the post. The
                // response's flat author fields are copied onto a new UserBase, and viewType 1
                // marks the post as the header row that getCurrentPost looks for.
                if (result.post != null) {
                    result.post.barId = result.post.barId;
                    result.post.authorId = (int) result.authorId;
                    result.post.support = result.ispoint;
                    result.post.barName = result.barname;
                    result.post.user = new UserBase();
                    result.post.user.head = result.head;
                    result.post.user.authorId = result.authorId;
                    result.post.user.nick = result.nick;
                    result.post.user.uid = result.uid;
                    authorUid = result.post.user.uid;
                    result.post.viewType = 1;
                    barId = result.post.barId;

                    checkFollowed(barId);
                    // lockType 1 disables the input. canReply then reports the lock whenever a
                    // reply is attempted.
                    if (result.post.lockType == 1) {
                        contentInput.setHint("该贴已被锁定");
                        contentInput.setEnabled(false);
                        emptyView2.setVisibility(View.GONE);
                    }

                    listItems.add(result.post);

                    // Chapter text parsed on an earlier load goes straight after the header, the
                    // same place onChapterParsed first put it.
                    if (chapterLines != null && !chapterLines.isEmpty()) {
                        listItems.addAll(chapterLines);
                    }

                    // When big pictures exist, each one gets its own full-width ImageItem row
                    // carrying its index. Otherwise a non-empty pics list becomes a single grid
                    // row.
                    if (result.post.bigPics != null) {
                        for (int i = 0; i < result.post.bigPics.size(); i++) {
                            listItems.add(new ImageItem(result.post, i));
                        }
                    } else if (result.post.pics != null && !result.post.pics.isEmpty()) {
                        listItems.add(new ImageGridItem(result.post));
                    }

                    // Book posts and contentType 6 posts get the reward row. A failed chapter
                    // download later inserts its failure row just before this row.
                    if (result.post.bookId != 0 || result.post.contentType == 6) {

                        giftItem = new RewardItem(result.post.giftCount, null);
                        listItems.add(giftItem);

                    }

                    // Until a catalog is handled, a hidden control row stands in so the favour and
                    // comment buttons still show. handleBookCatalog removes it and inserts the
                    // real one.
                    if (chapterControlItem == null) {
                        ChapterControlItem controlItem = new ChapterControlItem(null, null);
                        controlItem.hideControls = true;
                        listItems.add(controlItem);
                    } else {
                        listItems.add(chapterControlItem);
                    }

                    // The placeholder must be in the list before loadBookCatalog runs. When the
                    // catalog is usable at once, handleBookCatalog runs inside that call and
                    // inserts the chapter controls just before the placeholder.
                    listItems.add(new PlaceholderItem());

                    loadBookCatalog(result.post.bookId, result.post.chapterId, result.post.contentType);

                    // The comment header goes after all book rows, and its position is recorded at
                    // once for the scroll listener.
                    listItems.add(new CommentTopItem(result.post.commentCount));
                    updateCommentTopIndex();
                }

                // Replies of this page start at this index. With refresh off, it is passed to the
                // adapter together with the number of rows appended.
                start = listItems.size();

                // Each server floor becomes a Post row whose user fields are copied onto a new
                // UserBase. Every nested entry becomes a Comment whose int commentId and long id
                // both come from the same commentId value, with the author's uid also used as the
                // user's id. A floor without nested entries gets an empty list, not null.
                if (result.postComments != null && !result.postComments.isEmpty()) {
                    List<Post> temp = new ArrayList<>();
                    for (int i = 0; i < result.postComments.size(); i++) {
                        Post post = result.postComments.get(i).post;
                        post.user = new UserBase();
                        post.user.nick = result.postComments.get(i).nick;
                        ((UserBase) post.user).createTime = result.postComments.get(i).createTime;
                        post.user.uid = result.postComments.get(i).uid;
                        post.user.head = result.postComments.get(i).head;
                        post.support = result.postComments.get(i).ispoint;

                        ArrayList<Comment> comments = new ArrayList<>();
                        if (result.postComments.get(i).list != null && !result.postComments.get(i).list.isEmpty()) {
                            int number = result.postComments.get(i).list.size();
                            for (int j = 0; j < number; j++) {
                                CommentsList commentsList = result.postComments.get(i).list.get(j);
                                Comment comment = new Comment();
                                comment.createTime = commentsList.createTime;
                                comment.commentId = (int) commentsList.commentId;
                                comment.id = commentsList.commentId;
                                comment.user = new UserBase();
                                comment.user.nick = commentsList.nick;
                                comment.content = commentsList.content;
                                comment.user.uid = commentsList.uid;
                                ((UserBase) comment.user).id = commentsList.uid;

                                comments.add(comment);
                            }
                        }
                        post.comments = comments;
                        temp.add(post);
                    }
                    listItems.addAll(temp);
                }
                // A have-more row ends the list when the server reports more replies. Tapping it
                // opens the full comment list rather than loading more here.
                if (result.hasmore) {
                    listItems.add(new HaveMoreItem());
                }

                setPageToken(result.timeline);

                // Example: without refresh, 20 existing rows plus 10 new replies and a have-more
                // row give notifyItemRangeInserted(20, 11).
                if (refresh) {
                    recyclerView.getAdapter().notifyDataSetChanged();
                } else {
                    recyclerView.getAdapter().notifyItemRangeInserted(start, listItems.size() - start);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

        });

    }

    /**
     * PostAdapter reads listItems directly, so every change to the list must be followed by a
     * notify call on this adapter.
     */
    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        return new PostAdapter();
    }


    /**
     * Handles a removal event in which start names a post id and end a comment id, with 0 meaning
     * none. A start equal to defaultPostId closes the screen. Otherwise the matching reply loses
     * the comment whose id is end, or, when end is 0, its whole row is removed.
     */
    public void onEventMainThread(LongPair longPair) {
        if (longPair.start == 0) {
            return;
        }

        if (defaultPostId == longPair.start) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
            return;
        }

        if (listItems == null || listItems.isEmpty()) {
            return;
        }
        if (recyclerView == null || recyclerView.getAdapter() == null) {
            return;
        }
        // Only rows of type 0 are reply posts, so the header row (type 1) is never matched here.
        for (int i = 0; i < listItems.size(); i++) {
            ListItem item = listItems.get(i);
            if (item.getViewType() == 0) {
                Post post = (Post) item;
                if (post.id == longPair.start) {
                    if (longPair.end != 0) {
                        if (post.comments != null) {
                            for (Comment comment : post.comments) {
                                if (comment.id == longPair.end) {
                                    // The break right after the removal matters: continuing the
                                    // for-each over a list that was just changed could throw
                                    // ConcurrentModificationException.
                                    post.comments.remove(comment);
                                    recyclerView.getAdapter().notifyItemChanged(i);
                                    break;
                                }
                            }
                        }
                    } else {
                        // Reply rows always sit after the comment header, so removing one leaves
                        // commentTopIndex correct.
                        listItems.remove(i);
                        recyclerView.getAdapter().notifyItemRemoved(i);
                    }
                    break;
                }
            }
        }
    }


    /**
     * Opens the profile of a user posted on the event bus, such as a tapped avatar from
     * SupportAvatarAdapter. A detached fragment ignores the event.
     */
    public void onEventMainThread(UserBase user) {
        if (getActivity() != null) {
            UserFragment.open(getActivity(), user.uid);
        }
    }

    /**
     * Scrolls to the comment header first so the rebuilt replies appear in view, then reloads page
     * one with the loading dialog.
     */
    void onRefreshClick(View view) {
        LogEntry.log("refreshthread", "thread=" + defaultPostId);
        scrollToCommentTop();
        showLoadingDialog = true;
        loadData(null, true);
    }

    /**
     * Stores the new order (checked 2, unchecked 1) before loadData reads it, logs which order was
     * chosen and reloads from page one.
     */
    void onOrderCheckChanged(View view) {
        scrollToCommentTop();
        boolean order = ((CheckBox) view).isChecked();
        showLoadingDialog = true;
        sortSettings.replyReadHabit().put(order ? 2 : 1);
        if (order) {
            LogEntry.log("readthreadinorder", "thread=" + defaultPostId);
        } else {
            LogEntry.log("readthreadpoorder", "thread=" + defaultPostId);
        }
        loadData(null, true);
        // The outside box is set last, so it matches the box in the comment header when that was
        // the one clicked.
        orderCheckBox.setChecked(order);
    }

    /**
     * Likes the main post. Without a stored user id it opens login. Otherwise it disables the
     * button, plays a 600 ms overshoot scale from half size around the centre, and shows the
     * current user's avatar before the server has answered.
     */
    void onLikeClick(final View view) {
        boolean islogined = new UserPreferences(getContext()).id().exists();
        if (!islogined) {
            Intent intent = new Intent(getActivity(), LoginActivity_.class);
            startActivity(intent);
            return;
        }

        view.setEnabled(false);
        ScaleAnimation animation = new ScaleAnimation(0.5f, 1f, 0.5f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new OvershootInterpolator());
        animation.setDuration(600);
        view.startAnimation(animation);

        if (listItems != null) {
            if (supportHolder != null) {
                UserBase user = new UserBase();
                UserPreferences prefs = new UserPreferences(getActivity());
                user.head = (String) prefs.head().get();
                user.id = (Long) prefs.id().get();
                supportHolder.addSupporter(user);
            }
            // Analytics and the IntHolder event carrying floorNumber follow the server's answer,
            // while the avatar above is already on screen.
            PostSender.supportPost(defaultPostId, new BaseJsonListener<Serializable>() {
                @Override
                public void onResult(int stateCode, Serializable result) {
                    com.umeng.analytics.MobclickAgent.onEvent(AppStore.application, "2000_click_like");
                    de.greenrobot.event.EventBus.getDefault().post(new IntHolder(floorNumber));
                }
            });
        }
    }

    /**
     * Sends the text from the input. A threadId that is neither defaultPostId nor 0 means a reply
     * to one floor, sent through addReplyToUsers. Anything else goes to sendPost as a new floor of
     * the main post.
     */
    @Override
    protected void sendContent(final String replyText, Bundle extra) {
        boolean islogined = new UserPreferences(getContext()).id().exists();
        if (!islogined) {
            Intent intent = new Intent(getActivity(), LoginActivity_.class);
            startActivity(intent);
            return;
        }

        // The reply target fields are copied into finals before the async call, so a later
        // startReply cannot change which floor the callback updates.
        final long threadId = this.threadId;
        final long postId = this.replyId;
        final long commentId = this.parentId;
        // The draft is saved before sending and cleared through resetInputAndDraft only when the
        // answer arrives.
        saveDraft(threadId, postId, replyText);
        inputMethodManager.hideSoftInputFromWindow(contentInput.getWindowToken(), 0);
        contentInput.clearFocus();
        if (threadId != defaultPostId && threadId != 0) {
            // Example: 500 characters are sent, while 501 are refused with a toast and nothing
            // goes out.
            if (replyText.length() > 500) {
                DialogHelper.showToast("发送失败 | 楼中楼回复字数不能超过500");
            } else {
                PostSender.addReplyToUsers(getActivity(), barId, threadId, replyText, "", replyAsPost ? 0 : threadId, new BaseJsonListener<CommentModel>() {
                    @Override
                    public void onResult(int stateCode, CommentModel result) {

                        // The returned CommentModel becomes a Comment inserted at index 0 of the
                        // floor's list, so it shows first among the at most 3 comments ReplyHolder
                        // displays.
                        Comment comment = new Comment();
                        comment.content = result.content;
                        comment.user = new UserBase();
                        ((UserBase) comment.user).createTime = result.createTime;
                        comment.user.uid = result.userId;
                        comment.user.nick = result.nick;
                        comment.createTime = result.createTime;
                        ((UserBase) comment.user).createTime = result.createTime;
                        com.umeng.analytics.MobclickAgent.onEvent(AppStore.application, "2000_reply_in_reply");
                        if (getActivity() != null) {
                            DialogHelper.showToast("发送成功");
                            resetInputAndDraft();
                            // Finds the floor row whose id is threadId, raises its commentCount,
                            // rebinds and scrolls to it, and raises the header total through
                            // updateCommentCount.
                            for (int i = 0; i < listItems.size(); i++) {
                                if (listItems.get(i).getViewType() == 0) {
                                    Post post = (Post) listItems.get(i);
                                    if (post.id == threadId) {
                                        post.commentCount++;
                                        if (post.comments == null) {
                                            post.comments = new ArrayList<>();
                                        }
                                        post.comments.add(0, comment);
                                        recyclerView.getAdapter().notifyItemChanged(i);
                                        recyclerView.smoothScrollToPosition(i);
                                        updateCommentCount();
                                        break;
                                    }
                                }
                            }
                        }
                    }
                });
            }
        } else {
            sendPost(threadId, postId, commentId, replyText, extra);
        }
    }

    /**
     * New floors always go to defaultPostId; commentId is the parent id captured in sendContent.
     */
    void sendPost(final long threadId, final long postId, final long commentId, final String replyText, Bundle extra) {
        // Posts through /post/addV2 to defaultPostId, sending any media carried in extra.
        // commentId 0 means a new floor: a toast shows and loadNextPage runs. Any other commentId
        // only resets the input.
        PostSender.sendPostWithMedia(getActivity(), "/post/addV2", barId, defaultPostId, commentId, null, replyText, extra, new BaseJsonListener<SendPostResponse>() {
            @Override
            public void onResult(int stateCode, SendPostResponse result) {
                if (getActivity() != null) {
                    if (commentId == 0) {
                        DialogHelper.showToast("发送成功");
                        loadNextPage();
                    }
                    com.umeng.analytics.MobclickAgent.onEvent(AppStore.application, "2000_reply");
                    resetInputAndDraft();
                }
            }
        });
    }

    /**
     * Records the time used by the 5-second checks in the scroll listener and in onPause().
     */
    @Override
    public void onResume() {
        super.onResume();
        lastResumeTime = System.currentTimeMillis();
    }

    /**
     * The progress write below needs three conditions: the page stayed open more than 5000 ms
     * since onResume, userScrolled was never set, and a book was loaded.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (videoPlayer != null) {
            videoPlayer.pauseVideo();
        }
        // Reading progress is saved only when the page stayed open for more than 5 seconds
        if (!userScrolled && System.currentTimeMillis() - lastResumeTime > 5000) {
            // Writes the current book, post, bar and chapter as progress of type 1, creating the
            // row when the book has none yet, and reports the chapter through
            // BookApi.addReadingRecord. bookId stays 0 for posts without a book, which skips all
            // of this.
            if (readProgressDao != null && bookId != 0) {
                BookReadProgress progress = readProgressDao.queryForId(bookId);
                if (progress == null) {
                    progress = new BookReadProgress();
                    progress.bookId = bookId;
                }
                progress.postId = defaultPostId;
                progress.barId = barId;
                progress.chapterId = chapterId;
                progress.type = 1;
                readProgressDao.createOrUpdate(progress);
                BookApi.addReadingRecord(bookId, progress.chapterId);
            }
        }
    }

    /**
     * Leaves fullscreen video before the base scroll-to-top runs.
     */
    @Override
    public boolean setupToolbarScrollToTop() {
        if (videoPlayer != null && videoPlayer.isFullScreen()) {
            videoPlayer.exitFullScreen();
        }
        return super.setupToolbarScrollToTop();
    }

    /**
     * Releases the player and nulls the lists, holders and items. Callbacks that arrive later
     * check these for null or rebuild them, and getItemCount reports 0 rows.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (videoPlayer != null) {
            videoPlayer.destroyVideo();
            videoPlayer = null;
        }
        mentionPrefix = null;
        currentUser = null;
        if (listItems != null) {
            listItems.clear();
        }
        listItems = null;

        if (chapterLines != null) {
            chapterLines.clear();
        }
        chapterLines = null;

        giftItem = null;
        chapterControlItem = null;
        supportHolder = null;
        commentTopHolder = null;
    }


    /**
     * Any RESULT_OK returned to this fragment triggers the base retry, whatever the request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            onRetryClick(null);
        }
    }

    /**
     * Uid of the post's author taken from the last response. It is sent as floorId in floor-only
     * mode.
     */
    long authorUid;
    /**
     * When set, onChapterParsed scrolls to the SupportItem row once the chapter text is shown,
     * then clears the flag.
     */
    boolean scrollAfterChapter;
    boolean floorOnly;

    /**
     * Returns the first row of view type 1, which is the header post, or null when the list is
     * null, empty or has no header yet.
     */
    public Post getCurrentPost() {
        if (listItems != null && !listItems.isEmpty()) {
            for (ListItem listItem : listItems) {
                if (listItem.getViewType() == 1) {
                    return (Post) listItem;
                }
            }
        }
        return null;
    }

    /**
     * Casts the row at position to Post. An out-of-range position such as -1, or a row that is not
     * a Post, throws inside the try and yields null.
     */
    private Post getPostAt(int position) {
        if (listItems != null && !listItems.isEmpty()) {
            try {
                return (Post) listItems.get(position);
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }
    /**
     * Book and chapter of the last catalog load. loadBookCatalog sets them only for a non-zero
     * bookId, and onPause, the bookshelf click and the reward log read them.
     */
    long bookId;
    long chapterId;
    long barId;
    /**
     * Cleared on the first bindVideo, so the player's source is set once rather than on every
     * rebind.
     */
    public boolean firstVideoLoad = true;
    /**
     * One-shot flag: the next loadData shows a dialog and resets it.
     */
    boolean showLoadingDialog = false;

    /**
     * Gets the book catalog for the post's chapter. It first calls BookApi.loadCatalog without a
     * listener and uses the returned catalog when it contains the chapter and hasMore(chapter) is
     * at least 5. Otherwise it asks again with a listener and handles the result when it arrives.
     * Nothing happens for bookId 0, when detached, while a chapter download runs, or after one has
     * succeeded.
     */
    private void loadBookCatalog(final long bookId, final long chapter, final int type) {
        Logger.debug("loadBookCatalog");
        if (bookId != 0 && !catalogLoading && getActivity() != null) {
            this.bookId = bookId;
            this.chapterId = chapter;
            LogEntry.log("chapterclick", "chapter=" + chapter, "book=" + bookId);
            BookCatalog catalog = BookApi.loadCatalog(getActivity(), bookId, null);
            if (catalog != null && catalog.isExist(chapter) && catalog.hasMore(chapter) >= 5) {
                // contentType 6 passes type 6, which makes handleBookCatalog add the video row.
                // Any other type passes 0 and leads to a chapter download.
                if (type == 6) {
                    handleBookCatalog(catalog, chapter, 6);
                } else {
                    handleBookCatalog(catalog, chapter, 0);
                }
            } else {
                BookApi.loadCatalog(getActivity(), bookId, new BaseJsonListener<BookCatalog>() {
                    @Override
                    public void onResult(int stateCode, BookCatalog result) {

                        if (type == 6) {
                            handleBookCatalog(result, chapter, 6);
                        } else {
                            handleBookCatalog(result, chapter, 0);
                        }
                    }
                });
            }
        }
    }

    /**
     * Applies a catalog in two steps. First it rebuilds the chapter-control row from the chapters
     * before and after the header's chapter and puts it before the placeholder. Then it either
     * adds the video row (type 6) or starts the one download of the current chapter's text.
     */
    private void handleBookCatalog(BookCatalog catalog, long chapter, int type) {
        Logger.debug("handleBookCatalog");
        if (catalog != null && getActivity() != null) {
            Post post = getCurrentPost();
            if (post != null) {
                chapterControlItem = new ChapterControlItem(catalog.previousChapter(post.chapterId), catalog.nextChapter(post.chapterId));

                if (chapterControlItem != null && listItems != null) {
                    // Old failure and control rows are dropped so the new control row is the only
                    // one in the list.
                    for (int i = 0; i < listItems.size(); i++) {
                        if (listItems.get(i).getViewType() == ChapterFailItem.viewType) {
                            listItems.remove(i);
                        }
                        if (listItems.get(i).getViewType() == ChapterControlItem.viewType) {
                            listItems.remove(i);
                        }
                    }
                    // chapterLines is null after onDestroy(), so it is rebuilt here.
                    if (chapterLines == null) {
                        chapterLines = new ArrayList<>();
                    }
                    // chapterLines is emptied here, and onChapterParsed fills it again with the
                    // new chapter's lines.
                    chapterLines.clear();
                    // The control row goes just before the placeholder, which is why loadData adds
                    // the placeholder before calling loadBookCatalog.
                    for (int i = 0; i < listItems.size(); i++) {
                        if (listItems.get(i).getViewType() == PlaceholderItem.viewType) {
                            listItems.add(i, chapterControlItem);
                            updateCommentTopIndex();
                            break;
                        }
                    }
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }

            // For video posts the video row goes at index 1, directly after the header, which
            // moves the comment header down by one.
            if (type == 6) {
                if (post.contentType == 6) {
                    videoItem = new VideoItem();
                    listItems.add(1, videoItem);
                    updateCommentTopIndex();
                    recyclerView.getAdapter().notifyDataSetChanged();
                }

            } else {
                // findChapter gives null for a chapter the catalog lacks, and then no download
                // starts.
                Chapter currentChapter = catalog.findChapter(chapter);
                if (currentChapter != null && !catalogLoading) {
                    catalogLoading = true;

                    // The host must be a PostDetailActivity for this cast. It receives the reading
                    // buttons for this book and chapter.
                    if (post != null && getActivity() != null) {
                        ((PostDetailActivity) getActivity()).addReadingButtons(post.bookId, post.chapterId, barId);
                    }

                    // ChapterDownloader reports through onError or onChapterParsed. Both change
                    // listItems, so both check for the nulls onDestroy leaves behind.
                    new ChapterDownloader(getActivity(), currentChapter) {
                        @Override
                        public void onError(Exception exception) {

                            // Resetting catalogLoading is what lets a tap on the failure row call
                            // loadBookCatalog again. The failure row is placed just before the
                            // reward row, and the list refresh is posted to the RecyclerView.
                            catalogLoading = false;
                            if (listItems != null) {
                                for (int i = 0; i < listItems.size(); i++) {
                                    if (listItems.get(i).getViewType() == RewardItem.viewType) {
                                        listItems.add(i, new ChapterFailItem());
                                        updateCommentTopIndex();
                                        break;
                                    }
                                }
                            }
                            if (recyclerView != null) {
                                recyclerView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (recyclerView != null && recyclerView.getAdapter() != null) {
                                            recyclerView.getAdapter().notifyDataSetChanged();
                                        }
                                    }
                                });

                            }

                        }

                        @Override
                        public void onChapterParsed(BookChapter bookChapter) {
                            // The header is looked up again because the list may have been rebuilt
                            // while the download ran.
                            Post post = getCurrentPost();
                            if (bookChapter != null && post != null) {

                                String content = bookChapter.content();
                                if (!TextUtils.isEmpty(content) && listItems != null) {
                                    // The header's content is cleared and the text becomes
                                    // TextLineItem rows instead. Example: "a\nb\nc" gives three
                                    // rows at positions 1 to 3, pushing everything else down, and
                                    // the same three are put at the front of chapterLines for
                                    // later refreshes. Blank lines in the middle become empty
                                    // rows, while String.split drops trailing ones.
                                    post.content = null;

                                    String[] lines = content.split("\n");
                                    List<ListItem> chapterItems = new ArrayList<>();

                                    for (String line : lines) {
                                        chapterItems.add(new TextLineItem(line));
                                    }

                                    listItems.addAll(1, chapterItems);
                                    chapterLines.addAll(0, chapterItems);

                                    // Clearing the temporary list leaves the rows already copied
                                    // into listItems and chapterLines in place.
                                    chapterItems.clear();

                                    updateCommentTopIndex();

                                }
                                recyclerView.getAdapter().notifyDataSetChanged();
                                if (scrollAfterChapter) {
                                    scrollToSupportItem();
                                    scrollAfterChapter = false;

                                }
                            }
                        }
                    }.execute();
                }
            }


        }
    }

    /**
     * Adds one to the CommentTopItem count and writes the new total to the outside title and the
     * header holder, without rebinding the row. Any exception is printed and ignored.
     */
    private void updateCommentCount() {
        if (listItems != null) {
            try {
                for (int i = 0; i < listItems.size(); i++) {
                    if (listItems.get(i).getViewType() == CommentTopItem.viewType) {
                        CommentTopItem commentTopItem = (CommentTopItem) listItems.get(i);
                        commentTopItem.commentCount++;
                        commentCountTitle.setText(String.format("总评论%d条", commentTopItem.commentCount));
                        if (commentTopHolder != null) {
                            commentTopHolder.setCommentCount(commentTopItem.commentCount);
                        }
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The negative offset places the SupportItem row's top edge 16dp above the list's top edge.
     */
    private void scrollToSupportItem() {
        if (listItems != null) {
            for (int i = 0; i < listItems.size(); i++) {
                if (listItems.get(i).getViewType() == SupportItem.viewType) {
                    ((android.support.v7.widget.LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(i, -DensityUtil.dp2px(16));
                    break;
                }
            }
        }
    }

    /**
     * Puts the comment header row at the very top of the list. Without a header row nothing
     * scrolls.
     */
    private void scrollToCommentTop() {
        if (listItems != null) {
            for (int i = 0; i < listItems.size(); i++) {
                if (listItems.get(i).getViewType() == CommentTopItem.viewType) {
                    ((android.support.v7.widget.LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(i, 0);
                    break;
                }
            }
        }

    }

    /**
     * Must run after any insertion before the comment header, because the scroll listener's
     * threshold depends on it. When no header row exists, the old value stays.
     */
    private void updateCommentTopIndex() {
        if (listItems != null) {
            for (int i = 0; i < listItems.size(); i++) {
                if (listItems.get(i).getViewType() == CommentTopItem.viewType) {
                    commentTopIndex = i;
                    break;
                }
            }
        }
    }

    /**
     * Returns true after a toast when the input was disabled for a locked post (lockType 1), and
     * false otherwise.
     */
    @Override
    protected boolean canReply() {
        if (!contentInput.isEnabled()) {
            DialogHelper.showToast("该贴已被锁定");
            return true;
        }
        return false;
    }

    /**
     * Shows the reply popup for the row in pressedPosition next to its more button, hiding the
     * keyboard first if it is up.
     */
    private void showMorePopup(View view) {
        if (getActivity() != null){
            if (keyboardHelper.isKeyboardShown()) {
                inputMethodManager.hideSoftInputFromWindow(contentInput.getWindowToken(), 0);
            }
            boolean isBarMember = ((Boolean) new UserPreferences(getActivity()).barMember().get()).booleanValue();
            // The popup is 158dp by 32dp. With offsets of minus its width and minus its height,
            // showAsDropDown puts its right edge on the anchor's left edge and its bottom on the
            // anchor's bottom.
            int popupWidth = DensityUtil.dp2px(158);
            int popupHeight = DensityUtil.dp2px(32);
            if (morePopup == null) {
                View contentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_post_reply_more, null);
                morePopup = new PopupWindow(contentView,popupWidth,popupHeight);
                morePopup.setFocusable(true);
                morePopup.setOutsideTouchable(true);
                morePopup.setBackgroundDrawable(new ColorDrawable(0));
                // These listeners read pressedPosition at click time, so one popup serves
                // whichever row opened it last.
                contentView.findViewById(R.id.post_comment).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = pressedPosition;
                        Post postModel = getPostAt(position);
                        if (postModel != null) {
                            UserBase user = (UserBase) postModel.user;
                            if (user != null) {
                                LogEntry.log("postrethread", "thread=" + postModel.id);
                                // The header row (id equal to defaultPostId) gets an empty hint,
                                // while a reply gets a hint naming its author.
                                String hint  = postModel.id!=defaultPostId ? String.format("回复%s", user.nick):"";
                                startReply(postModel.id, user, 0, hint, "");
                            }
                        }
                        morePopup.dismiss();
                    }
                });

                contentView.findViewById(R.id.post_report).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogEntry.log("reportrethread", "thread=" + defaultPostId);
                        int position = pressedPosition;
                        Post postModel = getPostAt(position);
                        if (postModel != null) {
                            reportPost(postModel);
                        }
                        morePopup.dismiss();
                    }
                });
            }

            // Dismissing resets pressedPosition to -1, so a later action without a pressed row
            // finds no post. The listener is set again on every show.
            morePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    pressedPosition = -1;
                }
            });
            morePopup.showAsDropDown(view,-popupWidth,-popupHeight);
        }
    }

    VideoItem videoItem;

    /**
     * Delegates to setFloorOnly, which also reloads page one.
     */
    public void applyFloorOnly(boolean floorOnly) {
        setFloorOnly(floorOnly);
    }

    public void openBook(Post post) {
        BookDetailActivity.startWithType(getActivity(), post.bookId, post.barId, post.contentType);
    }

    /**
     * Requires a login, then asks /feedback/reportPost to report the post's id and shows a toast
     * on the answer.
     */
    public void reportPost(Post post) {
        if (post != null) {
            boolean islogined = new UserPreferences(getContext()).id().exists();
            if (!islogined) {
                Intent intent = new Intent(getActivity(), LoginActivity_.class);
                startActivity(intent);
                return;
            }
            ApiRequest request = new ApiRequest(ApiHost.getBaseUrl() + "/feedback/reportPost");
            request.addParam("postId", post.id);
            request.execute(new BaseJsonListener<StateModel>() {
                @Override
                public void onResult(int i, StateModel o) {
                    DialogHelper.showToast("举报成功");
                }
            });
        }
    }


    /**
     * A book already on the shelf disables the button, so it cannot be added a second time from
     * here.
     */
    private void setBookshelfState(boolean hasInShelf) {
        if (hasInShelf) {
            bookshelfButton.setEnabled(false);
            bookshelfButton.setText("已在书架");
        } else {
            bookshelfButton.setEnabled(true);
            bookshelfButton.setText("+书架");
        }
    }

    /**
     * Video row of type 20, placed at index 1 by handleBookCatalog for contentType 6 posts.
     */
    static class VideoItem implements ListItem {
        static int viewType = 20;

        @Override
        public int getViewType() {
            return viewType;
        }
    }

    /**
     * Row of type 19 that ends the list when the server reports more replies.
     */
    private static class HaveMoreItem implements ListItem {
        static int viewType = 19;

        @Override
        public int getViewType() {
            return viewType;
        }
    }

    /**
     * Row of type 18 holding nobility users and their total count, drawn by NobilityHolder.
     */
    private static class NobilityItem implements ListItem {
        static int viewType = 18;
        long nobilityCount;
        ArrayList<NobilityUser> users;

        @Override
        public int getViewType() {
            return viewType;
        }
    }

    /**
     * Row of type 17 wrapping a VipSeat, which VipSeatHolder binds like a post.
     */
    private static class VipSeatItem implements ListItem {
        static int viewType = 17;
        VipSeat seat;

        @Override
        public int getViewType() {
            return viewType;
        }
    }

    /**
     * Row of type 16 holding the number of seat cells OccupyHolder lays out.
     */
    private static class OccupyItem implements ListItem {
        static int viewType = 16;
        int seatCount;

        @Override
        public int getViewType() {
            return viewType;
        }
    }

    private static class OccupyLabelItem implements ListItem {
        static int viewType = 15;

        @Override
        public int getViewType() {
            return viewType;
        }
    }

    /**
     * Comment header row of type 13. Its position is kept in commentTopIndex and its count is
     * raised by updateCommentCount.
     */
    private static class CommentTopItem implements ListItem {
        static int viewType = 13;
        int commentCount;

        @Override
        public int getViewType() {
            return viewType;
        }

        public CommentTopItem(int commentCount) {
            this.commentCount = commentCount;
        }
    }

    /**
     * Supporter avatars, their count, and alreadySupported, where 1 disables the like button.
     */
    private static class SupportItem implements ListItem {
        static int viewType = 12;
        ArrayList<UserBase> supporters;
        int supportCount;
        int alreadySupported;

        @Override
        public int getViewType() {
            return viewType;
        }
    }

    /**
     * Previous and next chapter of the header's chapter, either of which may be null. hideControls
     * hides the navigation, catalog and shelf buttons but leaves favour and comment visible.
     */
    static class ChapterControlItem implements ListItem {
        static int viewType = 11;
        Chapter previousChapter;
        Chapter nextChapter;
        boolean hideControls;

        @Override
        public int getViewType() {
            return viewType;
        }

        public ChapterControlItem(Chapter previousChapter, Chapter nextChapter) {
            this.previousChapter = previousChapter;
            this.nextChapter = nextChapter;
        }
    }

    static class ChapterFailItem implements ListItem {
        /**
         * Type 10 * 10 = 100, apart from every other type in this list.
         */
        static int viewType = TextLineItem.viewType * 10;

        @Override
        public int getViewType() {
            return viewType;
        }

        public ChapterFailItem() {
        }
    }

    /**
     * One line of parsed chapter text, type 10.
     */
    static class TextLineItem implements ListItem {
        static int viewType = 10;
        public String text;

        @Override
        public int getViewType() {
            return viewType;
        }

        public TextLineItem(String text) {
            this.text = text;
        }
    }

    private static class ImageGridItem implements ListItem {
        /**
         * Type 9 * 10 = 90.
         */
        static int viewType = ImageItem.viewType * 10;
        public Post post;

        @Override
        public int getViewType() {
            return viewType;
        }

        public ImageGridItem(Post post) {
            this.post = post;
        }
    }

    /**
     * One full-width big picture. index selects it in post.bigPics and in post.bigPicSizeArray.
     */
    private static class ImageItem implements ListItem {
        static int viewType = 9;
        public Post post;
        public int index;

        @Override
        public int getViewType() {
            return viewType;
        }

        public ImageItem(Post post, int index) {
            this.post = post;
            this.index = index;
        }
    }

    /**
     * Empty row whose only job is to mark where the chapter-control row gets inserted.
     */
    class PlaceholderHolder extends BaseHolder<PlaceholderItem> {

        public PlaceholderHolder(View itemView) {
            super(itemView);
        }

        public void bindPlaceholder(PlaceholderItem item, int position) {

        }
    }

    static class PlaceholderItem implements ListItem {
        static int viewType = 21;

        @Override
        public int getViewType() {
            return viewType;
        }
    }

    /**
     * The holder stores the player in the fragment field, so the pause in onPause() and the release in
     * onDestroy() reach it.
     */
    class VideoHolder extends BaseHolder<VideoItem> {

        public VideoHolder(View itemView) {
            super(itemView);
            // Battery and network listening are switched on, so the player reports the network
            // changes handled in bindVideo.
            videoPlayer = (MNViderPlayer) itemView.findViewById(R.id.mn_videoplayer);
            videoPlayer.setIsNeedBatteryListen(true);
            videoPlayer.setIsNeedNetChangeListen(true);
        }


        public void bindVideo(VideoItem item, int position) {

            // The header post's content is used as the video source and its title as the title.
            // The firstVideoLoad guard keeps a rebind from setting the source again.
            Post post = getCurrentPost();
            if (firstVideoLoad) {
                firstVideoLoad = false;
                videoPlayer.setVideoSource(post.content, post.title);
                videoPlayer.setOnCompletionListener(new MNViderPlayer.CompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer p) {

                    }
                });


                videoPlayer.setOnNetChangeListener(new MNViderPlayer.NetChangeListener() {
                    @Override
                    public void onWifiConnected(MediaPlayer p) {

                    }

                    @Override
                    public void onMobileConnected(MediaPlayer p) {
                        DialogHelper.showToast("请注意,当前网络状态切换为3G/4G网络");
                    }

                    @Override
                    public void onNetworkUnavailable(MediaPlayer p) {
                        DialogHelper.showToast("当前网络不可用,检查网络设置");
                    }
                });
            }
        }
    }

    class HaveMoreHolder extends BaseHolder<HaveMoreItem>  {
        TextView haveMoreView;

        public HaveMoreHolder(View itemView) {
            super(itemView);
            haveMoreView = (TextView) itemView.findViewById(R.id.have_more);

            // Opens the full comment list in a generic fragment host, passing the post and bar
            // ids.
            haveMoreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("postId", defaultPostId);
                    bundle.putLong("barId", barId);
                    FragmentActivity.start(getActivity(), "全部评论", PostAllCommentFragment_.class.getName(), bundle);
                }
            });
        }

        public void bindHaveMore(HaveMoreItem item, int position) {

        }
    }


    /**
     * Clicks on the avatars go through the adapter and open the author's rank page in
     * onItemClick2.
     */
    static class NobilityHolder extends BaseHolder<NobilityItem> {
        NobilityAvatarsView avatarsView;

        public NobilityHolder(View itemView) {
            super(itemView);
            avatarsView = (NobilityAvatarsView) itemView.findViewById(R.id.nobility_users_view);
            avatarsView.setOnClickListener(this);
        }

        public void bindNobility(NobilityItem item, int position) {
            avatarsView.setUsers(item.users, item.nobilityCount);
        }
    }


    class VipSeatHolder extends BasePostHolder {
        ImageView squeezeView;

        public VipSeatHolder(View itemView) {
            super(itemView);
            squeezeView = (ImageView) itemView.findViewById(R.id.squeeze);
            squeezeView.setOnClickListener(this);
        }

        /**
         * Returns the row's VipSeat as the post when the row at position is a VipSeatItem, and
         * null otherwise.
         */
        @Override
        public Post getPost(int position) {
            if (listItems == null) {
                return null;
            } else {
                ListItem listItem = listItems.get(position);
                if (listItem != null && listItem instanceof VipSeatItem) {
                    VipSeatItem vipSeatItem = (VipSeatItem) listItem;
                    if (vipSeatItem != null) {
                        return vipSeatItem.seat;
                    }
                }
                return null;
            }
        }

        @Override
        public PostImageBaseAdapter createImageAdapter(Post post) {
            return null;
        }

        public void bindVipSeat(VipSeatItem item, int position) {
            VipSeat post = item.seat;
            if (post != null) {
                bindPost(post);
                TextDecorator.decorate(postContent);
            }
        }

        /**
         * Clicks on this row, the squeeze button included, land in this empty override.
         */
        @Override
        public void onClick(View v) {
        }
    }

    static class OccupyLabelHolder extends BaseHolder<OccupyLabelItem> {

        public OccupyLabelHolder(View itemView) {
            super(itemView);
        }
    }

    class OccupyHolder extends BaseHolder<OccupyItem> {
        LinearLayout layout;

        public OccupyHolder(View itemView) {
            super(itemView);
            layout = (LinearLayout) itemView.findViewById(R.id.occupy_layout);
        }

        /**
         * Rebuilds the cells on every bind, so a recycled holder never keeps old ones. Each cell
         * gets width 0 and weight 1; for example, 4 seats give four equal quarters. A count of 0
         * or less hides the layout.
         */
        public void bindOccupy(OccupyItem item, int position) {
            layout.removeAllViews();
            if (item.seatCount > 0) {
                layout.setVisibility(View.VISIBLE);
                LayoutInflater inflater = LayoutInflater.from(itemView.getContext());
                for (int i = 0; i < item.seatCount; i++) {
                    View occupyChild = inflater.inflate(R.layout.item_bar_post_detail_occupy_child, null);

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);

                    layout.addView(occupyChild, lp);
                }
            } else {
                layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Previous and next chapter, catalog, comment, favour and bookshelf buttons. Their clicks go
     * through the adapter's onItemClick2.
     */
    class ChapterControlHolder extends BaseHolder<ChapterControlItem> {

        Button lastChapterButton, nextChapterButton;
        TextView catalogView, commentView, favourView;
        BadgeView2 favourBadge;

        public ChapterControlHolder(View itemView) {
            super(itemView);
            lastChapterButton = (Button) itemView.findViewById(R.id.last_chapter);
            nextChapterButton = (Button) itemView.findViewById(R.id.next_chapter);
            catalogView = (TextView) itemView.findViewById(R.id.catalog);
            commentView = (TextView) itemView.findViewById(R.id.comment);
            favourView = (TextView) itemView.findViewById(R.id.favour);
            // Stored in the fragment field, so setBookshelfState and the bookshelf click act on
            // this row.
            bookshelfButton = (TextView) itemView.findViewById(R.id.bookshelf);

            favourBadge = new BadgeView2(PostDetailNewFragment.this.getContext());
            favourBadge.setTargetView(favourView);

            lastChapterButton.setOnClickListener(this);
            nextChapterButton.setOnClickListener(this);
            catalogView.setOnClickListener(this);
            commentView.setOnClickListener(this);
            favourView.setOnClickListener(this);

            bookshelfButton.setOnClickListener(this);
        }

        /**
         * The favour state comes from the header post: supported shows the clicked icon and
         * disables the button. The navigation buttons carry the target chapter's postId as tag, or
         * a null tag and a disabled state when there is no such chapter. onItemClick2 ignores null
         * tags.
         */
        public void bindChapterControl(ChapterControlItem item, int position) {
            Post post = getCurrentPost();
            favourBadge.setBadgeCount(post.supportCount);
            if (post.support) {
                Drawable top = PostDetailNewFragment.this.getResources().getDrawable(R.drawable.icon_post_detail_favour_click);
                top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
                favourView.setCompoundDrawables(null, top, null, null);
                favourView.setTextColor(PostDetailNewFragment.this.getResources().getColor(R.color.color_text_new));
                favourView.setEnabled(false);
            } else {
                Drawable top = PostDetailNewFragment.this.getResources().getDrawable(R.drawable.icon_post_detail_favour);
                top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
                favourView.setCompoundDrawables(null, top, null, null);
                favourView.setTextColor(PostDetailNewFragment.this.getResources().getColor(R.color.color_text_nine));
                favourView.setEnabled(true);
            }


            if (item == null || item.hideControls) {
                bookshelfButton.setVisibility(View.GONE);
                catalogView.setVisibility(View.GONE);

                lastChapterButton.setVisibility(View.GONE);
                nextChapterButton.setVisibility(View.GONE);

            } else {

                bookshelfButton.setVisibility(View.VISIBLE);
                catalogView.setVisibility(View.VISIBLE);
                lastChapterButton.setVisibility(View.VISIBLE);
                nextChapterButton.setVisibility(View.VISIBLE);
                if (item.previousChapter != null || item.nextChapter != null) {


                    if (item.previousChapter != null) {
                        lastChapterButton.setTag(item.previousChapter.postId);
                        lastChapterButton.setEnabled(true);
                        lastChapterButton.setTextColor(PostDetailNewFragment.this.getResources().getColor(R.color.read_view_text_color1));
                    } else {
                        lastChapterButton.setTag(null);
                        lastChapterButton.setEnabled(false);
                        lastChapterButton.setTextColor(PostDetailNewFragment.this.getResources().getColor(R.color.read_view_text_color2));
                    }
                    if (item.nextChapter != null) {
                        nextChapterButton.setTag(item.nextChapter.postId);
                        nextChapterButton.setEnabled(true);
                        nextChapterButton.setTextColor(PostDetailNewFragment.this.getResources().getColor(R.color.read_view_text_color1));
                    } else {
                        nextChapterButton.setTag(null);
                        nextChapterButton.setEnabled(false);
                        nextChapterButton.setTextColor(PostDetailNewFragment.this.getResources().getColor(R.color.read_view_text_color2));
                    }
                }
            }
        }
    }

    /**
     * Opens the gift and reward screens through onItemClick2 when the gift line or the count is
     * tapped.
     */
    static class RewardHolder extends BaseHolder<RewardItem> {
        TextView rewardView;
        GiftLineView giftLineView;

        public RewardHolder(View itemView) {
            super(itemView);
            rewardView = (TextView) itemView.findViewById(R.id.reward);
            giftLineView = (GiftLineView) itemView.findViewById(R.id.gift_line);
            giftLineView.setOnClickListener(this);
            rewardView.setOnClickListener(this);
        }

        /**
         * The colour span runs from index 2, the end of the two-character prefix, to the end of
         * the count. SPAN_EXCLUSIVE_EXCLUSIVE keeps the suffix appended next uncoloured. Example:
         * 37 gifts colour characters 2 to 4.
         */
        public void bindReward(RewardItem item, int position) {
            SpannableStringBuilder span = new SpannableStringBuilder("已有");
            span.append(String.valueOf(item.giftCount));
            span.setSpan(new ForegroundColorSpan(itemView.getResources().getColor(R.color.color_selected)), 2, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.append("人打赏");
            rewardView.setText(span);
            giftLineView.setGifts(item.giftUsers);
        }
    }

    /**
     * Base of every row holder. createAndBindHolder registers PostAdapter as each holder's click
     * listener, so views set with setOnClickListener(this) reach onItemClick2.
     */
    public abstract static class BaseHolder<T extends ListItem> extends ClickViewHolder {

        public BaseHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The whole row is clickable, and onItemClick2 retries the catalog load for the R.id.fail
     * view.
     */
    static class ChapterFailHolder extends BaseHolder<TextLineItem> {

        public ChapterFailHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }
    }


    class TextLineHolder extends BaseHolder<TextLineItem> {
        private MixedTextImageLayout textLayout;

        public TextLineHolder(View itemView) {
            super(itemView);
            textLayout = (MixedTextImageLayout) itemView.findViewById(R.id.layout);
            itemView.setOnClickListener(this);
        }

        public void bindTextLine(TextLineItem item, int position) {
            textLayout.setContent(item.text);
        }
    }

    /**
     * Comment header with the total, an order box and a refresh button. Its handlers reuse the
     * fragment's onOrderCheckChanged and onRefreshClick.
     */
    class CommentTopHolder extends BaseHolder<CommentTopItem> {
        TextView countView;

        CheckBox orderCheck;
        ImageView refreshButton;
        LinearLayout listLayout;
        View parentView;

        public CommentTopHolder(View itemView) {
            super(itemView);

            listLayout = (LinearLayout) itemView.findViewById(R.id.post_reply_list_layout);
            parentView = (View) listLayout.getParent();

            countView = (TextView) itemView.findViewById(R.id.post_count);
            orderCheck = (CheckBox) itemView.findViewById(R.id.list_choose);
            refreshButton = (ImageView) itemView.findViewById(R.id.list_refresh);
            orderCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onOrderCheckChanged(view);
                }
            });
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onRefreshClick(view);
                }
            });
        }

        /**
         * The order box is reset from the stored habit on each bind, so it matches the outside
         * box.
         */
        public void bindCommentTop(CommentTopItem item, int position) {
            setCommentCount(item.commentCount);
            orderCheck.setChecked(((Integer) sortSettings.replyReadHabit().get()) == 2);
        }

        /**
         * A count of 0 or less hides the whole block. Otherwise both this row and the outside
         * title show the total.
         */
        public void setCommentCount(int count) {
            if (count > 0) {
                parentView.setVisibility(View.VISIBLE);
                String title = String.format("总评论%d条", count);
                countView.setText(title);
                if (commentCountTitle != null) {
                    commentCountTitle.setText(title);
                }

            } else {
                parentView.setVisibility(View.GONE);
            }
        }
    }

    static class SupportHolder extends BaseHolder<SupportItem> {
        LinearListView supportList;
        ImageView supportCountView;
        TextView supportCountText;
        int supportCount;

        public SupportHolder(View itemView) {
            super(itemView);
            supportList = (LinearListView) itemView.findViewById(R.id.post_support_list);
            supportCountView = (ImageView) itemView.findViewById(R.id.input_support);
            supportCountText = (TextView) itemView.findViewById(R.id.post_support_count);
            supportCountView.setOnClickListener(this);
        }

        /**
         * supportCount is copied from the item so addSupporter can count up from it. The count
         * text is left as it was when the item's count is 0.
         */
        public void bindSupport(SupportItem item, int position) {

            if (item.alreadySupported == 1) {
                supportCountView.setEnabled(false);
            }
            SupportAvatarAdapter adapter = new SupportAvatarAdapter(item.supporters);

            supportList.setAdapter(adapter);

            supportList.setOnItemClickListener(adapter);

            supportCount = item.supportCount;
            if (item.supportCount > 0) {
                supportCountText.setText(String.format("%d个赞", item.supportCount));
            }

        }

        /**
         * Raises the count and text. An avatar is added only while the adapter holds at most 5
         * users: it is appended once its image loads and slides up from one own height below with
         * a 300 ms overshoot. Its left margin comes from the adapter count, so it is 10dp unless
         * it is the first avatar.
         */
        public void addSupporter(UserBase user) {
            supportCount++;
            supportCountText.setText(String.format("%d个赞", supportCount));
            SupportAvatarAdapter adapter = (SupportAvatarAdapter) supportList.getAdapter();
            if (adapter != null && adapter.getCount() <= 5) {

                final ImageView avatarView = adapter.createAvatarView(supportList.getContext(), adapter.getCount());
                ImageLoader.getInstance().displayImage(user.head, avatarView, OjiaApplication.portraitOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (supportList != null) {
                            supportList.addView(view);
                            TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                                    Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
                            ta.setInterpolator(new OvershootInterpolator());
                            ta.setDuration(300);
                            view.startAnimation(ta);
                        }
                    }
                });
            }
        }
    }

    /**
     * Gift total and giver list for the reward row. loadData passes only the total and a null
     * list.
     */
    static class RewardItem implements ListItem {
        static int viewType = 14;
        int giftCount;
        ArrayList<String> giftUsers;

        @Override
        public int getViewType() {
            return viewType;
        }

        public RewardItem(int giftCount, ArrayList<String> giftUsers) {
            this.giftCount = giftCount;
            this.giftUsers = giftUsers;
        }
    }

    /**
     * Last reward row built by loadData. onDestroy clears it.
     */
    RewardItem giftItem;

    class ImageGridHolder extends BaseHolder<ImageGridItem> {

        GridView gridView;

        public ImageGridHolder(View itemView) {
            super(itemView);
            gridView = (GridView) itemView.findViewById(R.id.post_images_grid);

        }

        /**
         * A new adapter is built on each bind with its max count set to the picture count, and
         * grid clicks are passed to the adapter's own onItemClick.
         */
        public void bindImageGrid(ImageGridItem item, int position) {

            final PostImageAdapter adapter = new PostImageAdapter(getActivity(), item.post);
            adapter.setLayoutMode(1);

            if (item.post.pics != null) {
                adapter.setMaxCount(item.post.pics.size());
            }
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    adapter.onItemClick(null, view, position, id);

                }
            });


            gridView.setVisibility(View.VISIBLE);


            // Rows are the picture count divided by 3, rounded up, and the height is rows times
            // item size plus one gap between each pair of rows. Example: 5 pictures give 2 rows,
            // so 2 * size + 1 * gap.
            int rowNumber = adapter.getCount() / 3 + (adapter.getCount() % 3 != 0 ? 1 : 0);

            int gridHeight = adapter.getItemSize() * rowNumber + adapter.getGap() * (rowNumber - 1);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gridView.getLayoutParams();
            // The height is written into the grid's existing LayoutParams object.
            params.height = gridHeight;
        }
    }

    static class ImageHolder extends BaseHolder<ImageItem> {
        ImageView imageView;
        int margin;

        public DisplayImageOptions imageOptions;

        public ImageHolder(View itemView) {
            super(itemView);
            // No memory cache, disk cache on, EXIF orientation applied, and a default image while
            // loading.
            imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_default).cacheInMemory(false).cacheOnDisk(true).considerExifParams(true).build();
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            imageView.setOnClickListener(this);


            // 12dp kept free on each side of the picture.
            margin = DensityUtil.dp2px(12);

            itemView.setOnClickListener(this);
        }

        public void bindImage(ImageItem item, int position) {

            // The width is the shorter screen side less both margins, so it is the same in either
            // orientation. The height equals the width unless a size is known, and then it is
            // width times h/w. Example: 1080 px wide with 36 px margins gives 1008; an 800x600
            // picture gives rate 1.26 and height 756.
            int windowWidth = Math.min(DensityUtil.screenWidth, DensityUtil.screenHeight);
            int width = windowWidth - margin * 2;
            int height = width;
            int index = item.index;
            try {
                if (item.post.bigPicSizeArray != null && item.post.bigPicSizeArray.size() > index) {
                    PicSize picSize = item.post.bigPicSizeArray.get(index);
                    if (picSize != null) {


                        float rate = (float) width / picSize.w;
                        height = (int) (rate * picSize.h);
                    }
                }

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
                imageView.setLayoutParams(layoutParams);

                // The index tag is what onItemClick2 reads to open the viewer at this picture.
                imageView.setTag(index);

                imageView.setMaxWidth(width);
                imageView.setMaxHeight(height);

                final String url = item.post.bigPics.get(index);
                ImageLoader.getInstance().displayImage(url, imageView, imageOptions);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static class SupportAvatarAdapter extends BaseListAdapter implements LinearListView.OnItemClickListener {
        private ArrayList<UserBase> users;
        private int avatarSize;

        public SupportAvatarAdapter(ArrayList<UserBase> users) {
            this.users = users;
            // Avatars are 30dp squares.
            avatarSize = DensityUtil.dp2px(30);
        }

        @Override
        public int getCount() {
            return users == null ? 0 : users.size();
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            ImageView imageView = createAvatarView(parent.getContext(), position);

            UserBase user = users.get(position);
            ImageLoader.getInstance().displayImage(user.head, imageView, OjiaApplication.portraitOptions);
            return imageView;
        }

        public ImageView createAvatarView(Context context, int position) {
            ImageView imageView = new ImageView(context);

            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(avatarSize, avatarSize);
            // 10dp of space before every avatar except the first.
            layoutParams.setMargins(position != 0 ? DensityUtil.dp2px(10) : 0, 0, 0, 0);

            imageView.setLayoutParams(layoutParams);

            return imageView;
        }

        /**
         * Posts the tapped UserBase on the event bus, and onEventMainThread(UserBase) opens that
         * user's profile.
         */
        @Override
        public void onItemClick(LinearListView parent, View view, int position, long id) {
            UserBase user = users.get(position);
            if (user != null) {
                de.greenrobot.event.EventBus.getDefault().post(user);
            }
        }
    }

    private abstract class BasePostHolder extends PostViewHolder {

        TextView coinView;

        public BasePostHolder(View itemView) {
            super(itemView);
            coinView = (TextView) itemView.findViewById(R.id.post_add_coin);
        }

        /**
         * The coin label is hidden first because holders are reused, and shows only when oPoint is
         * above 0 and a giver exists. hongbaoType 2 shows oPoint / 100 to two decimals, so 1234
         * shows 12.34. Other types use integer division, so 1234 shows 12. Dividing by 100 always
         * terminates, so BigDecimal.divide does not throw here.
         */
        @Override
        public void bindPost(Post post) {
            super.bindPost(post);
            if (coinView != null) {
                coinView.setVisibility(View.GONE);
                if (post.oPoint > 0 && post.giveUser != null) {
                    coinView.setVisibility(View.VISIBLE);
                    if (post.hongbaoType == 2) {
                        BigDecimal coin = new BigDecimal(post.oPoint);
                        coin = coin.divide(new BigDecimal(100)).setScale(2, BigDecimal.ROUND_HALF_UP);
                        coinView.setText(post.giveUser.nick + "赠送" + coin.floatValue() + "偶币");
                    } else {
                        coinView.setText(String.format("%s赠送%d偶币", post.giveUser.nick, (post.oPoint / 100)));
                    }
                }
            }
        }

        @Override
        public Activity getActivity() {
            return PostDetailNewFragment.this.getActivity();
        }

        /**
         * Floor 1 shows only the time, and floor n above 1 shows n - 1 as its number, so floor 3
         * shows 2. Floors of 0 or less leave the time view untouched.
         */
        @Override
        protected void bindTime(Post post) {
            if (postTime != null && post.floor > 0) {
                if (post.floor == 1) {
                    postTime.setText(TimeFormatter.format2(post.createTime));
                } else {
                    postTime.setText(String.format("%d楼  %s", post.floor - 1, TimeFormatter.format2(post.createTime)));
                }

            }
        }
    }

    /**
     * Maps listItems rows to holders by view type. The row's view type serves as both its item
     * view type and its item id.
     */
    private class PostAdapter extends RecyclerView.Adapter implements ClickViewHolder.ItemClickCallback {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createAndBindHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ClickViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return listItems == null ? 0 : listItems.size();
        }

        @Override
        public long getItemId(int position) {
            return listItems.get(position).getViewType();
        }

        @Override
        public int getItemViewType(int position) {
            return listItems.get(position).getViewType();
        }

        /**
         * Each type inflates its own layout, and SupportHolder and CommentTopHolder are also
         * stored in fragment fields. An unknown type gets an empty View inside a plain
         * ClickViewHolder.
         */
        public ClickViewHolder createHolder(ViewGroup parent, int viewType) {
            ClickViewHolder holder;

            if (viewType == 1) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bar_post_detail, parent, false);

                holder = new PostHeaderHolder(view);
            } else if (viewType == 0) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bar_post_detail_reply, parent, false);
                holder = new ReplyHolder(view);
            } else if (viewType == ImageItem.viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bar_post_detail_image, parent, false);
                holder = new ImageHolder(view);
            } else if (viewType == ImageGridItem.viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bar_post_detail_image_grid, parent, false);
                holder = new ImageGridHolder(view);
            } else if (viewType == TextLineItem.viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.test, parent, false);
                holder = new TextLineHolder(view);
            } else if (viewType == ChapterFailItem.viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bar_post_detail_chapter_fail, parent, false);
                holder = new ChapterFailHolder(view);
            } else if (viewType == ChapterControlItem.viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bar_post_detail_chapter_control, parent, false);
                holder = new ChapterControlHolder(view);
            } else if (viewType == SupportItem.viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bar_post_detail_support, parent, false);
                supportHolder = new SupportHolder(view);
                holder = supportHolder;
            } else if (viewType == CommentTopItem.viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bar_post_detail_comment_top, parent, false);
                commentTopHolder = new CommentTopHolder(view);
                holder = commentTopHolder;
            } else if (viewType == RewardItem.viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bar_post_detail_reward, parent, false);
                holder = new RewardHolder(view);
            } else if (viewType == OccupyItem.viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bar_post_detail_occupy, parent, false);
                holder = new OccupyHolder(view);
            } else if (viewType == OccupyLabelItem.viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bar_post_detail_occupy_label, parent, false);
                holder = new OccupyLabelHolder(view);
            } else if (viewType == VipSeatItem.viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bar_post_detail_occupy_squeeze, parent, false);
                holder = new VipSeatHolder(view);
            } else if (viewType == NobilityItem.viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bar_post_detail_nobility, parent, false);
                holder = new NobilityHolder(view);
            } else if (viewType == HaveMoreItem.viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bar_post_detail_have_more, parent, false);
                holder = new HaveMoreHolder(view);
            } else if (viewType == VideoItem.viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post_detail_video, parent, false);
                holder = new VideoHolder(view);
            } else if (viewType == PlaceholderItem.viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post_detail_placeholder, parent, false);
                holder = new PlaceholderHolder(view);
            } else {
                View view = new View(parent.getContext());

                holder = new ClickViewHolder(view);
            }
            return holder;

        }

        /**
         * The adapter registers itself as click callback, so holder clicks come back to
         * onItemClick2.
         */
        public ClickViewHolder createAndBindHolder(ViewGroup parent, int viewType) {
            ClickViewHolder holder = createHolder(parent, viewType);
            holder.setClickListener(this);
            return holder;
        }

        /**
         * Casts the holder according to the row's type. Types without a branch here, such as
         * ChapterFailItem and OccupyLabelItem, have nothing to bind.
         */
        public void bindHolder(ClickViewHolder holder, int position) {

            int viewType = getItemViewType(position);

            if (viewType == 1) {
                ((PostHeaderHolder) holder).bindHeader(getCurrentPost());

            } else if (viewType == 0) {
                ((ReplyHolder) holder).bindPost5(getPostAt(position));
            } else if (viewType == ImageItem.viewType) {
                ((ImageHolder) holder).bindImage((ImageItem) listItems.get(position), position);
            } else if (viewType == ImageGridItem.viewType) {
                ((ImageGridHolder) holder).bindImageGrid((ImageGridItem) listItems.get(position), position);
            } else if (viewType == TextLineItem.viewType) {
                ((TextLineHolder) holder).bindTextLine((TextLineItem) listItems.get(position), position);
            } else if (viewType == ChapterControlItem.viewType) {
                ((ChapterControlHolder) holder).bindChapterControl((ChapterControlItem) listItems.get(position), position);
            } else if (viewType == SupportItem.viewType) {
                ((SupportHolder) holder).bindSupport((SupportItem) listItems.get(position), position);
            } else if (viewType == CommentTopItem.viewType) {
                ((CommentTopHolder) holder).bindCommentTop((CommentTopItem) listItems.get(position), position);
            } else if (viewType == RewardItem.viewType) {
                ((RewardHolder) holder).bindReward((RewardItem) listItems.get(position), position);
            } else if (viewType == OccupyItem.viewType) {
                ((OccupyHolder) holder).bindOccupy((OccupyItem) listItems.get(position), position);
            } else if (viewType == VipSeatItem.viewType) {
                ((VipSeatHolder) holder).bindVipSeat((VipSeatItem) listItems.get(position), position);
            } else if (viewType == NobilityItem.viewType) {
                ((NobilityHolder) holder).bindNobility((NobilityItem) listItems.get(position), position);
            } else if (viewType == HaveMoreItem.viewType) {
                ((HaveMoreHolder) holder).bindHaveMore((HaveMoreItem) listItems.get(position), position);
            } else if (viewType == VideoItem.viewType) {
                ((VideoHolder) holder).bindVideo((VideoItem) listItems.get(position), position);
            } else if (viewType == PlaceholderItem.viewType) {
                ((PlaceholderHolder) holder).bindPlaceholder((PlaceholderItem) listItems.get(position), position);
            }
        }

        /**
         * Handles clicks from every holder by view id. A detached fragment ignores them, and rows
         * are found through getCurrentPost or view tags.
         */
        @Override
        public void onItemClick2(View view, int position, long id) {
            if (getActivity() == null) {
                return;
            }
            switch (view.getId()) {
                // The chapter buttons' tags hold the target chapter's postId, and a null tag (no
                // such chapter) does nothing.
                case R.id.last_chapter:
                    com.umeng.analytics.MobclickAgent.onEvent(AppStore.application, "4000_click_next_pre_chapter");
                    if (view.getTag() != null) {
                        long chapterPostId = (Long) view.getTag();
                        LogEntry.log("readthread", "thread=" + chapterPostId);

                        PostDetailActivity.start(getActivity(), view, chapterPostId);
                    }
                    break;
                case R.id.next_chapter:
                    com.umeng.analytics.MobclickAgent.onEvent(AppStore.application, "4000_click_next_pre_chapter");
                    if (view.getTag() != null) {
                        long chapterPostId = (Long) view.getTag();
                        LogEntry.log("readthread", "thread=" + chapterPostId);
                        PostDetailActivity.start(getActivity(), view, chapterPostId);
                    }
                    break;
                case R.id.catalog:
                    Post post = getCurrentPost();
                    if (post != null) {
                        LogEntry.log("readingcatalog", "book=" + post.bookId);
                        com.umeng.analytics.MobclickAgent.onEvent(AppStore.application, "4000_show_book_catalog");
                        CatalogActivity.start(getActivity(), post.bookId, post.chapterId, barId);
                    }
                    break;
                // Retry after a failed chapter download. It works because onError reset
                // catalogLoading.
                case R.id.fail:
                    Post postModle = getCurrentPost();
                    if (postModle != null) {
                        loadBookCatalog(postModle.bookId, postModle.chapterId, postModle.contentType);
                    }
                    break;
                case R.id.input_support:

                    onLikeClick(view);
                    LogEntry.log("likethread", "thread=" + defaultPostId);
                    break;
                case R.id.nobility_users_view:
                    Post postModel = getCurrentPost();
                    if (postModel != null && postModel.user != null) {
                        MainRankActivity.startWithTab(getActivity(), postModel.user.authorId, R.id.shouhu_radio);
                    }

                    break;
                case R.id.gift_line:
                    Post post2 = getCurrentPost();
                    if (post2 != null && post2.user != null) {
                        AuthorGiftFragment.startAuthorGift(getActivity(), post2.user.authorId);
                    }
                    break;
                // Opens the viewer with every big picture of the header, starting at the index
                // ImageHolder stored as the tag. Errors are logged and swallowed.
                case R.id.imageView:

                    try {
                        Post post1 = getCurrentPost();
                        if (post1 != null) {


                            ArrayList<String> photoUrls = post1.bigPics;
                            if (photoUrls != null) {
                                ArrayList<PhotoModel> models = new ArrayList<>();

                                for (int i = 0; i < photoUrls.size(); i++) {
                                    PhotoModel model = new PhotoModel(photoUrls.get(i));
                                    model.defaultSmall = false;
                                    model.src = post1.bigPics.get(i);
                                    models.add(model);
                                }

                                PhotoViewActivity.launch(getActivity(), view, models, (Integer) view.getTag());

                            }
                        }
                    } catch (Exception e) {
                        Log.e("OJIA", e.getMessage(), e);
                    }

                    break;
                // A login is required. The gift screen then opens for the header's author, bar and
                // post.
                case R.id.reward:
                    boolean islogined = new UserPreferences(getContext()).id().exists();
                    if (!islogined) {
                        Intent intent = new Intent(getActivity(), LoginActivity_.class);
                        startActivity(intent);
                        return;
                    }
                    Post post3 = getCurrentPost();
                    if (post3 != null) {
                        UserBase user = (UserBase) post3.user;
                        GiftGiveActivity.openWithBar(getActivity(), defaultPostId, user.authorId, user.nick, post3.barId, post3.id);
                        LogEntry.log("awardthread", "chapter=" + chapterId, "thread=" + defaultPostId);
                    }
                    break;
                // Shows the hint and forces the keyboard up on the reply input.
                case R.id.comment:
                    hintView.setVisibility(View.VISIBLE);
                    contentInput.requestFocus();
                    inputMethodManager.showSoftInput(contentInput, InputMethodManager.SHOW_FORCED);
                    break;
                // Likes the header post. On the answer every type-1 row is marked supported and
                // counted up, and the whole list rebinds, which disables the favour button.
                case R.id.favour:
                    boolean logined = new UserPreferences(getContext()).id().exists();
                    if (!logined) {
                        Intent intent = new Intent(getActivity(), LoginActivity_.class);
                        startActivity(intent);
                        return;
                    }
                    PostSender.supportPost(defaultPostId, new BaseJsonListener<Serializable>() {
                        @Override
                        public void onResult(int stateCode, Serializable result) {
                            DialogHelper.showToast("点赞成功");
                            if (listItems != null && !listItems.isEmpty()) {
                                for (ListItem item : listItems) {
                                    if (item.getViewType() == 1) {
                                        Post post = (Post) item;
                                        post.supportCount++;
                                        post.support = true;
                                    }
                                }
                            }
                            PostAdapter.this.notifyDataSetChanged();
                        }

                    });

                    break;
                // Only a true result marks the shelf state, stores the book locally and posts an
                // AttentionEvent with type 1, the book and the bar.
                case R.id.bookshelf:

                    BookApi.addToShelf(getActivity(), bookId, new BaseJsonListener<ProtectExist>() {
                        @Override
                        public void onResult(int i, ProtectExist o) {
                            if(o.result){
                                DialogHelper.showToast("加入书架成功");
                                setBookshelfState(true);
                                if(bookshelfDao != null) {
                                    bookshelfDao.createOrUpdate(new Bookshelf(bookId));
                                }
                                de.greenrobot.event.EventBus.getDefault().post(new AttentionEvent(1, bookId, barId));
                            }else{
                                DialogHelper.showToast("加入书架失败");
                            }

                        }
                    });

                    break;
            }
        }

    }

    private class PostHeaderHolder extends BasePostHolder {


        ImageView louzhuView;
        TextView barNameView;
        View managerView;

        /**
         * Long-pressing the title or the content copies its text to the clipboard. Any exception
         * only prints.
         */
        public PostHeaderHolder(View itemView) {
            super(itemView);
            postTitle.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    try {
                        ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        CharSequence text = ((TextView) v).getText();
                        cmb.setText(text);
                        DialogHelper.showToast("已复制标题");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            });

            postContent.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    try {
                        ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        CharSequence text = ((TextView) v).getText();
                        cmb.setText(text);
                        DialogHelper.showToast("已复制内容");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            });

            // The header is read during construction to set the bar name. The adapter creates this
            // holder only for a type-1 row, so a header exists at that point.
            Post post = getCurrentPost();
            louzhuView = (ImageView) itemView.findViewById(R.id.user_louzhu);

            barNameView = (TextView) itemView.findViewById(R.id.bar_name);
            barNameView.setOnClickListener(this);
            barNameView.setText(post.barName);
            managerView = itemView.findViewById(R.id.post_manager);
            managerView.setOnClickListener(this);
            // The manager button shows only when hasJoined is set and the view has a parent.
            if (hasJoined && (View) managerView.getParent() !=null) {
                managerView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * The bar name opens the bar, and the manager button opens the post manager dialog for the
         * author and post. super.onClick runs afterwards in both cases.
         */
        @Override
        public void onClick(View v) {
            if (getActivity() != null) {
                if (v == barNameView) {
                    Post post = getCurrentPost();
                    BarActivity.start(getActivity(), post.barId, post.barName, 0);
                } else if (v == managerView) {
                    Post post = getCurrentPost();
                    if (post != null && post.user != null) {
                        new PostManagerDialog(getActivity(), post.user.uid, post.id).show();
                    }
                }
                super.onClick(v);
            }
        }

        /**
         * Links URLs in the content and applies TextDecorator after the base bind.
         */
        public void bindHeader(Post post) {
            if (post != null) {
                bindPost(post);

                UrlLinkifier.linkify(postContent);
                TextDecorator.decorate(postContent);
            }
        }

        @Override
        public PostImageBaseAdapter createImageAdapter(Post post) {
            return null;
        }

        @Override
        public Post getPost(int position) {
            return getCurrentPost();
        }
    }

    /**
     * Row for one reply floor with up to 3 nested comments, a like count, the louzhu icon and
     * nobility avatars.
     */
    private class ReplyHolder extends BasePostHolder implements View.OnLongClickListener {

        LinearLayout replyLayout;
        TextView replyMoreView;

        LinearListView replyList;

        TextView supportView, replyView;

        ImageView louzhuView;


        ImageView moreView;

        NobilityAvatarsView nobilityView;

        public ReplyHolder(View itemView) {
            super(itemView);

            replyLayout = (LinearLayout) itemView.findViewById(R.id.post_reply_layout);
            replyMoreView = (TextView) itemView.findViewById(R.id.post_reply_more);
            replyList = (LinearListView) itemView.findViewById(R.id.post_reply_list);

            supportView = (TextView) itemView.findViewById(R.id.post_support);
            replyView = (TextView) itemView.findViewById(R.id.post_reply);

            louzhuView = (ImageView) itemView.findViewById(R.id.user_louzhu);

            replyLayout.setOnClickListener(this);

            moreView = (ImageView) itemView.findViewById(R.id.post_more);
            nobilityView = (NobilityAvatarsView) itemView.findViewById(R.id.nobility_users_view);
            nobilityView.setOnClickListener(this);

            moreView.setOnClickListener(this);
            replyMoreView.setOnClickListener(this);
            itemView.setOnClickListener(this);
            supportView.setOnClickListener(this);

            // Long-press management is wired only when hasJoined is set at creation time.
            if (hasJoined) {
                itemView.setLongClickable(true);
                itemView.setOnLongClickListener(this);
            }
        }

        /**
         * Called by the base holder with the row's post, and each clickable view gets its own
         * action.
         */
        @Override
        public void handleClick(View v, final Post post) {
            super.handleClick(v, post);

            if (getActivity() != null) {
                if (v == itemView) {
                    UserBase user = (UserBase) post.user;
                    if (user != null) {
                        // Tapping a reply row replies to the floor itself, so sendContent sends
                        // parent 0.
                        replyAsPost = true;
                        LogEntry.log("postrethread", "thread=" + post.id);
                        startReply(post.id, user, 0, String.format("回复%s", user.nick), "");
                    }
                } else if (v == replyMoreView) {
                    CommentActivity.startWithTransition(getActivity(), itemView, post);
                } else if (v == moreView) {
                    // The position is saved before the popup opens, so the popup's actions apply
                    // to this row.
                    pressedPosition = getAdapterPosition();
                    showMorePopup(v);
                } else if (v == nobilityView) {
                    boolean islogined = new UserPreferences(PostDetailNewFragment.this.getContext()).id().exists();
                    if (!islogined) {
                        Intent intent = new Intent(getActivity(), LoginActivity_.class);
                        PostDetailNewFragment.this.startActivity(intent);
                    } else {
                        UserBase user = (UserBase) post.user;
                        if (user != null) {
                            MainRankActivity.startWithTab(getActivity(), user.authorId, R.id.shouhu_radio);
                        }
                    }
                } else if (v == supportView) {
                    boolean islogined = new UserPreferences(PostDetailNewFragment.this.getContext()).id().exists();
                    if (!islogined) {
                        Intent intent = new Intent(getActivity(), LoginActivity_.class);
                        PostDetailNewFragment.this.startActivity(intent);
                    } else {
                        // Likes this reply. On the answer the row's post is marked and counted up,
                        // and the whole adapter rebinds.
                        PostSender.supportPost(post.id, new BaseJsonListener<Serializable>() {
                            @Override
                            public void onResult(int stateCode, Serializable result) {
                                DialogHelper.showToast("点赞成功");
                                supportView.setEnabled(false);
                                post.supportCount++;
                                post.support = true;
                                recyclerView.getAdapter().notifyDataSetChanged();
                            }

                        });
                    }
                }
            }

        }

        /**
         * Opens the reply manager dialog for the floor's author and id. The press is consumed even
         * when no post is found.
         */
        @Override
        public boolean onLongClick(View v) {
            if (getActivity() == null)
                return false;
            Post post = getPost(getAdapterPosition());
            if (post != null) {
                UserBase user = (UserBase) post.user;
                if (user != null) {
                    PostReplyManagerDialog dialog = new PostReplyManagerDialog(getActivity(), user.uid, post.id);
                    dialog.show();
                }
            }
            return true;
        }

        /**
         * Binds the reply, its like state and count, its nested comments and its nobility avatars.
         * A null post leaves the holder as it was.
         */
        public void bindPost5(Post post) {
            if (post != null) {

                bindPost(post);
                UrlLinkifier.linkify(postContent);
                if (post.louzhu) {
                    louzhuView.setVisibility(View.VISIBLE);
                } else {
                    louzhuView.setVisibility(View.GONE);
                }
                TextDecorator.decorate(postContent);


                if (post.support) {
                    Drawable top = PostDetailNewFragment.this.getResources().getDrawable(R.drawable.approve_press);
                    top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
                    supportView.setCompoundDrawables(top, null, null, null);
                    supportView.setTextColor(PostDetailNewFragment.this.getResources().getColor(R.color.color_text_new));
                    supportView.setEnabled(false);
                } else {
                    Drawable top = PostDetailNewFragment.this.getResources().getDrawable(R.drawable.approve);
                    top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
                    supportView.setCompoundDrawables(top, null, null, null);
                    supportView.setTextColor(PostDetailNewFragment.this.getResources().getColor(R.color.color_text_nine));
                    supportView.setEnabled(true);
                }

                supportView.setText(((post.supportCount == 0 ? 0 : post.supportCount) + ""));

                // No comments hides the block and detaches the adapter. More than 3 local comments
                // show the first 3 from a copy, so 5 comments show those at 0, 1 and 2. The more
                // link follows the server's commentCount, not the list size.
                if (ListUtils.isEmpty(post.comments)) {
                    replyLayout.setVisibility(View.GONE);
                    replyList.setAdapter(null);
                } else {
                    replyLayout.setVisibility(View.VISIBLE);
                    if (post.comments.size() > 3) {
                        CommentListAdapter adapter = new CommentListAdapter(post);
                        adapter.comments = new ArrayList<>(post.comments.subList(0, 3));
                        replyList.setAdapter(adapter);
                    } else {
                        CommentListAdapter adapter = new CommentListAdapter(post);
                        replyList.setAdapter(adapter);
                    }

                    if (post.commentCount > 3) {

                        replyMoreView.setVisibility(View.VISIBLE);
                    } else {
                        replyMoreView.setVisibility(View.GONE);
                    }
                }


                // Nobility avatars show only for a non-empty list.
                UserBase user = (UserBase) post.user;
                if (user != null) {
                    if (user.nobilityUsers != null && !user.nobilityUsers.isEmpty()) {
                        nobilityView.setVisibility(View.VISIBLE);
                        nobilityView.setUsers(user.nobilityUsers, user.nobilityCount);
                    } else {
                        nobilityView.setVisibility(View.GONE);
                    }
                }
            }
        }

        @Override
        public Post getPost(int position) {
            return getPostAt(position);
        }

        /**
         * Small-image mode uses PostImageAdapter. Otherwise PicGridAdapter gets the sizes from
         * bigPicSizeArray and a margin of 12dp * 2 + 40dp, 64dp in all.
         */
        @Override
        public PostImageBaseAdapter createImageAdapter(Post post) {
            if (useSmallImages) {
                return new PostImageAdapter(getActivity(), post);
            } else {
                return new PicGridAdapter(getActivity(), post, post != null ? post.bigPicSizeArray : null) {
                    @Override
                    public int getMargin() {
                        return (DensityUtil.dp2px(12) * 2 + DensityUtil.dp2px(40));
                    }

                };
            }
        }
    }

    /**
     * Lists the nested comments of one floor. Each comment's list index is stored as its content
     * view's tag, and onClick and onLongClick read it back.
     */
    private class CommentListAdapter extends BaseListAdapter implements View.OnClickListener, View.OnLongClickListener {
        ArrayList<Comment> comments;
        Post authorPost;
        long postId;

        public CommentListAdapter(Post post) {
            authorPost = post;
            postId = post.id;
            this.comments = post.comments;
        }

        @Override
        public int getCount() {
            return comments == null ? 0 : comments.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bar_post_detail_reply_comment, parent, false);

            TextView contentView = (TextView) view.findViewById(R.id.content);

            Comment comment = comments.get(position);
            if (comment != null) {
                // toContent builds the text with this adapter as click listener, and
                // LinkMovementMethod makes the clickable spans in it respond.
                contentView.setText(comment.toContent(getActivity(), contentView, this));
                contentView.setMovementMethod(LinkMovementMethod.getInstance());

                contentView.setTag(position);

                // Long-press management is wired only when hasJoined is set at bind time.
                if (hasJoined) {
                    contentView.setLongClickable(true);
                    contentView.setOnLongClickListener(this);
                }
            }

            return view;
        }

        /**
         * Opens the reply manager dialog with the comment author's id, the floor and the comment
         * id. The press is consumed in every case.
         */
        @Override
        public boolean onLongClick(View v) {
            if (v.getTag() != null && getActivity() != null) {
                Integer position = (Integer) v.getTag();
                if (comments != null) {
                    Comment comment = comments.get(position);
                    if (comment != null) {
                        UserBase user = (UserBase) comment.user;
                        if (user != null) {
                            PostReplyManagerDialog dialog = new PostReplyManagerDialog(getActivity(), user.id, postId, comment.id);
                            dialog.show();
                        }
                    }
                }
                return true;
            }
            return true;
        }

        /**
         * A tap on the nick opens the author's profile. A tap on the content starts a reply to
         * this floor, with a hint naming the floor's author and a text for startReply that
         * mentions the comment's author.
         */
        @Override
        public void onClick(View v) {

            if (v.getTag() != null) {

                Integer index = (Integer) v.getTag();
                Comment comment = comments.get(index);
                if (comment != null) {
                    UserBase user = (UserBase) comment.user;
                    if (user != null) {

                        if (v.getId() == R.id.nick) {
                            UserFragment.open(getActivity(), user.uid);
                        } else if (v.getId() == R.id.content) {
                            String hint = authorPost != null && authorPost.user != null ?"回复" +  (((UserBase) authorPost.user).nick):"" ;
                            // replyAsPost false makes sendContent pass this floor's id as the
                            // parent.
                            replyAsPost = false;
                            LogEntry.log("postrerethread", "thread=" + authorPost.id);
                            // Remembers which comment was tapped before the reply starts.
                            replyCommentId = comment.commentId;

                            startReply(postId, user, 0, hint, String.format("回复 @%s： ", user.nick));

                        }
                    }
                }
            }
        }
    }

}

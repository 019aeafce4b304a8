/*
 * Shows one forum thread, the main post followed by its replies, in a single RecyclerView backed
 * by the heterogeneous list items, where each row's getViewType picks its holder. loadData fetches
 * a page of replies. When the page carries the main post, it rebuilds the head of the list: main
 * post, chapter text lines, images, reward, catalog navigation, nobility, support, seat rows and
 * comment header. It then appends the reply posts. For book posts, loadBookCatalog and
 * handleBookCatalog splice in previous/next chapter navigation and download the chapter, whose
 * lines go right after the main post and are kept in chapterItems so later refreshes can re-add
 * them. PostAdapter creates and binds holders, and clicks come back through onItemClick2 or holder
 * handlers to reply, seat, like, report and navigation actions. Indexes such as commentHeaderIndex
 * and clickedPosition point into items and go stale after any insert or removal ahead of them.
 */
package com.calnelor.app.ojiasns.bar.fragment;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
import android.widget.AdapterView;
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
import com.calnelor.app.ojiasns.activity.BuyNobleActivity;
import com.calnelor.app.ojiasns.activity.LoginActivity_;
import com.calnelor.app.ojiasns.bar.AuthorActivity;
import com.calnelor.app.ojiasns.bar.CommentActivity;
import com.calnelor.app.ojiasns.bar.GiftGiveActivity;
import com.calnelor.app.ojiasns.bar.MainRankActivity;
import com.calnelor.app.ojiasns.bar.PostDetailActivity;
import com.calnelor.app.ojiasns.bar.UserPostActivity;
import com.calnelor.app.ojiasns.bar.base.BaseListAdapter;
import com.calnelor.app.ojiasns.bar.base.PicGridAdapter;
import com.calnelor.app.ojiasns.bar.base.PostBaseFragment;
import com.calnelor.app.ojiasns.bar.base.PostImageAdapter;
import com.calnelor.app.ojiasns.bar.base.PostImageBaseAdapter;
import com.calnelor.app.ojiasns.bar.base.PostViewHolder;
import com.calnelor.app.ojiasns.bar.model.BookCatalog;
import com.calnelor.app.ojiasns.bar.model.BookChapter;
import com.calnelor.app.ojiasns.bar.model.Chapter;
import com.calnelor.app.ojiasns.bar.model.Comment;
import com.calnelor.app.ojiasns.bar.model.CommentResponse;
import com.calnelor.app.ojiasns.bar.model.ListItem;
import com.calnelor.app.ojiasns.bar.model.NobilityUser;
import com.calnelor.app.ojiasns.bar.model.PicSize;
import com.calnelor.app.ojiasns.bar.model.Post;
import com.calnelor.app.ojiasns.bar.model.ReplyPost;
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
import com.calnelor.app.ojiasns.common.text.AppInitializer;
import com.calnelor.app.ojiasns.common.util.TimeFormatter;
import com.calnelor.app.ojiasns.common.widget.CommonAlertDialog;
import com.calnelor.app.ojiasns.common.widget.MixedTextImageLayout;
import com.calnelor.app.ojiasns.common.widget.PostManagerDialog;
import com.calnelor.app.ojiasns.common.widget.PostReplyManagerDialog;
import com.calnelor.app.ojiasns.dao.model.BookReadProgress;
import com.calnelor.app.ojiasns.model.LongPair;
import com.calnelor.app.ojiasns.model.Placeholder;
import com.calnelor.app.ojiasns.model2.StateModel;
import com.calnelor.app.ojiasns.news.event.IntHolder;
import com.calnelor.app.ojiasns.photoselector.PhotoViewActivity;
import com.calnelor.app.ojiasns.photoselector.model.PhotoModel;
import com.calnelor.app.ojiasns.session.BarPreferences;
import com.calnelor.app.ojiasns.session.UserPreferences;
import com.calnelor.app.ojiasns.viewer.CatalogActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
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

public class PostDetailFragment extends PostBaseFragment {
    
    /**
     * Rows shown by PostAdapter, in display order. loadData builds it, and the catalog, chapter
     * and removal handlers patch it in place. onDestroy sets it to null, so callbacks and helpers
     * check it before use.
     */
    ArrayList<ListItem> items = new ArrayList<ListItem>();
    
    /**
     * Chapter text rows from the last parsed chapter, kept apart from items. A refresh that clears
     * items can then add them back directly after the main post without downloading the chapter
     * again.
     */
    ArrayList<ListItem> chapterItems = new ArrayList<ListItem>();
    
    /**
     * Reading-progress store read and written by onPause. It is not assigned anywhere here, so
     * onPause saves nothing while it stays null.
     */
    com.j256.ormlite.dao.RuntimeExceptionDao<BookReadProgress, Long> bookProgressDao;
    
    /**
     * Reward row built for book posts on the last load that carried the main post; cleared in
     * onDestroy.
     */
    PostDetailFragment.RewardItem giftSection;
    
    /**
     * Previous/next chapter row built by handleBookCatalog. Once it exists, every later load with
     * the main post appends it again.
     */
    PostDetailFragment.CatalogItem catalogNavItem;
    
    /**
     * Most recently created SupportHolder. likePost uses it to add the current user's avatar at
     * once, without rebinding the row.
     */
    private SupportHolder supportHolder;
    
    /**
     * Most recently created comment header holder, kept so updateCommentCount can refresh its
     * count text directly.
     */
    private CommentHeaderHolder commentHeaderHolder;
    
    /**
     * Popup behind a reply's more button. It is inflated once on first use and reused afterwards.
     */
    private PopupWindow moreMenuPopup;
    
    /**
     * Adapter position of the reply whose more button opened the popup. The dismiss listener
     * resets it to -1.
     */
    private int clickedPosition = -1;
    
    /**
     * Set when a chapter download starts and cleared only in onError. While it is set,
     * loadBookCatalog returns at once and handleBookCatalog starts no second download.
     */
    private boolean catalogLoading = false;
    
    /**
     * Holds the time of the last onResume, not of a pause. onPause and the floating-title scroll
     * listener compare the current time against it with a 5000 ms window.
     */
    private long lastPauseTime = 0;
    
    /**
     * Once true, onPause returns early and never writes reading progress for the rest of this
     * fragment's life.
     */
    private boolean progressSkipped = false;
    
    /**
     * One-shot flag: the next loadData shows a loading dialog and then clears it.
     */
    boolean forceRefresh = false;
    
    /**
     * When true, the main post's pictures appear as one grid row and replies use PostImageAdapter.
     * Otherwise each big picture gets its own full-width row.
     */
    boolean smallImageMode = false;
    
    private boolean firstLoad = true;
    
    /**
     * When true, loadData adds targetUid with targetUid2 to the request.
     */
    boolean isTargetUserMode;
    
    BarPreferences sortPreference;
    
    UserBase myUser;
    
    /**
     * Seat occupations left today, taken from the server response. It drops by one after each
     * successful occupy, and at 0 canOccupySeat refuses with a dialog.
     */
    long todaySeatCount;
    
    /**
     * Sort checkbox in the floating title bar. initView only touches it when floatingTitleView is
     * non-null.
     */
    CheckBox sortCheckBox;
    
    /**
     * Count label in the floating title bar. It mirrors the comment header's text.
     */
    TextView commentCountText;
    
    /**
     * Author id of the main post, overwritten on every load that carries it, and sent as targetUid
     * when isTargetUserMode is set.
     */
    long targetUid2;
    
    /**
     * Floating bar shown while the first visible row is at or past the comment header, and hidden
     * above it.
     */
    View floatingTitleView;
    
    long barId;
    
    long bookId;
    
    long chapterId;
    
    /**
     * One-shot request to jump to the support row once chapter text has been inserted; cleared
     * after use.
     */
    boolean needsScrollToSupport;
    
    /**
     * Position sent in the IntHolder event after a successful like.
     */
    int feedPosition;
    
    /**
     * Index of the comment header row in items, recomputed by updateCommentHeaderIndex after
     * inserts ahead of it. The floating-title listener compares against it.
     */
    private int commentHeaderIndex;
    
    /**
     * The scroll helpers below cast recyclerView.getLayoutManager() rather than reading this
     * field.
     */
    android.support.v7.widget.LinearLayoutManager layoutManager =
        new android.support.v7.widget.LinearLayoutManager(getActivity());
    
    /**
     * Target position for the second half of a scroll: scrollToPosition stores it, and
     * ReplyScrollListener consumes it.
     */
    int savedScrollPosition = 0;
    /**
     * True between a far jump in scrollToPosition and the next onScrolled, which aligns the target
     * row to the top.
     */
    private boolean scrollPending;
    
    @Override
    protected void initView() {
        // Base setup runs first, so contentInput, recyclerView and the other inherited views exist
        // before the hint and listeners are set here.
        super.initView();
        
        // Default hint for replying to the thread itself; it is also kept in defaultHint for the
        // base class.
        defaultHint =
           "回复楼主";
        contentInput.setHint(defaultHint);
        
        // Small-image mode is read from preferences only when not on Wi-Fi. On Wi-Fi the field
        // keeps its current value.
        if (!NetworkUtil.isWifi()) {
            smallImageMode = getActivity().getSharedPreferences("small_img", 0)
                .getBoolean("small_img", false);
        }
        
        if (floatingTitleView != null) {
            // The checkbox is checked exactly when the stored reading habit is 2, the same value
            // that makes loadData send sortType "2".
            sortCheckBox.setChecked(sortPreference.replyReadHabit().get() == 2);
            // Attaches the shared scroll helper built for the floating title view.
            addOnScrollListener(ViewHelperFactory.createHelper(floatingTitleView).attach(floatingTitleView)
                .build());
            addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Switching point: the bar appears once the comment header or anything below
                    // it is the first visible row.
                    if (((android.support.v7.widget.LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition() >= commentHeaderIndex) {
                        if (floatingTitleView.getVisibility() == View.GONE) {
                            floatingTitleView.setVisibility(View.VISIBLE);
                        }
                        // Reaching the comments within 5 s of onResume while a chapter download is
                        // in progress marks progress as skipped. onPause will then not record this
                        // chapter as read.
                        if (catalogLoading && System.currentTimeMillis() - lastPauseTime < 5000) {
                            progressSkipped = true;
                        }
                    }
                    else {
                        floatingTitleView.setVisibility(View.GONE);
                    }
                }
            });
        }
        
        // Second-stage scroller that finishes the far jumps started by scrollToPosition.
        recyclerView.addOnScrollListener(new ReplyScrollListener());
        
        // Enables the base class's mention handling on contentInput.
        addMentionWatcher();
    }
    
    /**
     * Requests one page of up to 20 replies for thread baseId. timeline is the paging cursor (null
     * restarts from the top); refresh true replaces items and false appends. The sort type follows
     * the stored reading habit. The handler rebuilds the header rows only when the response
     * includes mainPost, then appends replies, updates the cursor through applyCursor and notifies
     * the adapter.
     */
    @Override
    protected void loadData(final String timeline, final boolean refresh) {
        CallbackRequest request =
            new CallbackRequest(this, this,
                R.layout.layout_empty_post,
                   ApiHost.getBaseUrl() + "/post/viewReplyPostV4.do");
        
        // The loading dialog shows only for explicit reloads (refresh button, sort toggle); the
        // flag resets so the next page load stays silent.
        if (forceRefresh) {
            request
                .enableDialogWithTheme(getActivity(), R.string.dialog_loading);
            forceRefresh = false;
        }
        // Paging loads (refresh false) use the request's alternate listener path; full refreshes
        // use the normal one.
        request.setUseAltListener(!refresh);
        
        request.addParam("mainPostId", baseId);
        request.addParam("barId", barId);
        request.addParam("timeline", timeline);
        request.addParam("count", 20);
        // Only habit 2 maps to "2"; any other stored value, including an unset one, requests "1".
        request.addParam("sortType",
            sortPreference.replyReadHabit().get() == 2 ? "2" : "1");
        
        if (isTargetUserMode) {
            request.addParam("targetUid", targetUid2);
        }
        
        request.execute(new BaseJsonListener<ReplyPost>() {
            
            @Override
            public void onResult(int statusCode, ReplyPost replyPost) {
                // Responses that arrive when getActivity() returns null are dropped.
                if (getActivity() == null) return;
                
                // items can be null here if onDestroy already ran, so a fresh list is made before
                // anything is added.
                if (items == null)
                    items = new ArrayList<ListItem>();
                
                // A refresh drops every row, header rows included; they are rebuilt just below
                // from mainPost.
                if (refresh) items.clear();
                
                // Only responses that carry the main post rebuild the header section. Later pages
                // skip straight to appending replies.
                if (replyPost.mainPost != null) {
                    myUser = replyPost.mine;
                    todaySeatCount = replyPost.todayVipSeatCount;
                    
                    Post mainPost = replyPost.mainPost;
                    
                    targetUid2 = mainPost.user.id;
                    
                    // View type 1 marks the main post. getMainPost and PostAdapter look for it,
                    // while reply posts keep view type 0.
                    mainPost.viewType = 1;
                    
                    // The thread and bar ids adopt the server's values, so later requests, reports
                    // and seat actions use them.
                    baseId = mainPost.id;
                    barId = mainPost.barId;
                    
                    checkInList(barId);
                    
                    // A locked post (lockType 1) disables input and hides the toolbar;
                    // setupToolbarScrollToTop later checks isEnabled to show the same notice.
                    if (mainPost.lockType == 1) {
                        contentInput.setHint("该贴已被锁定");
                        contentInput.setEnabled(false);
                        toolbarView.setVisibility(View.GONE);
                    }
                    
                    // For book posts the inline content is dropped; the downloaded chapter's text
                    // lines stand in for it.
                    if (mainPost.bookId != 0) {
                        mainPost.content = null;
                    }
                    items.add(mainPost);
                    
                    // Chapter lines from an earlier download go back directly after the main post,
                    // so a refresh keeps the chapter without downloading it again.
                    if (chapterItems != null && !chapterItems.isEmpty()) {
                        items.addAll(chapterItems);
                    }
                    
                    // Small mode adds one grid row only when there is at least one picture. Full
                    // mode adds one PostImageItem per big picture, indexed 0..n-1.
                    if (smallImageMode) {
                        if (mainPost.pics != null && !mainPost.pics.isEmpty()) {
                            items.add(new PostImagesItem(mainPost));
                        }
                    }
                    else {
                        if (mainPost.bigPics != null) {
                            for (int i = 0; i < mainPost.bigPics.size(); i++) {
                                items.add(new PostImageItem(mainPost, i));
                            }
                        }
                    }
                    
                    // The reward row exists only for book posts, so onError's search for a reward
                    // row finds nothing on other posts.
                    if (mainPost.bookId != 0) {
                        giftSection =
                            new RewardItem(mainPost.giftCount,
                                replyPost.giftRecords);
                        items.add(giftSection);
                    }
                    
                    // Runs on every load that carries the main post. If the catalog is cached,
                    // handleBookCatalog runs synchronously here, before the SupportItem exists, so
                    // it cannot place the row itself, and the check below appends catalogNavItem
                    // instead. If the catalog is fetched, the row is inserted later ahead of the
                    // SupportItem.
                    loadBookCatalog(mainPost.bookId, mainPost.chapterId);
                    if (catalogNavItem != null) {
                        items.add(catalogNavItem);
                    }
                    
                    if (mainPost.user != null) {
                        // The nobility row is shown only for non-book posts whose author has at
                        // least one nobility user.
                        if (mainPost.bookId == 0 && mainPost.user.nobilityUsers != null && !mainPost.user.nobilityUsers.isEmpty()) {
                            items.add(new NobilityItem(mainPost.user.nobilityUsers, mainPost.user.nobilityCount));
                        }
                    }
                    
                    // Support row built from the page's supporters, the main post's count and
                    // whether the current user already liked it.
                    items.add(new SupportItem(
                        replyPost.supportUsers, mainPost.supportCount,
                        replyPost.mySupport));
                    
                    // Seat section: a label, one row per occupied VIP seat, then one row of free
                    // slots. remainingSeats starts at 3 and drops per seat returned; for example,
                    // two seats give two VipSeatItems followed by OccupyItem(2→1) showing one free
                    // slot. A count of 0 or less makes OccupyHolder hide the slot row.
                    items.add(new OccupyLabelItem());
                    int remainingSeats = 3;
                    if (replyPost.vipSeats != null && !replyPost.vipSeats.isEmpty()) {
                        for (VipSeat vipSeat : replyPost.vipSeats) {
                            items.add(new VipSeatItem(vipSeat));
                            remainingSeats--;
                        }
                    }
                    items.add(new OccupyItem(remainingSeats));
                    
                    // The comment header is the last fixed row; replies follow it, and its index
                    // is cached for the floating title.
                    CommentHeaderItem header =
                        new CommentHeaderItem(mainPost.commentCount);
                    items.add(header);
                    updateCommentHeaderIndex();
                }
                
                // Size before the replies are appended, so an append can be announced as a range
                // starting here.
                int totalCount = items.size();
                if (replyPost.replyPosts != null && !replyPost.replyPosts.isEmpty()) {
                    items.addAll(replyPost.replyPosts);
                }
                int currentTotal = items.size();
                
                // Cursor state handed to applyCursor. In the default order next == 1 becomes 1 and
                // any other value 2. In order 2 the server's next passes through unchanged.
                int oldTail;
                if (sortPreference.replyReadHabit().get() != 2) {
                    oldTail = replyPost.next == 1 ? 1 : 2;
                } else {
                    oldTail = replyPost.next;
                }
                applyCursor(replyPost.timeline, oldTail);
                
                // When the "floor" flag is true in getArguments(), the list jumps to the comment header after
                // each load. The Placeholder event below does the same.
                if (getArguments().getBoolean("floor", false)) {
                    // The position is -1 when no comment header exists, for example on a page
                    // without mainPost after items were cleared.
                    int position = findCommentHeaderIndex(items);
                    scrollToPosition(position);
                }
                // A refresh rebinds everything. An append announces only the new replies; for
                // example, 30 rows before and 20 replies gives a range insert of 20 at position
                // 30.
                if (refresh) {
                    recyclerView
                        .getAdapter().notifyDataSetChanged();
                } else {
                    recyclerView.getAdapter().notifyItemRangeInserted(
                        totalCount, items.size() - totalCount);
                }
                
                // With oldTail 2 and no replies added, a toast reports that nothing new arrived,
                // but only when the last row is itself a reply (view type 0).
                if (oldTail == 2 && totalCount == currentTotal) {
                    if (items.get(items
                        .size() - 1).getViewType() == 0) {
                        DialogHelper.showToast("没有新的回复");
                    }
                }
            }
            
            // Adds nothing to the base listener's finish handling.
            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }
    
    /**
     * The base class installs this adapter on recyclerView; it reads items directly.
     */
    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        return new PostAdapter();
    }
    
    /**
     * Event-bus entry that repeats the post-load jump to the comment header when the "floor"
     * argument is set.
     */
    public void onEventMainThread(Placeholder e) {
        if (getArguments().getBoolean("floor", false)) {
            int position = findCommentHeaderIndex(items);
            scrollToPosition(position);
        }
    }
    
    /**
     * Removal notice carried as a pair: start is a post id and end a comment id within it, or 0
     * for the whole post. A start equal to baseId means the main post went away, so the screen
     * closes. A zero start is ignored.
     */
    public void onEventMainThread(LongPair e) {
        if (e.start == 0) return;
        
        if (baseId == e.start) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        }
        else {
            if (items == null || items.isEmpty()
                || recyclerView == null || recyclerView.getAdapter() == null)
                return;
            
            // Only reply rows (view type 0) are searched; header rows and seat rows never match.
            for (int i = 0; i < items.size(); i++) {
                ListItem listItem = items.get(i);
                if (listItem.getViewType() == 0) {
                    Post reply = (Post)listItem;
                    if (reply.id == e.start) {
                        if (e.end != 0) {
                            if (reply.comments != null) {
                                for (Comment comment : reply.comments) {
                                    if (comment.id == e.end) {
                                        // The comment is removed inside the for-each loop, and the
                                        // break that follows stops iteration before the list is
                                        // touched again.
                                        reply.comments.remove(comment);
                                        recyclerView
                                            .getAdapter().notifyItemChanged(i);
                                        break;
                                    }
                                }
                            }
                        }
                        else {
                            // A reply removed here shifts every later index by one, including
                            // commentHeaderIndex only if the header came after it, which it never
                            // does.
                            items.remove(i);
                            recyclerView
                                .getAdapter().notifyItemRemoved(i);
                        }
                        break;
                    }
                }
            }
            
        }
    }
    
    /**
     * AvatarAdapter posts UserBase events when an avatar is tapped; this opens that user's
     * personal page.
     */
    public void onEventMainThread(UserBase user) {
        if (getActivity() != null) {
            UserPostActivity.startPersonalFromBase(getActivity(), null, user);
        }
    }
    
    
    /**
     * Jumps to the comment header first so the reloaded replies appear in view, then reloads from
     * the start with the loading dialog.
     */
    void refreshThread(View target) {
        LogEntry.log("refreshthread", "thread="
            + baseId);
        scrollToCommentHeader();
        forceRefresh = true;
        loadData(null, true);
    }
    
    /**
     * Persists the new order before loadData so the request's sortType reads it: checked stores 2,
     * unchecked 1. The floating checkbox is then synced, since the click may have come from the
     * header's own checkbox.
     */
    void toggleSortOrder(View t) {
        scrollToCommentHeader();
        
        boolean isChecked = ((CheckBox)t).isChecked();
        
        forceRefresh = true;
        sortPreference.replyReadHabit().put(isChecked ? 2 : 1);
        if (isChecked) {
            LogEntry.log("readthreadinorder", "thread="
                + baseId);
        }
        else {
            LogEntry.log("readthreadpoorder", "thread="
                + baseId);
        }
        loadData(null, true);
        sortCheckBox.setChecked(isChecked);
    }
    
    /**
     * Anonymous users are sent to login. Otherwise the button is disabled and bounces, the user's
     * avatar is added to the support row at once, and the server call follows. The result only
     * records analytics and posts an IntHolder with feedPosition; the response body is not read.
     */
    void likePost(View likeButton) {
        if (!new UserPreferences(getContext()).id().exists()) {
            final Intent intent =
                new Intent(getActivity(), LoginActivity_.class);
            startActivity(intent);
            return;
        }
        
        likeButton.setEnabled(false);
        // Scales from half size to full around the view's centre, with an overshoot over 600 ms.
        ScaleAnimation supportAnimation =
            new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        supportAnimation
            .setInterpolator(new OvershootInterpolator());
        supportAnimation.setDuration(600);
        likeButton.startAnimation(supportAnimation);
        
        // With items cleared, the animation still plays but no avatar is added and no request is
        // sent.
        if (items == null)
            return;
        
        if (supportHolder != null) {
            // A minimal user built from stored preferences, with only head and id set, is enough
            // for addSupporter to draw an avatar.
            UserBase me = new UserBase();
            UserPreferences userPreferences = new UserPreferences(getActivity());
            me.head = userPreferences.head().get();
            me.id = userPreferences.id().get();
            supportHolder.addSupporter(me);
        }
        PostSender.supportPost(baseId, new BaseJsonListener<Serializable>() {
            @Override
            public void onResult(int statusCode,
                    Serializable support) {
                com.umeng.analytics.MobclickAgent.onEvent(AppStore.application, "2000_click_like");
                de.greenrobot.event.EventBus.getDefault().post(new IntHolder(feedPosition));
            }
        });
    }
    
    /**
     * Sends the text typed in contentInput to whatever target setReplyTarget chose last. The
     * target fields are copied into finals first, so the draft key and both callbacks use the
     * target that was active when the user pressed send.
     */
    @Override
    protected void submitPost(final String postContent, final Bundle bundle) {
        final long replyId = targetId;
        final long replyUserId = targetUid;
        final long occupyId = commentId;
        
        // The draft is saved under the target before sending.
        saveDraft(replyId, replyUserId, postContent);
        
        inputMethodManager
            .hideSoftInputFromWindow(
                contentInput.getWindowToken(),
                0);
        contentInput.clearFocus();
        
        // Replying to the thread (target baseId) or to no target (0) goes through sendReply, which
        // also covers seat occupation. Any other target is a reply post, so the text becomes a
        // comment on it.
        if (replyId == baseId || replyId == 0) {
            sendReply(replyId, replyUserId, occupyId, postContent, bundle);
        }
        else {
            // 回复评论
            if (postContent.length() > 500) {
                // Comments on a reply are limited to 500 characters; a longer text is not sent and
                // only this toast shows.
                DialogHelper.showToast("发送失败 | 楼中楼回复字数不能超过500");
            }
            else {
                PostSender.addComment(getActivity(), replyId,
                    postContent, new BaseJsonListener<CommentResponse>() {
                        @Override
                        public void onResult(int statusCode,
                                CommentResponse commentResponse) {
                            // A response without a comment changes nothing and keeps the input
                            // text.
                            Comment comment = commentResponse.comment;
                            if (comment != null) {
                                com.umeng.analytics.MobclickAgent.onEvent(AppStore.application, "2000_reply_in_reply");
                                if (getActivity() != null) {
                                    DialogHelper.showToast("发送成功");
                                    clearInput();
                                    // Finds the reply row by id and appends the new comment in
                                    // place. The count rises by one, the row rebinds, the list
                                    // scrolls to it, and the header total is bumped.
                                    for (int i = 0; i < items.size(); i++) {
                                        ListItem listItem = items.get(i);
                                        if (listItem.getViewType() == 0) {
                                            Post reply = (Post)listItem;
                                            if (reply.id == replyId) {
                                                reply.commentCount++;
                                                if (reply.comments == null) {
                                                    reply.comments = new ArrayList<Comment>();
                                                }
                                                reply.comments
                                                    .add(comment);
                                                recyclerView
                                                    .getAdapter().notifyItemChanged(i);
                                                recyclerView
                                                    .smoothScrollToPosition(i); // scroll
                                                // The header total counts comments on replies as
                                                // well as replies, so it is incremented here too.
                                                updateCommentCount();
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    });
            }
        }
        
    }
    
    /**
     * Posts to the thread. occupyId 0 means an ordinary reply through /post/addV2.do; any other
     * value (-1 for a free slot, or a vipSeatId when squeezing someone out) goes to
     * /post/occupy.do.
     */
    void sendReply(final long replyId, final long replyUserId, final long occupyId, final String postContent, final Bundle bundle) {
        PostSender.sendPostWithMedia(getActivity(),
            occupyId == 0 ? "/post/addV2.do" : "/post/occupy.do",
            barId, baseId, occupyId, null, postContent, bundle,
            new BaseJsonListener<SendPostResponse>() {
                @Override
                public void onResult(int statusCode,
                        SendPostResponse sendPostResponse) {
                    // A result that arrives after the fragment has detached is ignored, including
                    // the input clear.
                    if (getActivity() == null) return;
                    if (occupyId == 0) {
                        DialogHelper.showToast("发送成功");
                        // 回复主楼
                        if (sortPreference.replyReadHabit().get() == 2) {
                            refreshThread(null);
                        }
                        else {
                            loadNextPage();
                            updateCommentCount();
                        }
                    }
                    else {
                        // The remaining-seat count is updated locally for the toast; for example,
                        // 3 left before gives "2" in the message. onRetryClick then reloads so the
                        // seat rows reflect the new occupant.
                        todaySeatCount -= 1;
                        LogEntry.log("seizesucessfrom",
                            "userid=" + targetUid);
                        DialogHelper.showToast(String.format("抢位成功，今天还有%d次机会",
                            todaySeatCount));
                        onRetryClick(null);
                    }
                    com.umeng.analytics.MobclickAgent.onEvent(AppStore.application, "2000_reply");
                    clearInput();
                }
            });
        
    }
    
    /**
     * Reward row (view type 14) for book posts: the total gift count plus the record list handed
     * to GiftLineView.
     */
    static class RewardItem implements ListItem {
        
        static int VIEW_TYPE = 14;
        
        int giftCount;
        
        ArrayList<String> giftRecords;
        
        public RewardItem(int giftCount,
                ArrayList<String> giftRecords) {
            this.giftCount = giftCount;
            this.giftRecords = giftRecords;
        }
        
        @Override
        public int getViewType() {
            return VIEW_TYPE;
        }
        
    }
    
    /**
     * Row of free seat slots (view type 16); seatCount is how many slot views OccupyHolder
     * inflates.
     */
    private static class OccupyItem implements ListItem {
        
        static int VIEW_TYPE = 16;
        
        int seatCount = 0;
        
        public OccupyItem(int seatCount) {
            this.seatCount = seatCount;
        }
        
        @Override
        public int getViewType() {
            return VIEW_TYPE;
        }
    }
    
    /**
     * Supporter avatars for LinearListView: 30 dp squares with 10 dp gaps. A tap posts the user on
     * the event bus, where onEventMainThread(UserBase) opens the profile.
     */
    private static class AvatarAdapter extends
            BaseListAdapter implements LinearListView.OnItemClickListener {
        private ArrayList<UserBase> avatarUsers;
        
        private int avatarSize;
        
        public AvatarAdapter(
                ArrayList<UserBase> avatarUsers) {
            this.avatarUsers = avatarUsers;
            avatarSize = DensityUtil.dip2px(30);
        }
        
        @Override
        public int getCount() {
            return avatarUsers == null ? 0 : avatarUsers
                .size();
        }
        
        /**
         * A new ImageView is built on every call; convertView is not reused.
         */
        @Override
        public View getView(int position, View convertView,
                ViewGroup parent) {
            ImageView imageView =
                createAvatarView(parent.getContext(),
                    position);
            
            UserBase user = avatarUsers.get(position);
            ImageLoader.getInstance().displayImage(user.head, imageView,
                OjiaApplication.portraitOptions);
            
            return imageView;
        }
        
        /**
         * The left margin is 0 only for position 0. addSupporter passes the current count as the
         * position, so an appended avatar gets the same 10 dp spacing.
         */
        public ImageView createAvatarView(Context context,
                int position) {
            ImageView imageView = new ImageView(context);
            imageView
                .setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                avatarSize, avatarSize);
            imageParams
                .setMargins(position == 0 ? 0
                    : DensityUtil.dip2px(10), 0, 0, 0);
            imageView.setLayoutParams(imageParams);
            return imageView;
        }
        
        @Override
        public void onItemClick(LinearListView parent,
                View view, int position, long id) {
            UserBase user = avatarUsers.get(position);
            if (user != null) {
                de.greenrobot.event.EventBus.getDefault().post(user);
            }
        }
    }
    
    /**
     * Chapter navigation row (view type 11); either neighbour may be null at the ends of the book.
     */
    static class CatalogItem implements ListItem {
        
        static int VIEW_TYPE = 11;
        
        Chapter previousChapter;
        
        Chapter nextChapter;
        
        public CatalogItem(Chapter previousChapter,
                Chapter nextChapter) {
            this.previousChapter = previousChapter;
            this.nextChapter = nextChapter;
        }
        
        @Override
        public int getViewType() {
            return VIEW_TYPE;
        }
    }
    
    /**
     * Shown when the chapter download fails. Its view type is 10 × 10 = 100, so it cannot clash
     * with any other row type here.
     */
    static class ChapterFailItem implements ListItem {
        
        static int VIEW_TYPE = TextLineItem.VIEW_TYPE * 10;
        
        public ChapterFailItem() {
        }
        
        @Override
        public int getViewType() {
            return VIEW_TYPE;
        }
    }
    
    /**
     * Shared base for post-like rows. It adds the coin gift line and floor labels on top of
     * PostViewHolder, and resolves the activity through the fragment.
     */
    private abstract class BasePostHolder extends PostViewHolder {
        
        TextView coinText;
        
        public BasePostHolder(View itemView) {
            super(itemView);
            coinText = (TextView)itemView.findViewById(R.id.post_add_coin);
        }
        
        @Override
        public void bindPost(Post post) {
            super.bindPost(post);
            // The coin line starts hidden on every bind, because holders are recycled, and shows
            // only when oPoint is positive and a giver is present.
            if (coinText != null) {
                coinText.setVisibility(View.GONE);
                if (post.oPoint > 0) {
                    UserBase giveUser = post.giveUser;
                    if (giveUser != null) {
                        coinText.setVisibility(View.VISIBLE);
                        // oPoint is in hundredths. Type 2 shows two decimals (1234 gives 12.34);
                        // other types use integer division (1234 gives 12). Division by 100 always
                        // terminates, so the BigDecimal divide does not throw.
                        if (post.hongbaoType == 2) {
                            coinText.setText(giveUser.nick + "赠送" + new BigDecimal(post.oPoint)
                                .divide(new BigDecimal(100)).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue() + "偶币");
                        }
                        else {
                            coinText.setText(String.format("%s赠送%d偶币", giveUser.nick,
                                post.oPoint / 100));
                        }
                    }
                }
            }
        }
        
        @Override
        public Activity getActivity() {
            return PostDetailFragment.this.getActivity();
        }
        
        @Override
        protected void bindTime(Post post) {
            if (postTime != null) {
                // Floors with a name in floorNames use it, and higher floors show the number. For
                // example, with 4 names, floors 0–3 are named and floor 4 prints as a number. Any
                // exception, such as a negative floor index, leaves the time text as it was.
                if (post.floor > OjiaApplication.floorNames.length - 1) {
                    postTime.setText(String.format("%d楼  %s", post.floor,
                        TimeFormatter.format2(post.createTime)));
                }
                else {
                    try {
                        postTime.setText(String.format("%s  %s", OjiaApplication.floorNames[(int)post.floor],
                            TimeFormatter.format2(post.createTime)));
                    }
                    catch (Exception e) {
                    }
                }
            }
        }
    }
    
    /**
     * Holder for the main post row. It adds long-press copying of title and content and the
     * manager button that opens PostManagerDialog.
     */
    private class PostHolder extends BasePostHolder {
        
        View managerButton;
        
        public PostHolder(View itemView) {
            super(itemView);
            
            postTitle
                .setOnLongClickListener(new View.OnLongClickListener() {
                    
                    @Override
                    public boolean onLongClick(View v) {
                        // Any failure getting the clipboard, such as a detached fragment, is
                        // caught so the long press still counts as consumed.
                        try {
                            ClipboardManager clip = (ClipboardManager)getActivity()
                                .getSystemService(
                                    Context.CLIPBOARD_SERVICE);
                            clip.setText(((TextView)v)
                                .getText());
                            DialogHelper.showToast("已复制标题");
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                });
            
            postContent
                .setOnLongClickListener(new View.OnLongClickListener() {
                    
                    @Override
                    public boolean onLongClick(View v) {
                        try {
                            ClipboardManager clip = (ClipboardManager)getActivity()
                                .getSystemService(
                                    Context.CLIPBOARD_SERVICE);
                            clip.setText(((TextView)v)
                                .getText());
                            DialogHelper.showToast("已复制内容");
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                });
            
            managerButton =
                itemView.findViewById(R.id.post_manager);
            managerButton.setOnClickListener(this);
            
            // The manager button is shown only in list mode and only if it is attached to a
            // parent.
            if (inList
                && (View)managerButton
                    .getParent() != null) {
                managerButton.setVisibility(View.VISIBLE);
            }
            
        }
        
        @Override
        public void onClick(View v) {
            if (getActivity() == null) return;
            // Manager button clicks open the dialog for the main post's author; every other view
            // goes to the base handler.
            if (v == managerButton) {
                Post mainPost = getMainPost();
                if (mainPost != null) {
                    UserBase user = mainPost.user;
                    if (user != null) {
                        new PostManagerDialog(getActivity(),
                            user.id, mainPost.id)
                            .show();
                    }
                }
            }
            else {
                super.onClick(v);
            }
        }
        
        /**
         * Binds the main post and then post-processes the content text: UrlLinkifier makes URLs
         * clickable and AppInitializer applies its text processing.
         */
        public void bindPost3(Post post) {
            if (post != null) {
                bindPost(post);
                UrlLinkifier.linkify(postContent);
                AppInitializer.apply(postContent);
            }
        }
        
        /**
         * The main post row ignores the position and always resolves the first view-type-1 item.
         */
        @Override
        public Post getPost(int position) {
            return getMainPost();
        }

        /**
         * No image adapter here: the main post's pictures have their own rows (PostImageItem or
         * PostImagesItem).
         */
        @Override
        public PostImageBaseAdapter createImageAdapter(
                Post post) {
            return null;
        }
    }
    
    /**
     * Holder for a reply row. Row taps set the reply target; the comment preview opens
     * CommentActivity; the more button opens the popup menu; the nobility badge opens the rank
     * page; and in list mode a long press opens the manage dialog.
     */
    private class ReplyHolder extends BasePostHolder
            implements View.OnLongClickListener {
        
        LinearLayout replyLayout;
        
        TextView replyMoreText;
        
        LinearListView replyList;
        
        ImageView moreButton;
        
        NobilityAvatarsView nobilityView;
        
        public ReplyHolder(View itemView) {
            super(itemView);
            
            replyLayout =
                (LinearLayout)itemView
                    .findViewById(R.id.post_reply_layout);
            replyMoreText =
                (TextView)itemView
                    .findViewById(R.id.post_reply_more);
            replyList =
                (LinearListView)itemView
                    .findViewById(R.id.post_reply_list);
            replyLayout.setOnClickListener(this);
            moreButton = (ImageView)itemView.findViewById(R.id.post_more);
            
            nobilityView = (NobilityAvatarsView)itemView.findViewById(R.id.nobility_users_view);
            nobilityView.setOnClickListener(this);
            
            moreButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
            
            // Long press is wired only in list mode, matching PostHolder's manager button.
            if (inList) {
                itemView.setLongClickable(true);
                itemView.setOnLongClickListener(this);
            }
        }
        
        @Override
        public void handleClick(View v, Post object) {
            super.handleClick(v, object);
            if (getActivity() == null) {
                return;
            }
            // Tapping the row body targets this reply. The commentId is 0 and the hint prefix is
            // the reply author's nick, so submitPost takes the comment-on-reply path.
            if (v == itemView) {
                UserBase userBase = object.user;
                if (userBase != null) { // 回复层主
                    LogEntry.log("postrethread",
                        "thread=" + object.id);
                    PostDetailFragment.this.setReplyTarget(object.id, userBase, 0,
                        String.format("回复%s",
                            userBase.nick),
                        "");
                }
            }
            else if (v == replyLayout) {
                CommentActivity.startWithTransition(getActivity(),
                    itemView, object);
            }
            else if (v == moreButton) {
                // The position is stored before the popup opens, because its menu handlers read
                // clickedPosition later.
                clickedPosition = getAdapterPosition();
                showMoreMenu(v);
            }
            else if (v == nobilityView) {
                // The rank page needs a logged-in user; anonymous users go to login instead.
                if (!new UserPreferences(PostDetailFragment.this.getContext()).id()
                    .exists()) {
                    final Intent intent =
                        new Intent(
                            getActivity(),
                            LoginActivity_.class);
                    PostDetailFragment.this
                        .startActivity(intent);
                    return;
                }
                UserBase user = object.user;
                if (user != null) {
                    MainRankActivity.startWithTab(getActivity(), user.authorId, R.id.shouhu_radio);
                }
            }
        }
        
        @Override
        public boolean onLongClick(View v) {
            if (getActivity() == null) return false;
            
            // getPost returns null when the row at this position is not a Post, so no dialog opens
            // then.
            Post post = getPost(getAdapterPosition());
            if (post != null) {
                UserBase user = post.user;
                if (user != null) {
                    new PostReplyManagerDialog(getActivity(),
                        user.id, post.id).show();
                }
            }
            return true;
        }
        
        /**
         * Binds a reply with its comment preview. A null comment list hides the preview and
         * detaches the adapter. Otherwise a "more" line shows the difference from the loaded
         * comments; for example, commentCount 7 with 3 loaded shows 4.
         */
        public void bindPost4(Post post) {
            if (post != null) {
                bindPost(post);
                UrlLinkifier.linkify(postContent);
                AppInitializer.apply(postContent);
                
                if (post.comments == null) {
                    replyLayout
                        .setVisibility(View.GONE);
                    replyList.setAdapter(null);
                }
                else {
                    replyLayout
                        .setVisibility(View.VISIBLE);
                    CommentListAdapter commentAdapter =
                        new CommentListAdapter(post);
                    replyList.setAdapter(commentAdapter);
                    if (post.commentCount > commentAdapter
                        .getCount()) {
                        replyMoreText
                            .setText(String.format(
                                "更多%d条回复", post.commentCount
                                    - commentAdapter
                                        .getCount()));
                        replyMoreText
                            .setVisibility(View.VISIBLE);
                    }
                    else {
                        replyMoreText
                            .setVisibility(View.GONE);
                    }
                }
                
                UserBase userBase = post.user;
                if (userBase != null) {
                    // The nobility badge is hidden for users without nobility users and filled in
                    // otherwise.
                    if (userBase.nobilityUsers == null || userBase.nobilityUsers.isEmpty()) {
                        nobilityView.setVisibility(View.GONE);
                    }
                    else {
                        nobilityView.setVisibility(View.VISIBLE);
                        nobilityView.setUsers(userBase.nobilityUsers, userBase.nobilityCount);
                    }
                }
            }
            
            
        }
        
        @Override
        public Post getPost(int position) {
            return getPostAt(position);
        }

        /**
         * Small-image mode uses the compact adapter. Otherwise a grid sized from bigPicSizeArray
         * is used, whose margin is 2 × 12 dp plus 40 dp; at a density of 2 that is 48 + 80 = 128
         * px.
         */
        @Override
        public PostImageBaseAdapter createImageAdapter(Post post) {
            if (smallImageMode) {
                return new PostImageAdapter(getActivity(), post);
            } else {
                return new PicGridAdapter(getActivity(), post,
                    post != null ? post.bigPicSizeArray : null) {
                        @Override
                        public int getMargin() {
                            return DensityUtil
                                .dip2px(12) * 2
                                + DensityUtil.dip2px(40);
                        }
                };
            }
        }
    }
    
    /**
     * Holder for an occupied VIP seat row, bound from VipSeat through the Post binding, with a
     * squeeze button to take the seat over.
     */
    class VipSeatHolder extends BasePostHolder {
        
        ImageView squeezeButton;
        
        public VipSeatHolder(View itemView) {
            super(itemView);
            squeezeButton = (ImageView)itemView.findViewById(R.id.squeeze);
            squeezeButton.setOnClickListener(this);
        }
        
        /**
         * Resolves the seat at the given position. Rows of any other type give null.
         */
        @Override
        public Post getPost(int position) {
            if (items == null) return null;
            ListItem item = items.get(position);
            if (item != null && item instanceof VipSeatItem) {
                return ((VipSeatItem)item).vipSeat;
            }
            return null;
        }
        
        @Override
        public PostImageBaseAdapter createImageAdapter(Post post) {
            return null;
        }
        
        public void bind(VipSeatItem item, int position) {
            VipSeat vipSeat = item.vipSeat;
            if (vipSeat != null) {
                bindPost(vipSeat);
                AppInitializer.apply(postContent);
            }
        }
        
        @Override
        public void onClick(View v) {
            // Squeezing needs a seat and canOccupySeat's approval, which shows its own dialog on
            // refusal. If the occupant's nonzero nobilityRank is lower than myUser's, an upgrade
            // dialog is shown instead of a reply target.
            if (v.getId() == R.id.squeeze) {
                try {
                    ListItem item = items.get(getAdapterPosition());
                    if (item != null && item instanceof VipSeatItem) {
                        VipSeatItem seatItem = (VipSeatItem)item;
                        if (canOccupySeat()) {
                            UserBase user = seatItem.vipSeat.user;
                            if (user != null) {
                                if (user.nobilityRank != 0
                                    && user.nobilityRank < myUser.nobilityRank) {
                                    CommonAlertDialog dialog = new CommonAlertDialog(getActivity());
                                    dialog.setTitle("爵位等级不够");
                                    dialog.setMessage("升级爵位才能挤掉对方");
                                    dialog.setMessageColor(PostDetailFragment.this.getResources().getColor(R.color.color_selected));
                                    dialog.setNegativeButton(R.string.dialog_btn_know, null);
                                    dialog.setPositiveButton("升级爵位", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int which) {
                                            BuyNobleActivity.startByBar(VipSeatHolder.this.getActivity(), barId);
                                        }
                                    });
                                    dialog.show();
                                }
                                else {
                                    // targetId is zeroed and the thread becomes the target with
                                    // the seat's vipSeatId, so submitPost routes to sendReply and
                                    // on to /post/occupy.do.
                                    targetId = 0;
                                    PostDetailFragment.this.setReplyTarget(baseId, user, seatItem.vipSeat.vipSeatId,
                                        "挤" + user.nick, null);
                                }
                            }
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else {
                super.onClick(v);
            }
        }
    }
    
    /**
     * Typed base for simple rows. The type parameter only records which item a holder binds, and
     * clicks go through ClickViewHolder's callback to PostAdapter.onItemClick2.
     */
    public abstract static class BaseItemHolder<T extends ListItem>
            extends ClickViewHolder {
        public BaseItemHolder(View itemView) {
            super(itemView);
        }
    }
    
    /**
     * Nobility row holder. A badge tap reaches onItemClick2 by its view id and opens the author's
     * rank tab.
     */
    static class NobilityHolder extends BaseItemHolder<NobilityItem> {
        
        NobilityAvatarsView nobilityView;
        
        public NobilityHolder(View itemView) {
            super(itemView);
            nobilityView = (NobilityAvatarsView)itemView.findViewById(R.id.nobility_users_view);
            nobilityView.setOnClickListener(this);
        }
        
        public void bind(NobilityItem item, int position) {
            nobilityView.setUsers(item.nobilityUsers, item.nobilityCount);
        }
    }
    
    /**
     * Static label above the seat rows; it has nothing to bind.
     */
    static class OccupyLabelHolder extends BaseItemHolder<OccupyLabelItem> {
        public OccupyLabelHolder(View itemView) {
            super(itemView);
        }
    }
    
    /**
     * Row of free seat slots sharing one click listener. A tap sends anonymous users to login;
     * otherwise, after canOccupySeat, it targets the thread with commentId -1 so the next send
     * goes to /post/occupy.do.
     */
    class OccupyHolder extends BaseItemHolder<OccupyItem> {
        
        View.OnClickListener occupyClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!new UserPreferences(PostDetailFragment.this.getContext()).id().exists()) {
                    Intent intent = new Intent(PostDetailFragment.this.getActivity(), LoginActivity_.class);
                    PostDetailFragment.this.startActivity(intent);
                }
                else if (canOccupySeat()) {
                    commentId = -1;
                    targetId = 0;
                    PostDetailFragment.this.setReplyTarget(baseId, null, -1, "占位", null);
                    LogEntry.log("seize");
                }
            }
        };
        
        LinearLayout occupyLayout;
        
        public OccupyHolder(View itemView) {
            super(itemView);
            occupyLayout = (LinearLayout)itemView.findViewById(R.id.occupy_layout);
        }
        
        public void bind(OccupyItem item, int position) {
            // The holder is recycled, so old slot views are removed before the current count is
            // inflated.
            occupyLayout.removeAllViews();
            if (item.seatCount > 0) {
                occupyLayout.setVisibility(View.VISIBLE);
                LayoutInflater inflater = LayoutInflater.from(itemView.getContext());
                for (int i = 0; i < item.seatCount; i++) {
                    View child = inflater.inflate(R.layout.item_bar_post_detail_occupy_child, null);
                    child.setOnClickListener(occupyClickListener);
                    // Zero width with weight 1 shares the row equally; for example, three slots
                    // each take a third.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                    occupyLayout.addView(child, params);
                }
            }
            else {
                occupyLayout.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Holder for previous/next chapter navigation. The tags carry the target post id read by
     * onItemClick2; a null tag at either end makes that tap do nothing.
     */
    static class CatalogHolder extends BaseItemHolder<CatalogItem> {
        
        LinearLayout bookLayout;
        
        TextView previousText;
        
        TextView nextText;
        
        TextView catalogText;
        
        public CatalogHolder(View itemView) {
            super(itemView);
            bookLayout = (LinearLayout)itemView.findViewById(R.id.book_layout);
            previousText = (TextView)itemView.findViewById(R.id.book_chapter_previous);
            nextText = (TextView)itemView.findViewById(R.id.book_chapter_next);
            catalogText = (TextView)itemView.findViewById(R.id.book_catalog);
            previousText.setOnClickListener(this);
            nextText.setOnClickListener(this);
            catalogText.setOnClickListener(this);
        }
        
        public void bind(CatalogItem item, int position) {
            // With neither neighbour known, the whole block is hidden.
            if (item.previousChapter == null && item.nextChapter == null) {
                bookLayout.setVisibility(View.GONE);
            }
            else {
                bookLayout.setVisibility(View.VISIBLE);
                previousText.setVisibility(View.VISIBLE);
                nextText.setVisibility(View.VISIBLE);
                if (item.previousChapter != null) {
                    previousText.setText(item.previousChapter.chapterTitle);
                    previousText.setTag(item.previousChapter.postId);
                }
                else {
                    previousText.setText("已经是第一章了");
                    previousText.setTag(null);
                }
                if (item.nextChapter != null) {
                    nextText.setText(item.nextChapter.chapterTitle);
                    nextText.setTag(item.nextChapter.postId);
                }
                else {
                    nextText.setText("已经是最后一章了");
                    nextText.setTag(null);
                }
            }
        }
    }
    
    /**
     * Holder for the reward line and gift records; both views route clicks to onItemClick2.
     */
    static class RewardHolder extends BaseItemHolder<RewardItem> {
        
        TextView rewardText;
        
        GiftLineView giftLine;
        
        public RewardHolder(View itemView) {
            super(itemView);
            rewardText = (TextView)itemView.findViewById(R.id.reward);
            giftLine = (GiftLineView)itemView.findViewById(R.id.gift_line);
            giftLine.setOnClickListener(this);
            rewardText.setOnClickListener(this);
        }
        
        public void bind(RewardItem item, int position) {
            if (item.giftCount > 0) {
                // The prefix is two characters, so the colour span runs from index 2 to the end of
                // the count. For example, giftCount 15 colours indices 2–3. The suffix is appended
                // after the span is set, and the exclusive span does not stretch over it.
                SpannableStringBuilder builder = new SpannableStringBuilder("已有");
                builder.append(String.valueOf(item.giftCount));
                builder.setSpan(new ForegroundColorSpan(itemView.getResources().getColor(R.color.color_selected)), 2,
                    builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append("人打赏");
                rewardText.setText(builder);
            }
            giftLine.setGifts(item.giftRecords);
        }
    }
    
    /**
     * Row shown after a failed chapter download. The whole row is clickable, and onItemClick2
     * reloads the catalog when the clicked view's id is R.id.fail.
     */
    static class ChapterFailHolder extends BaseItemHolder<TextLineItem> {
        public ChapterFailHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }
    }
    
    /**
     * One line of chapter text, laid out by MixedTextImageLayout.
     */
    class TextLineHolder extends BaseItemHolder<TextLineItem> {
        
        private MixedTextImageLayout contentLayout;
        
        public TextLineHolder(View itemView) {
            super(itemView);
            contentLayout = (MixedTextImageLayout)itemView.findViewById(R.id.layout);
            itemView.setOnClickListener(this);
        }
        
        public void bind(TextLineItem item, int position) {
            contentLayout.setContent(item.text);
        }
    }
    
    /**
     * Single grid of the main post's pictures, used in small-image mode.
     */
    class PostImagesHolder extends BaseItemHolder<PostImagesItem> {
        
        GridView imageGrid;
        
        public PostImagesHolder(View itemView) {
            super(itemView);
            imageGrid = (GridView)itemView.findViewById(R.id.post_images_grid);
        }
        
        public void bind(PostImagesItem item, int position) {
            // A new adapter per bind, in layout mode 1, allowed to show every picture of the post.
            final PostImageAdapter adapter = new PostImageAdapter(PostDetailFragment.this.getActivity(), item.post);
            adapter.setLayoutMode(1);
            if (item.post.pics != null) {
                adapter.setMaxCount(item.post.pics.size());
            }
            imageGrid.setAdapter(adapter);
            // Grid taps are forwarded to the adapter's own click handler, which receives a null
            // parent.
            imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int itemPosition, long itemId) {
                    adapter.onItemClick(null, view, itemPosition, itemId);
                }
            });
            imageGrid.setVisibility(View.VISIBLE);
            // Images are laid out three per row. For example, 7 images give 2 full rows plus 1
            // partial row, so the height is 3 cells plus 2 gaps of getGap.
            int fullRows = adapter.getCount() / 3;
            int rows = (adapter.getCount() % 3 != 0 ? 1 : 0) + fullRows;
            int gridHeight = adapter.getItemSize() * rows + (rows - 1) * adapter.getGap();
            ((LinearLayout.LayoutParams)imageGrid.getLayoutParams()).height = gridHeight;
        }
    }
    
    /**
     * Grid row of the main post's pictures; its view type is 9 × 10 = 90.
     */
    private static class PostImagesItem implements ListItem {
        static int VIEW_TYPE = PostImageItem.VIEW_TYPE * 10;
        
        public PostImagesItem(Post post) {
            this.post = post;
        }
        
        public Post post;
        
        @Override
        public int getViewType() {
            return VIEW_TYPE;
        }
    }
    
    /**
     * One full-width picture of the main post (view type 9); imageIndex selects it from bigPics.
     */
    private static class PostImageItem implements ListItem {
        
        static int VIEW_TYPE = 9;
        
        public PostImageItem(Post post, int imageIndex) {
            this.post = post;
            this.imageIndex = imageIndex;
        }
        
        public Post post;
        
        public int imageIndex;
        
        @Override
        public int getViewType() {
            return VIEW_TYPE;
        }
        
    }
    
    /**
     * Holder for one full-width picture. The options cache images on disk but not in memory,
     * respect EXIF orientation and show a default drawable while loading.
     */
    static class PostImageHolder
            extends BaseItemHolder<PostImageItem> {
        
        ImageView imageView;
        
        public DisplayImageOptions imageOptions =
            new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_default)
                .cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
                .build();
        
        int maxRadius;
        
        public PostImageHolder(View itemView) {
            super(itemView);
            imageView =
                (ImageView)itemView
                    .findViewById(R.id.imageView);
            imageView
                .setOnClickListener(this);
            maxRadius = DensityUtil.dip2px(12);
            itemView.setOnClickListener(this);
        }
        
        public void bind(PostImageItem item, int i) {
            // The width is the shorter screen side minus 12 dp on each side. Without a size entry,
            // the view is square.
            int fixedWidth =
                Math.min(DensityUtil.screenWidth,
                    DensityUtil.screenHeight)
                    - DensityUtil.dip2px(12) * 2;
            int fixedHeight = fixedWidth;
            
            int index = item.imageIndex;
            try {
                if (item.post.bigPicSizeArray != null
                    && item.post.bigPicSizeArray
                        .size() > index) {
                    PicSize size =
                        item.post.bigPicSizeArray
                            .get(index);
                    if (size != null) {
                        // The height keeps the picture's aspect ratio. For example, a 1000 px
                        // width with an 800×600 source gives a ratio of 1.25 and a height of 750.
                        float ratio =
                            (float)fixedWidth
                                / size.w;
                        fixedHeight =
                            (int)(size.h * ratio);
                    }
                }
                LinearLayout.LayoutParams imageViewLayoutParams =
                    new LinearLayout.LayoutParams(fixedWidth, fixedHeight);
                imageView
                    .setLayoutParams(imageViewLayoutParams);
                // The index is stored as the tag so onItemClick2 can open the photo viewer at this
                // picture.
                imageView.setTag(index);
                imageView.setMaxWidth(fixedWidth);
                imageView.setMaxHeight(fixedHeight);
                String imageUrl =
                    item.post.bigPics.get(index);
                ImageLoader.getInstance()
                    .displayImage(imageUrl,
                        imageView, imageOptions);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Adapter over items. Row types: 0 reply, 1 main post, 9 picture, 10 text line, 11 catalog, 12
     * support, 13 comment header, 14 reward, 15 seat label, 16 free seats, 17 VIP seat, 18
     * nobility, 90 picture grid, 100 chapter failure. It also acts as the click callback for every
     * holder.
     */
    private class PostAdapter extends RecyclerView.Adapter
            implements ClickViewHolder.ItemClickCallback {
        
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                int viewType) {
            return createAndBindHolder(parent,
                viewType);
        }
        
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder,
                int position) {
            bindHolder((ClickViewHolder)holder,
                position);
        }
        
        @Override
        public int getItemCount() {
            return items == null ? 0 : items
                .size();
        }
        
        @Override
        public long getItemId(int position) {
            return items.get(position).getViewType();
        }
        
        @Override
        public int getItemViewType(int position) {
            return items.get(position).getViewType();
        }
        
        /**
         * Also records the support and comment-header holders in fields, so likePost and
         * updateCommentCount can update them directly. Types not listed get an empty view.
         */
        public ClickViewHolder createHolder(ViewGroup parent, int viewType) {
            ClickViewHolder holder = null;
            if (viewType == 1) {
                holder =
                    new PostHolder(LayoutInflater
                        .from(parent.getContext())
                        .inflate(
                            R.layout.item_bar_post_detail,
                            parent, false));
            }
            else if (viewType == 0) {
                holder =
                    new ReplyHolder(LayoutInflater
                        .from(parent.getContext())
                        .inflate(
                            R.layout.item_bar_post_detail_reply,
                            parent, false));
            }
            else if (viewType == PostImageItem.VIEW_TYPE) {
                holder =
                    new PostImageHolder(LayoutInflater
                        .from(parent.getContext())
                        .inflate(
                            R.layout.item_bar_post_detail_image,
                            parent, false));
            }
            else if (viewType == PostImagesItem.VIEW_TYPE) {
                holder =
                    new PostImagesHolder(LayoutInflater
                        .from(parent.getContext())
                        .inflate(
                            R.layout.item_bar_post_detail_image_grid,
                            parent, false));
            }
            else if (viewType == TextLineItem.VIEW_TYPE) {
                holder =
                    new TextLineHolder(LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.test,
                        parent, false));
            }
            else if (viewType == ChapterFailItem.VIEW_TYPE) {
                holder =
                    new ChapterFailHolder(LayoutInflater
                        .from(parent.getContext())
                        .inflate(
                            R.layout.item_bar_post_detail_chapter_fail,
                            parent, false));
            }
            else if (viewType == CatalogItem.VIEW_TYPE) {
                holder =
                    new CatalogHolder(LayoutInflater
                        .from(parent.getContext())
                        .inflate(
                            R.layout.item_bar_post_detail_book_catalog,
                            parent, false));
            }
            else if (viewType == SupportItem.VIEW_TYPE) {
                supportHolder =
                    new SupportHolder(LayoutInflater
                        .from(parent.getContext())
                        .inflate(
                            R.layout.item_bar_post_detail_support,
                            parent, false));
                holder = supportHolder;
            }
            else if (viewType == CommentHeaderItem.VIEW_TYPE) {
                View headerView =
                    LayoutInflater.from(parent.getContext())
                        .inflate(
                            R.layout.item_bar_post_detail_comment_top,
                            parent, false);
                commentHeaderHolder =
                    new CommentHeaderHolder(headerView);
                holder = commentHeaderHolder;
            } else if (viewType == RewardItem.VIEW_TYPE) {
                holder =
                    new RewardHolder(LayoutInflater
                        .from(parent.getContext())
                        .inflate(
                            R.layout.item_bar_post_detail_reward,
                            parent, false));
            } else if (viewType == OccupyItem.VIEW_TYPE) {
                holder =
                    new OccupyHolder(LayoutInflater
                        .from(parent.getContext())
                        .inflate(
                            R.layout.item_bar_post_detail_occupy,
                            parent, false));
            } else if (viewType == OccupyLabelItem.VIEW_TYPE) {
                holder =
                    new OccupyLabelHolder(LayoutInflater
                        .from(parent.getContext())
                        .inflate(
                            R.layout.item_bar_post_detail_occupy_label,
                            parent, false));
            } else if (viewType == VipSeatItem.VIEW_TYPE) {
                holder = new VipSeatHolder(LayoutInflater
                        .from(parent.getContext())
                        .inflate(
                            R.layout.item_bar_post_detail_occupy_squeeze,
                            parent, false));
            } else if (viewType == NobilityItem.VIEW_TYPE) {
                holder = new NobilityHolder(LayoutInflater
                    .from(parent.getContext())
                    .inflate(
                        R.layout.item_bar_post_detail_nobility,
                        parent, false));
            } 
            else {
                // unknown view types get an empty view
                holder =
                    new ClickViewHolder(new View(parent
                        .getContext()));
            }
            return holder;
        }

        /**
         * Every holder, including the empty fallback, reports clicks to this adapter's
         * onItemClick2.
         */
        public ClickViewHolder createAndBindHolder(ViewGroup parent, int viewType) {
            ClickViewHolder holder = createHolder(parent, viewType);
            holder.setClickListener(this);
            return holder;
        }
        
        /**
         * Dispatches on the row's view type. Seat labels, chapter failures and unknown types have
         * nothing to bind and keep their inflated content.
         */
        public void bindHolder(ClickViewHolder holder, int position) {
            int viewType = getItemViewType(position);
            if (viewType == 1) {
                
                ((PostHolder)holder)
                    .bindPost3(getMainPost());
            }
            else if (viewType == 0) {
                ((ReplyHolder)holder)
                    .bindPost4(getPostAt(position));
            }
            else if (viewType == PostImageItem.VIEW_TYPE) {
                ((PostImageHolder)holder)
                    .bind((PostImageItem)items
                        .get(position), position);
            }
            else if (viewType == PostImagesItem.VIEW_TYPE) {
                ((PostImagesHolder)holder)
                    .bind((PostImagesItem)items
                        .get(position), position);
            }
            else if (viewType == TextLineItem.VIEW_TYPE) {
                ((TextLineHolder)holder)
                    .bind((TextLineItem)items
                        .get(position), position);
            }
            else if (viewType == CatalogItem.VIEW_TYPE) {
                ((CatalogHolder)holder)
                    .bind((CatalogItem)items
                        .get(position), position);
            }
            else if (viewType == SupportItem.VIEW_TYPE) {
                ((SupportHolder)holder)
                    .bind((SupportItem)items
                        .get(position), position);
            }
            else if (viewType == CommentHeaderItem.VIEW_TYPE) {
                ((CommentHeaderHolder)holder)
                    .bind((CommentHeaderItem)items
                        .get(position), position);
            }
            else if (viewType == RewardItem.VIEW_TYPE) {
                ((RewardHolder)holder)
                    .bind((RewardItem)items
                        .get(position), position);
            }
            else if (viewType == OccupyItem.VIEW_TYPE) {
                ((OccupyHolder)holder)
                    .bind((OccupyItem)items
                        .get(position), position);
            }
            else if (viewType == VipSeatItem.VIEW_TYPE) {
                ((VipSeatHolder)holder)
                    .bind((VipSeatItem)items
                        .get(position), position);
            }
            else if (viewType == NobilityItem.VIEW_TYPE) {
                ((NobilityHolder)holder)
                    .bind((NobilityItem)items
                        .get(position), position);
            }
        }

        /**
         * Central click handler for simple rows, chosen by the clicked view's id; position is the
         * adapter position of the row that holds it.
         */
        @Override
        public void onItemClick2(View v, int position, long id) {
            if (PostDetailFragment.this.getActivity() == null) return;
            int resId = v.getId();
            if (resId == R.id.book_chapter_previous) {
                com.umeng.analytics.MobclickAgent.onEvent(AppStore.application,
                    "4000_click_next_pre_chapter");
                // The tag holds the neighbour chapter's post id; a null tag means there is no
                // neighbour in that direction.
                if (v.getTag() != null) {
                    long postId = (Long)v.getTag();
                    LogEntry.log("readthread", "thread="
                        + postId);
                    PostDetailActivity.start(PostDetailFragment.this.getActivity(), v, postId);
                }
            }
            else if (resId == R.id.book_chapter_next) {
                com.umeng.analytics.MobclickAgent.onEvent(AppStore.application,
                    "4000_click_next_pre_chapter");
                if (v.getTag() != null) {
                    long postId = (Long)v.getTag();
                    LogEntry.log("readthread", "thread="
                        + postId);
                    PostDetailActivity.start(PostDetailFragment.this.getActivity(), v, postId);
                }
            }
            else if (resId == R.id.book_catalog) {
                Post mainPost = getMainPost();
                if (mainPost != null) {
                    LogEntry.log("readingcatalog",
                        "book=" + mainPost.bookId);
                    com.umeng.analytics.MobclickAgent.onEvent(AppStore.application, "4000_show_book_catalog");
                    CatalogActivity.start(PostDetailFragment.this.getActivity(),
                        mainPost.bookId, mainPost.chapterId, barId);
                }
            }
            else if (resId == R.id.fail) {
                Post mainPost = getMainPost();
                if (mainPost != null) {
                    loadBookCatalog(mainPost.bookId, mainPost.chapterId);
                }
            }
            else if (resId == R.id.input_support) {
                likePost(v);
                LogEntry.log("likethread", "thread="
                    + baseId);
            }
            else if (resId == R.id.nobility_users_view) {
                Post mainPost = getMainPost();
                if (mainPost != null && mainPost.user != null) {
                    MainRankActivity.startWithTab(PostDetailFragment.this.getActivity(), mainPost.user.authorId, R.id.shouhu_radio);
                }
            }
            else if (resId == R.id.gift_line) {
                Post mainPost = getMainPost();
                if (mainPost != null && mainPost.user != null) {
                    AuthorGiftFragment.startAuthorGift(PostDetailFragment.this.getActivity(), mainPost.user.authorId);
                }
            }
            else if (resId == R.id.imageView) {
                try {
                    Post mainPost = getMainPost();
                    if (mainPost == null) return;
                    ArrayList<String> smallPics =
                        mainPost.bigPics;
                    if (smallPics == null) return;
                    ArrayList<PhotoModel> photos =
                        new ArrayList<PhotoModel>();
                    for (int i = 0; i < smallPics
                        .size(); i++) {
                        PhotoModel photoModel =
                            new PhotoModel(
                                smallPics.get(i));
                        photoModel.defaultSmall =
                            false;
                        if (mainPost.srcPics != null && mainPost.srcPics.size() > i) {
                            photoModel.src = mainPost.srcPics.get(i);
                        }
                        photos.add(photoModel);
                    }
                    PhotoViewActivity.launch(PostDetailFragment.this.getActivity(), v, photos,
                        (Integer)v.getTag());
                }
                catch (Exception e) {
                    Log.e("OJIA",
                        e.getMessage(), e);
                }
            }
            else if (resId == R.id.user_head || resId == R.id.user_nick) {
                    ListItem item = items.get(position);
                    if (item != null && item instanceof VipSeatItem) {
                        VipSeat vipSeat = ((VipSeatItem)item).vipSeat;
                        UserBase user = vipSeat.user;
                        if (user != null) {
                        if (user.authorId == 0) {
                            UserPostActivity.startPersonalFromBase(PostDetailFragment.this.getActivity(), v, user);
                        } else {     
                            AuthorActivity.startAuthorPage(PostDetailFragment.this.getActivity(), 
                                v, user.authorId, user.head);
                        }
                    }
                }
            }
            else if (resId == R.id.reward) {
                if (!new UserPreferences(PostDetailFragment.this.getContext()).id()
                    .exists()) {
                    final Intent intent =
                        new Intent(PostDetailFragment.this.getActivity(),
                            LoginActivity_.class);
                    PostDetailFragment.this
                        .startActivity(intent);
                    return;
                }
                Post mainPost = getMainPost();
                if (mainPost != null) {
                    UserBase user = mainPost.user;
                    GiftGiveActivity.open(PostDetailFragment.this.getActivity(), baseId, user.authorId, user.nick);
                        LogEntry.log("awardthread", "chapter=" + chapterId, "thread=" + baseId);
                    }
                }
            }
        }
    
    /**
     * Resolves the catalog for a book post. Book id 0, a running or finished download, or a
     * detached fragment end it at once. A cached copy is used when it contains the chapter and
     * hasMore(chapterId) is at least 5; otherwise the catalog is fetched and handled in the
     * callback.
     */
    private void loadBookCatalog(final long bookId, final long chapterId) {
        Logger.debug("loadBookCatalog");
        if (bookId == 0) return;
        if (catalogLoading) return;
        if (getActivity() == null) return;
        
        // The book and chapter are stored for onPause's progress record and the reward log line.
        this.bookId = bookId;
        this.chapterId = chapterId;
        LogEntry.log("chapterclick", "chapter="
            + chapterId, "book=" + bookId);
        
        BookCatalog bookCatalog =
            BookApi.loadCatalog(getActivity(), bookId, null);
        if (bookCatalog == null
            || !bookCatalog.isExist(chapterId)
            || bookCatalog.hasMore(chapterId) < 5) {
            BookApi.loadCatalog(
                getActivity(),
                bookId,
                new BaseJsonListener<BookCatalog>() {
                    @Override
                    public void onResult(int statusCode,
                            BookCatalog bookCatalog) {
                        handleBookCatalog(bookCatalog,
                            chapterId);
                    }
                });
        }
        else {
            handleBookCatalog(bookCatalog,
                chapterId);
        }
        
    }
    
    /**
     * Builds the navigation row from the catalog and places it ahead of the SupportItem, then
     * starts the chapter download once. The row is placed only when a SupportItem exists; during
     * loadData's synchronous call it does not, and loadData appends the row itself.
     */
    private void handleBookCatalog(
            final BookCatalog bookCatalog,
            final long chapterId) {
        Logger.debug("handleBookCatalog");
        if (bookCatalog == null || getActivity() == null) return;
        
        Post mainPost = getMainPost();
        if (mainPost != null) {
            catalogNavItem =
                new CatalogItem(
                    bookCatalog
                        .previousChapter(mainPost.chapterId),
                    bookCatalog.nextChapter(mainPost.chapterId));
            
            // Old failure and catalog rows are removed and chapterItems is emptied before the new
            // row goes in. Re-inserting shifts later rows, so the header index is recomputed.
            if (catalogNavItem != null && items != null) {
                int index = -1;
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i)
                        .getViewType() == ChapterFailItem.VIEW_TYPE) {
                        items.remove(i);
                    }
                    if (items.get(i)
                        .getViewType() == CatalogItem.VIEW_TYPE) {
                        items.remove(i);
                    }
                }
                if (chapterItems == null) {
                    chapterItems =
                        new ArrayList<ListItem>();
                }
                chapterItems.clear();
                
                for (int i = 0; i < items.size(); i++) {
                    ListItem item = items.get(i);
                    if (item.getViewType() == SupportItem.VIEW_TYPE) {
                        index = i;
                        break;
                    }
                }
                
                if (index != -1) {
                    items.add(index, catalogNavItem);
                    updateCommentHeaderIndex();
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        }
        
        // The download starts only when the catalog knows the chapter and no download has started.
        // catalogLoading then stays set after a success, so this fragment downloads a chapter at
        // most once.
        Chapter chapter = bookCatalog.findChapter(chapterId);
        if (chapter == null || catalogLoading) return;
        catalogLoading = true;

        // The host is cast to PostDetailActivity to add its reading buttons for this book and
        // chapter.
        if (mainPost != null && getActivity() != null) {
            ((PostDetailActivity)getActivity()).addReadingButtons(mainPost.bookId, mainPost.chapterId, barId);
        }
        
        new ChapterDownloader(getActivity(), chapter) {
            
            @Override
            public void onError(Exception e) {
                // On failure the flag clears so a retry can start a new download, and a failure
                // row is inserted just ahead of the reward row.
                catalogLoading = false;
                if (items != null) {
                    for (int i = 0; i < items.size(); i++) {
                        ListItem item = items.get(i);
                        if (item.getViewType() == RewardItem.VIEW_TYPE) {
                            items.add(i,
                                new ChapterFailItem());
                            updateCommentHeaderIndex();
                            break;
                        }
                    }
                }
                if (recyclerView != null) {
                    // Notification is posted to the view's message queue rather than run inline,
                    // and it checks again that the view and adapter still exist.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (recyclerView != null && recyclerView.getAdapter() != null)
                                recyclerView
                                    .getAdapter().notifyDataSetChanged();
                        }
                    });
                }
            }
            
            // Splits the chapter into lines and inserts one text row per line directly after the
            // main post, at index 1. For example, "a\nb" becomes rows at 1 and 2. The same rows go
            // at the front of chapterItems for reuse on refresh, and the inline content is
            // cleared.
            @Override
            public void onChapterParsed(
                    BookChapter bookChapter) {
                Post mainPost = getMainPost();
                if (bookChapter == null
                    || mainPost == null) return;
                String content = bookChapter.content();
                if (!TextUtils.isEmpty(content) && items != null) {
                    mainPost.content = null;
                    String[] lines = content
                        .split("\n");
                    ArrayList<ListItem> additions =
                        new ArrayList<ListItem>();
                    for (String line : lines) {
                        additions.add(new TextLineItem(line));
                    }
                    items.addAll(1, additions);
                    chapterItems.addAll(0, additions);
                    additions.clear();
                    updateCommentHeaderIndex();
                }
                PostDetailFragment.this.recyclerView
                    .getAdapter().notifyDataSetChanged();
                
                // A pending jump to the support row runs only after the text rows are in place,
                // since they move it down.
                if (needsScrollToSupport) {
                    scrollToSupport();
                    needsScrollToSupport = false;
                }
            }
        }.execute();
    }
    
    /**
     * One line of chapter text (view type 10).
     */
    static class TextLineItem implements ListItem {
        
        static int VIEW_TYPE = 10;
        
        public TextLineItem(String text) {
            this.text = text;
        }
        
        public String text;
        
        @Override
        public int getViewType() {
            return VIEW_TYPE;
        }
        
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // The resume time opens a 5000 ms window that onPause and the scroll listener measure
        // against.
        lastPauseTime = System.currentTimeMillis();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Progress is saved only when not skipped and when the screen stayed for more than 5 s.
        // For example, resuming at t and pausing at t + 3000 saves nothing.
        if (progressSkipped) return;
        
        if (System.currentTimeMillis() - lastPauseTime > 5000) {
            if (bookProgressDao != null
                && bookId != 0) {
                // The existing record for the book is updated, or a new one is made. The record
                // points at this post, bar and chapter with type 1, and the reading record is also
                // sent to the server.
                BookReadProgress progress =
                    bookProgressDao
                        .queryForId(bookId);
                if (progress == null) {
                    progress =
                        new BookReadProgress();
                    progress.bookId = bookId;
                }
                progress.postId = baseId;
                progress.barId = barId;
                progress.chapterId = chapterId;
                progress.type = 1;
                bookProgressDao
                    .createOrUpdate(progress);
                
                BookApi.addReadingRecord(bookId, progress.chapterId);
            }
            
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        // Lists and holders are released. Callbacks that arrive later see null items or a null
        // activity and return without touching views.
        mentionPrefix = null;
        
        myUser = null;
        todaySeatCount = 0;
        
        if (items != null) {
            items.clear();
        }
        items = null;
        if (chapterItems != null) {
            chapterItems.clear();
        }
        chapterItems = null;
        giftSection = null;
        catalogNavItem = null;
        
        supportHolder = null;
        
        commentHeaderHolder = null;
    }
    
    @Override
    public void onActivityResult(int requestCode, int rCode, Intent data) {
        super.onActivityResult(requestCode, rCode, data);
        
        // Any screen returning RESULT_OK triggers a full reload through onRetryClick.
        if (rCode == Activity.RESULT_OK) {
            onRetryClick(null);
        }
    }
    
    /**
     * Linear search for the first view-type-1 row; it returns null before the first load or after
     * onDestroy.
     */
    public Post getMainPost() {
        if (items != null && !items.isEmpty()) {
            for (ListItem item : items) {
                if (item.getViewType() == 1) {
                    return (Post)item;
                }
            }
        }
        return null;
    }
    
    /**
     * Any failure, whether an out-of-range index or a non-Post row, yields null instead of an
     * exception.
     */
    private Post getPostAt(int position) {
        if (items != null && !items.isEmpty()) {
            try {
                return (Post)items.get(position);
            }
            catch (Exception e) {
            }
        }
        return null;
    }
    
    /**
     * Adds one to the header's count and shows the new total in the floating bar and, if created,
     * the header holder. Errors are only logged.
     */
    private void updateCommentCount() {
        if (items != null) {
            try {
                for (int i = 0; i < items.size(); i++) {
                    ListItem item = items.get(i);
                    if (item
                        .getViewType() == CommentHeaderItem.VIEW_TYPE) {
                        CommentHeaderItem header =
                            (CommentHeaderItem)item;
                        header.commentCount++;
                        commentCountText
                            .setText(String
                                .format("总评论%d条",
                                    header.commentCount));
                        if (commentHeaderHolder != null) {
                            commentHeaderHolder
                                .updateCount(
                                    header.commentCount);
                        }
                        break;
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Brings the support row to the top with a negative offset of 16 dp, so the row starts just
     * above the top edge.
     */
    private void scrollToSupport() {
        if (items == null) return;
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            ListItem item = items.get(i);
            if (item.getViewType() == SupportItem.VIEW_TYPE) {
                index = i;
                break;
            }
        }
        if (index == -1) return;
        android.support.v7.widget.LinearLayoutManager layoutManager = (android.support.v7.widget.LinearLayoutManager)recyclerView
            .getLayoutManager();
        layoutManager.scrollToPositionWithOffset(index, -DensityUtil.dip2px(16));
    }
    
    /**
     * Brings the comment header to the top edge; it does nothing when the list has no header.
     */
    private void scrollToCommentHeader() {
        if (items == null) return;
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            ListItem item = items.get(i);
            if (item.getViewType() == CommentHeaderItem.VIEW_TYPE) {
                index = i;
                break;
            }
        }
        if (index == -1) return;
        android.support.v7.widget.LinearLayoutManager layoutManager = (android.support.v7.widget.LinearLayoutManager)recyclerView
            .getLayoutManager();
        layoutManager.scrollToPositionWithOffset(index, 0);
    }
    
    /**
     * Comment header row (view type 13). updateCommentCount mutates its count in place.
     */
    private static class CommentHeaderItem
            implements ListItem {
        static int VIEW_TYPE = 13;
        
        int commentCount;
        
        public CommentHeaderItem(int commentCount) {
            this.commentCount = commentCount;
        }
        
        @Override
        public int getViewType() {
            return VIEW_TYPE;
        }
    }
    
    /**
     * Holder for the comment header: total count, sort checkbox and refresh button, wired to
     * toggleSortOrder and refreshThread.
     */
    class CommentHeaderHolder
            extends BaseItemHolder<CommentHeaderItem> {
        
        LinearLayout replyListLayout;
        
        View headerContainer;
        
        TextView postCount;
        
        CheckBox orderCheckBox;
        
        ImageView refreshButton;
        
        public CommentHeaderHolder(View itemView) {
            super(itemView);
            
            replyListLayout =
                (LinearLayout)itemView
                    .findViewById(R.id.post_reply_list_layout);
            // The block that is hidden is the parent of the reply list layout, so the whole header
            // collapses when there are no comments.
            headerContainer = (View)replyListLayout.getParent();
            postCount =
                (TextView)itemView
                    .findViewById(R.id.post_count);
            orderCheckBox =
                (CheckBox)itemView
                    .findViewById(R.id.list_choose);
            refreshButton =
                (ImageView)itemView
                    .findViewById(R.id.list_refresh);
            orderCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleSortOrder(v);
                }
            });
            refreshButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            refreshThread(v);
                        }
                    });
        }
        
        public void bind(
                CommentHeaderItem object,
                int position) {
            updateCount(object.commentCount);
            orderCheckBox
                .setChecked(sortPreference.replyReadHabit().get() == 2);
        }
        
        /**
         * A positive count shows the block and writes the same text to the floating bar; zero or
         * less hides it.
         */
        public void updateCount(int commentCount) {
            if (commentCount > 0) {
                headerContainer.setVisibility(View.VISIBLE);
                String countText = String
                    .format("总评论%d条", commentCount);
                postCount.setText(countText);
                if (commentCountText != null) {
                    commentCountText.setText(countText);
                }
            }
            else {
                headerContainer.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * On a locked post the toolbar action is consumed with a notice, returning true; otherwise
     * false lets the base class handle it.
     */
    @Override
    protected boolean setupToolbarScrollToTop() {
        if (!contentInput.isEnabled()) {
            DialogHelper.showToast("该贴已被锁定");
            return true;
        }
        return false;
    }
    
    /**
     * Leaves the previous index in place when no header row exists.
     */
    private void updateCommentHeaderIndex() {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                ListItem item = items.get(i);
                if (item.getViewType() == CommentHeaderItem.VIEW_TYPE) {
                    commentHeaderIndex = i;
                    break;
                }
            }
        }
    }
    
    /**
     * Support row (view type 12). A null supporter list becomes empty so AvatarAdapter can count
     * it, and mySupport 1 means the current user already liked the post.
     */
    private static class SupportItem implements ListItem {
        
        static int VIEW_TYPE = 12;
        
        ArrayList<UserBase> supportUsers;
        
        int supportCount;
        
        int mySupport;
        
        public SupportItem(
                ArrayList<UserBase> users,
                int supportCount, int mySupport) {
            this.supportUsers = users;
            this.supportCount = supportCount;
            this.mySupport = mySupport;
            if (this.supportUsers == null) {
                this.supportUsers =
                    new ArrayList<UserBase>();
            }
        }
        
        @Override
        public int getViewType() {
            return VIEW_TYPE;
        }
        
    }
    
    /**
     * Holder for likes and supporter avatars. count mirrors the displayed number so addSupporter
     * can increment it.
     */
    static class SupportHolder
            extends BaseItemHolder<SupportItem> {
        
        int count;
        
        LinearListView avatarListView;
        
        ImageView supportButton;
        
        TextView supportCount;
        
        public SupportHolder(View itemView) {
            super(itemView);
            
            avatarListView =
                (LinearListView)itemView
                    .findViewById(R.id.post_support_list);
            supportButton =
                (ImageView)itemView
                    .findViewById(R.id.input_support);
            supportCount =
                (TextView)itemView
                    .findViewById(R.id.post_support_count);
            
            supportButton.setOnClickListener(this);
        }
        
        public void bind(SupportItem object, int position) {
            // An already-liked post disables the like button.
            if (object.mySupport == 1) {
                supportButton.setEnabled(false);
            }
            AvatarAdapter avatarAdapter = new AvatarAdapter(object.supportUsers);
            avatarListView.setAdapter(avatarAdapter);
            avatarListView.setOnItemClickListener(avatarAdapter);
            count = object.supportCount;
            if (object.supportCount > 0) {
                // The count text is set only when it is positive; at 0 the layout's default text
                // stays.
                supportCount.setText(String.format("%d个赞", object.supportCount));
            }
        }
        
        /**
         * Optimistic like: the count rises by one at once. An avatar is appended only when the
         * adapter shows at most 5 users, using the current count as its position for spacing. It
         * is added to the view after its image loads and slides up into place over 300 ms.
         */
        public void addSupporter(UserBase user) {
            count++;
            supportCount.setText(String.format("%d个赞", count));
            AvatarAdapter adapter = (AvatarAdapter)avatarListView.getAdapter();
            if (adapter != null && adapter.getCount() <= 5) {
                ImageView avatarView = adapter.createAvatarView(avatarListView.getContext(), adapter.getCount());
                ImageLoader.getInstance().displayImage(user.head, avatarView, OjiaApplication.portraitOptions,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View loadedView, Bitmap bitmap) {
                            if (SupportHolder.this.avatarListView != null) {
                                SupportHolder.this.avatarListView.addView(loadedView);
                                TranslateAnimation animation = new TranslateAnimation(
                                    Animation.RELATIVE_TO_SELF, 0.0f,
                                    Animation.RELATIVE_TO_SELF, 0.0f,
                                    Animation.RELATIVE_TO_SELF, 1.0f,
                                    Animation.RELATIVE_TO_SELF, 0.0f);
                                animation.setInterpolator(new OvershootInterpolator());
                                animation.setDuration(300);
                                loadedView.startAnimation(animation);
                            }
                        }
                    });
            }
        }
    }
    
    /**
     * Shows the reply menu next to the more button. The soft keyboard is hidden first so it does
     * not cover the popup.
     */
    private void showMoreMenu(View anchor) {
        if (getActivity() == null) return;
        
        if (keyboardHelper.isKeyboardShown()) {
            inputMethodManager
                .hideSoftInputFromWindow(
                    contentInput.getWindowToken(),
                    0);
        }
        
        new UserPreferences(
                getActivity()).barMember()
                .get();
        
        // The popup is 158 × 32 dp. The negative offsets below place it to the left of the anchor
        // and raise it by its own height.
        int popupWidth = DensityUtil.dip2px(158);
        int popupHeight = DensityUtil.dip2px(32);
        
        if (moreMenuPopup == null) {
            View contentView =
                getActivity().getLayoutInflater()
                    .inflate(
                        R.layout.dialog_post_reply_more,
                        null);
            moreMenuPopup =
                new PopupWindow(contentView,
                    popupWidth, popupHeight);
            // Focusable and outside-touchable, with a transparent background drawable, so a tap
            // outside closes it.
            moreMenuPopup.setFocusable(true);
            moreMenuPopup.setOutsideTouchable(true);
            moreMenuPopup
                .setBackgroundDrawable(new ColorDrawable(
                    0));
            
            contentView
                .findViewById(R.id.post_comment)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read when the item is tapped, from the value stored just
                        // before the popup opened.
                        int pos = clickedPosition;
                        Post post = getPostAt(pos);
                        if (post != null) {
                            UserBase userBase =
                                post.user;
                            if (userBase != null) {
                                LogEntry.log(
                                    "postrethread",
                                    "thread=" + post.id);
                                setReplyTarget(
                                    post.id,
                                    userBase,
                                    0,
                                    post.id != baseId ? String
                                        .format("回复%s",
                                            userBase.nick)
                                        : "",
                                    "");
                            }
                        }
                        
                        moreMenuPopup.dismiss();
                    }
                });
            contentView
                .findViewById(R.id.post_report)
                .setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        LogEntry.log("reportrethread",
                            "thread=" + baseId);
                        int pos = clickedPosition;
                        Post post = getPostAt(pos);
                        if (post != null) {
                            reportPost(post);
                        }
                        
                        moreMenuPopup.dismiss();
                    }
                });
        }
        
        // The listener is reinstalled on every show; it clears the stored position when the popup
        // closes.
        moreMenuPopup
            .setOnDismissListener(new PopupWindow.OnDismissListener() {
                
                @Override
                public void onDismiss() {
                    clickedPosition = -1;
                }
            });
        moreMenuPopup.showAsDropDown(anchor,
            -popupWidth, -popupHeight);
    }
    
    /**
     * Reports a post by id. Anonymous users go to login, and only a success toast is shown.
     */
    public void reportPost(Post post) {
        if (post == null) return;
        
        if (!new UserPreferences(getContext()).id().exists()) {
            final Intent intent =
                new Intent(getActivity(), LoginActivity_.class);
            startActivity(intent);
            return;
        }
        
        ApiRequest request =
            new ApiRequest(ApiHost.getBaseUrl()
                  + "/report/add.do");
        request.addParam("bid", post.id);
        request.execute(new BaseJsonListener<StateModel>() {
            
            @Override
            public void onResult(int statusCode,
                    StateModel a) {
                DialogHelper.showToast("举报成功");
            }
            
        });
    }
    
    // true when the user may occupy a seat; otherwise shows a dialog offering nobility
    private boolean canOccupySeat() {
        boolean allowed = false;
        // Without an activity or before loadData has set myUser, it returns false and shows no
        // dialog.
        if (getActivity() != null && myUser != null) {
            // A rank below 1 means no nobility and gets an offer to buy it. With a rank but 0
            // seats left today, an upgrade offer is shown instead.
            if (myUser.nobilityRank < 1) {
                CommonAlertDialog dialog = new CommonAlertDialog(getActivity());
                dialog.setTitle("您没有开通爵位");
                dialog.setMessage("开通爵位每天赠送占位次数");
                dialog.setMessageColor(getResources().getColor(R.color.color_selected));
                dialog.setNegativeButton(R.string.dialog_btn_know, null);
                dialog.setPositiveButton("立即开通", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        BuyNobleActivity.startByBar(PostDetailFragment.this.getActivity(), barId);
                    }
                });
                dialog.show();
            }
            else if (todaySeatCount == 0) {
                CommonAlertDialog dialog = new CommonAlertDialog(getActivity());
                dialog.setTitle("今天次数已用完");
                dialog.setMessage("升级爵位获取更多占位次数");
                dialog.setMessageColor(getResources().getColor(R.color.color_selected));
                dialog.setNegativeButton(R.string.dialog_btn_know, null);
                dialog.setPositiveButton("升级爵位", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        BuyNobleActivity.startByBar(PostDetailFragment.this.getActivity(), barId);
                    }
                });
                dialog.show();
            }
            else {
                allowed = true;
            }
        }
        return allowed;
    }
    
    /**
     * Second stage of scrollToPosition. After a far jump has brought the target row into view, it
     * scrolls by that row's top so the row lands at the top edge. For example, a target of 40 with
     * first visible 38 uses child 2; if its top is 300, the list scrolls by 300.
     */
    class ReplyScrollListener extends
            RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView view,
                int dx, int dy) {
            super.onScrolled(view, dx, dy);
            if (scrollPending) {
                scrollPending = false;
                int savedTop = 0;
                
                int dp = savedScrollPosition
                    - ((android.support.v7.widget.LinearLayoutManager)view.getLayoutManager()).findFirstVisibleItemPosition();
                // When the target is still not among the laid-out children, the pending flag is
                // simply dropped.
                if (dp >= 0 && dp < view
                    .getChildCount()) {
                    savedTop = view.getChildAt(dp)
                        .getTop();
                    
                    view.scrollBy(0, savedTop);
                }
            }
        }
    }
    
    /**
     * Returns the comment header's index, or -1 when there is none.
     */
    private int findCommentHeaderIndex(
            ArrayList<ListItem> items) {
        int position = -1;
        int len = items.size();
        for (int i = 0; i < len; i++) {
            if (items.get(i).getViewType() == CommentHeaderItem.VIEW_TYPE) {
                position = i;
                break;
            }
        }
        return position;
    }
    
    /**
     * Scrolls so the given row sits at the top edge. A row at or above the first visible one is
     * jumped to directly. A visible row is scrolled to by its child's top. A row further down is
     * first jumped into view, and ReplyScrollListener then finishes the alignment.
     */
    private void scrollToPosition(int position) {
        android.support.v7.widget.LinearLayoutManager layoutManager = (android.support.v7.widget.LinearLayoutManager)recyclerView
            .getLayoutManager();
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        // scrollToPosition on a row at or above the first visible one puts it at the top.
        if (position <= first) {
            recyclerView.scrollToPosition(position);
        }
        else if (position <= last) {
            // For a visible row, its child index is position minus first. Scrolling by its top
            // offset aligns it exactly.
            int top =
                recyclerView.getChildAt(position
                    - first).getTop();
            recyclerView.scrollBy(0, top);
        }
        else {
            // Jumping down only makes the row visible, usually at the bottom, so the rest is left
            // to the scroll listener.
            recyclerView.scrollToPosition(position);
            savedScrollPosition = position;
            scrollPending = true;
        }
    }
    
    /**
     * Occupied VIP seat row (view type 17), wrapping the seat it shows.
     */
    private static class VipSeatItem implements ListItem {
        
        static int VIEW_TYPE = 17;
        
        VipSeat vipSeat;
        
        public VipSeatItem(VipSeat vipSeat) {
            this.vipSeat = vipSeat;
        }
        
        @Override
        public int getViewType() {
            return VIEW_TYPE;
        }
    }
    
    /**
     * Label row above the seats (view type 15) with no data.
     */
    private static class OccupyLabelItem implements ListItem {
        static int VIEW_TYPE = 15;
        
        public OccupyLabelItem() {
        }
        
        @Override
        public int getViewType() {
            return VIEW_TYPE;
        }
    }
    
    /**
     * Nobility badge row for the main post's author (view type 18), shown only on non-book posts.
     */
    private static class NobilityItem implements ListItem {
        static int VIEW_TYPE = 18;
        
        
        ArrayList<NobilityUser> nobilityUsers;
        long nobilityCount;
        
        public NobilityItem(ArrayList<NobilityUser> nobilityUsers, long nobilityCount) {
            this.nobilityUsers = nobilityUsers;
            this.nobilityCount = nobilityCount;
        }
        
        @Override
        public int getViewType() {
            return VIEW_TYPE;
        }
    }
    
    /**
     * Inline comment preview under a reply. Each comment's text becomes a span-built view with
     * this adapter as its click listener. A nick tap opens the profile; a content tap targets the
     * reply with an @ prefix; in list mode a long press opens the manage dialog.
     */
    private class CommentListAdapter extends
            BaseListAdapter implements View.OnClickListener, View.OnLongClickListener {
        
        Post post;
        
        long postId;
        
        ArrayList<Comment> comments;
        
        public CommentListAdapter(Post post) {
            this.post = post;
            this.postId = post.id;
            this.comments = post.comments;
        }
        
        @Override
        public int getCount() {
            return comments == null ? 0 : comments
                .size();
        }
        
        @Override
        public View getView(final int position,
                View convertView, ViewGroup parent) {
            // Every row is inflated fresh; convertView is not reused.
            View itemView =
                LayoutInflater.from(parent.getContext())
                    .inflate(
                        R.layout.item_bar_post_detail_reply_comment,
                        parent, false);
            TextView content =
                (TextView)itemView
                    .findViewById(R.id.content);
            
            Comment comment =
                comments.get(position);
            if (comment != null) {
                content.setText(comment
                    .toContent(PostDetailFragment.this.getActivity(), content, this));
                content.setMovementMethod(LinkMovementMethod
                    .getInstance());
                
                content.setTag(position); // 设置当前点击的位置
                if (inList) {
                    content.setLongClickable(true);
                    content.setOnLongClickListener(this);
                }
            }
            
            return itemView;
        }

        /**
         * The tag holds the comment's position in this adapter's list. The dialog gets the
         * commenter, the parent reply's id and the comment id.
         */
        @Override
        public boolean onLongClick(View v) {
            if (v.getTag() != null && PostDetailFragment.this.getActivity() != null) {
                Integer tag = (Integer)v.getTag();
                if (comments != null) {
                    Comment comment = comments.get(tag);
                    if (comment != null) {
                        UserBase user = comment.user;
                        if (user != null) {
                            new PostReplyManagerDialog(PostDetailFragment.this.getActivity(), user.id,
                                postId, comment.id).show();
                        }
                    }
                }
            }
            return true;
        }
        
        @Override
        public void onClick(View v) {
            
            // Only views tagged with a position are handled; the nick and content views are told
            // apart by their ids.
            if (v.getTag() != null) {
                Integer tag = (Integer)v.getTag();
                Comment comment = comments
                    .get(tag);
                if (comment != null) {
                    UserBase user =
                        comment.user;
                    if (user != null) {
                        if (v.getId() == R.id.nick) {
                            UserPostActivity
                                .startPersonalFromBase(
                                    PostDetailFragment.this.getActivity(),
                                    v, user);
                        }
                        else if (v
                            .getId() == R.id.content) {
                            
                            // Hint text names the reply's author. The reply target is the reply
                            // post itself, so submitPost sends a comment on it, prefilled with "@"
                            // and the commenter's nick.
                            String threadTitle = "";
                            if (post != null
                                && post.user != null) {
                                threadTitle =
                                    "回复"
                                        + ((Post)post).user.nick;
                            }
                            LogEntry
                                .log("postrerethread",
                                    "thread="
                                        + ((Post)post).id);
                            PostDetailFragment.this.setReplyTarget(
                                postId,
                                user,
                                0,
                                threadTitle,
                                String.format(
                                    "回复 @%s： ",
                                    user.nick));
                        }
                    }
                }
            }
            
        }
    }
}

/*
 * Shows the detail page for one book, magazine or video series, chosen by bookType: 3, 6, or any
 * other value. Each refresh adds one to a local read counter. It then fetches the book info and
 * then the related books, and fills the views once both requests have ended. Taps on the page
 * start reading, open the catalog, share, follow the book's bar, or fetch the catalog and pass its
 * chapter list to a download service. Cache progress comes back as ChapterPosition events. The
 * activity receives them between registering in onCreate and unregistering in onDestroy, and an
 * event reporting 100 adds the book to the server shelf and to the local Bookshelf table.
 */
package com.calnelor.app.ojiasns.bar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.social.SocialActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.calnelor.app.ojiasns.account.BookApi;
import com.calnelor.app.ojiasns.account.PostSender;
import com.calnelor.app.ojiasns.activity.LoginActivity_;
import com.calnelor.app.ojiasns.model.AttentionEvent;
import com.calnelor.app.ojiasns.bar.model.Bar;
import com.calnelor.app.ojiasns.bar.model.BookCatalog;
import com.calnelor.app.ojiasns.bar.model.BookDetail;
import com.calnelor.app.ojiasns.base.activity.BaseToolBarActivity;
import com.calnelor.app.ojiasns.common.SocialAuthManager;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.request.ApiRequest;
import com.calnelor.app.ojiasns.dao.DatabaseHelper;
import com.calnelor.app.ojiasns.dao.model.BookProperties;
import com.calnelor.app.ojiasns.dao.model.Bookshelf;
import com.calnelor.app.ojiasns.model2.StackData;
import com.calnelor.app.ojiasns.news.bean.ProtectExist;
import com.calnelor.app.ojiasns.session.UserPreferences;
import com.calnelor.app.ojiasns.viewer.CatalogActivity;
import com.calnelor.app.ojiasns.viewer.ChapterDownloadService;
import com.calnelor.app.ojiasns.viewer.ReadV2Activity;
import com.calnelor.app.ojiasns.viewer.model.ChapterPosition;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brilavia.android.base.ApiHost;
import com.brilavia.android.base.AppStore;
import com.brilavia.android.base.utils.Logger;
import com.brilavia.android.base.utils.ui.DialogHelper;
import com.umeng.analytics.MobclickAgent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.ViewById;

import java.io.Serializable;

import de.greenrobot.event.EventBus;

@EActivity(com.calnelor.app.ojiasns.R.layout.activity_book_detail)
public class BookDetailActivity extends BaseToolBarActivity {

    /**
     * Sets no type extra, so bookType keeps its default of 0 and the plain book layout is used.
     * FLAG_ACTIVITY_CLEAR_TOP finishes any activities stacked above an existing instance of this
     * page, and onNewIntent covers the case where that instance receives the intent.
     */
    public static void start(Activity act, long bookId, long barId) {
        Intent intent = new Intent(act, BookDetailActivity_.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("barId", barId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        act.startActivity(intent);
    }

    /**
     * The related-book covers use this helper, passing each related book's parentcategoryid as the
     * type. It adds no flags, so every tap pushes a new detail page.
     */
    public static void startWithType(Activity act, long bookId, long barId, long bookType) {
        Intent intent = new Intent(act, BookDetailActivity_.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("barId", barId);
        intent.putExtra("type", bookType);
        act.startActivity(intent);
    }

    @Extra
    long bookId;

    @Extra
    long extraId;

    @Extra
    long barId;

    // 3 杂志，6 视频
    @Extra("type")
    long bookType;

    /**
     * Copied from the loaded detail in loadBookDetail's result callback.
     */
    String authorName;

    /**
     * Both DAOs come from DatabaseHelper. bookPropertiesDao keeps the per-book local read count,
     * and bookshelfDao records books that the server has accepted onto the shelf.
     */
    @OrmLiteDao(helper = DatabaseHelper.class)
    RuntimeExceptionDao<Bookshelf, Long> bookshelfDao;
    @OrmLiteDao(helper = DatabaseHelper.class)
    RuntimeExceptionDao<BookProperties, Long> bookPropertiesDao;

    @ViewById
    SimpleDraweeView coverView;
    @ViewById
    TextView titleView2;
    @ViewById
    TextView authorView;
    @ViewById
    TextView categoryView;
    @ViewById
    TextView readCountView;
    @ViewById
    TextView statusView;
    @ViewById
    TextView introView;
    @ViewById
    LinearLayout barLayout;
    @ViewById
    SimpleDraweeView barCoverView;
    @ViewById
    TextView barNameView;
    @ViewById
    TextView barTitleView;
    @ViewById
    ImageView followButton;
    @ViewById
    TextView addToShelfButton;
    @ViewById
    LinearLayout magazineInfoLayout;
    @ViewById
    LinearLayout chapterInfoLayout;
    @ViewById
    TextView magazineCategoryView;
    @ViewById
    TextView issueCountView;
    /**
     * Holds the last non-null detail, because a null response never overwrites it; a refresh that
     * fails still binds the earlier data.
     */
    private BookDetail bookDetail;
    /**
     * Follows the same rule as bookDetail: a null result keeps the previous related list.
     */
    private StackData relatedData;
    @ViewById
    LinearLayout relatedLayout;
    @ViewById
    View relatedDivider;
    @ViewById
    SimpleDraweeView relatedCover1;
    @ViewById
    SimpleDraweeView relatedCover2;
    @ViewById
    SimpleDraweeView relatedCover3;
    @ViewById
    TextView relatedTitle1;
    @ViewById
    TextView relatedTitle2;
    @ViewById
    TextView relatedTitle3;
    @ViewById
    TextView relatedSubtitle1;
    @ViewById
    TextView relatedSubtitle2;
    @ViewById
    TextView relatedSubtitle3;
    @ViewById
    TextView catalogView;
    @ViewById
    ImageView expandArrow;
    @ViewById
    Button watchButton;
    @ViewById
    TextView downloadButton;

    @ViewById
    ProgressBar cacheProgressBar;
    @ViewById
    TextView cacheProgressText;
    /**
     * Toggled by expandArrow(). While true, the next tap expands the introduction; while false,
     * the next tap collapses it back to four lines.
     */
    private boolean introExpanded = true;
    /**
     * Holds the last catalog returned by loadCatalog, written by both openFirstChapter and
     * downloadBook.
     */
    BookCatalog bookCatalog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // cache progress (ChapterPosition) arrives on the EventBus
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so that no progress event reaches the views of a
        // destroyed page.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    // Cache progress: offset 2 means failed, 1 means finished, otherwise index is the percentage
    public void onEventMainThread(ChapterPosition position) {
        // Hiding the text view's parent hides the whole progress row. A failure also clears the
        // text, so the next progress event starts from a blank label.
        if (position.offset == 2) {
            cacheProgressText.setText("");
            ((ViewGroup) cacheProgressText.getParent()).setVisibility(View.GONE);
            Toast.makeText(getActivity(), "下载失败", Toast.LENGTH_SHORT).show();
        } else if (position.offset == 1) {
            ((ViewGroup) cacheProgressText.getParent()).setVisibility(View.GONE);
        } else {
            // For example, index 45 shows the text with 45 and sets the bar to 45 of a maximum of
            // 100.
            cacheProgressText.setText("正在缓存" + position.index + "%");
            cacheProgressBar.setMax(100);
            cacheProgressBar.setProgress(position.index);
            ((ViewGroup) cacheProgressText.getParent()).setVisibility(View.VISIBLE);
            // At 100 the row is hidden straight after being shown. The book is then added to the
            // shelf without the success or failure toasts that addToBookshelf shows.
            if (position.index == 100) {
                DialogHelper.showToast("缓存成功");
                MobclickAgent.onEvent(AppStore.application, "4000_click_cache_all");
                ((ViewGroup) cacheProgressText.getParent()).setVisibility(View.GONE);
                BookApi.addToShelf(getActivity(), bookId, new BaseJsonListener<ProtectExist>() {

                    @Override
                    public void onResult(int code, ProtectExist result) {
                        if (result.result) {
                            updateShelfButton(true);
                            if (bookshelfDao != null) {
                                bookshelfDao.createOrUpdate(new Bookshelf(bookId));
                            }
                            // Posted only when the server reports success. It carries action 1
                            // with the book and bar ids for any other EventBus subscribers.
                            EventBus.getDefault().post(new AttentionEvent(1, bookId, barId));
                        }
                    }

                });
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent stores the new intent as the current one before refreshPage reloads the page.
        setIntent(intent);
        refreshPage();
    }

    @AfterViews
    void refreshPage() {
        setToolbarTitle("作品介绍");
        if (bookId > 0) {
            BookProperties bookProperties = bookPropertiesDao.queryForId(bookId);
            if (bookProperties == null) {
                bookProperties = new BookProperties();
                bookProperties.bookId = bookId;
                bookProperties.readCnt = 1;
                bookPropertiesDao.create(bookProperties);
            } else {
                bookProperties.readCnt++;
                bookPropertiesDao.update(bookProperties);
            }
        }
        clearMenu();
        loadBookDetail();
    }

    @Click
    void addToShelfButton() {
        // Without a stored user id the tap only opens the login screen and does nothing more.
        if (!new UserPreferences(getApplicationContext()).id().exists()) {
            startActivity(new Intent(getActivity(), LoginActivity_.class));
        } else {
            // A logged-in tap fetches the catalog and starts the chapter download. The book joins
            // the shelf only when a progress event reports 100.
            downloadBook(bookId);
        }
    }

    @Click
    void social() {
        // The listener maps the tapped share target to the matching id of the sharing screen, and
        // any other id becomes 0. Nothing happens until a book detail has loaded.
        new SocialAuthManager(this).showShareDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bookDetail != null) {
                    int jump;
                    switch (v.getId()) {
                        case com.calnelor.app.ojiasns.R.id.social_qq:
                            jump = com.calnelor.app.ojiasns.R.id.socialize_qq;
                            break;
                        case com.calnelor.app.ojiasns.R.id.social_weixin:
                            jump = com.calnelor.app.ojiasns.R.id.socialize_wechat;
                            break;
                        case com.calnelor.app.ojiasns.R.id.social_weixin_circle:
                            jump = com.calnelor.app.ojiasns.R.id.socialize_wxcircle;
                            break;
                        case com.calnelor.app.ojiasns.R.id.social_qzone:
                            jump = com.calnelor.app.ojiasns.R.id.socialize_qzone;
                            break;
                        default:
                            jump = 0;
                            break;
                    }
                    Intent intent = new Intent(BookDetailActivity.this, SocialActivity.class);
                    // Magazines share magazineName and other types share name. An empty title
                    // falls back to the category turned into a string, so a null name with
                    // category "X" shares "X".
                    if (bookType == 3) {
                        intent.putExtra("com.duowan.social.args.share_tile", TextUtils.isEmpty(bookDetail.magazineName) ? "" + bookDetail.category : bookDetail.magazineName);
                    } else {
                        intent.putExtra("com.duowan.social.args.share_tile", TextUtils.isEmpty(bookDetail.name) ? "" + bookDetail.category : bookDetail.name);
                    }
                    Logger.debug(BookDetailActivity.class.getSimpleName(), "content=" + bookDetail.introduction);
                    if (TextUtils.isEmpty(bookDetail.introduction)) {
                        intent.putExtra("com.duowan.social.args.share_content", "");
                    } else {
                        // Shares at most the first 20 characters: a 35-character introduction
                        // sends characters 0 to 19, and an empty one sends an empty string.
                        if (bookDetail.introduction.length() > 20) {
                            intent.putExtra("com.duowan.social.args.share_content", bookDetail.introduction.substring(0, 20));
                        } else {
                            intent.putExtra("com.duowan.social.args.share_content", bookDetail.introduction);
                        }
                    }
                    // The share link is the same fixed address for every book; only the title and
                    // content change.
                    intent.putExtra("com.duowan.social.args.share_url", "http://m2.bookapp.example/#/download");
                    intent.putExtra("com.duowan.social.args.social_toast", false);
                    intent.putExtra("com.duowan.social.args.jump", jump);
                    startActivity(intent);
                }
            }
        });

    }

    /**
     * Asks ChapterDownloadService for option 1 with only the book id. downloadChapters, by
     * contrast, sends option 0 together with the chapter list.
     */
    void downloadAllChapters() {
        Intent intent = new Intent(getActivity(), ChapterDownloadService.class);
        intent.putExtra("option", 1);
        intent.putExtra("bookId", bookId);
        getActivity().startService(intent);
    }

    @Click
    void watchButton() {
        // Videos open the post of their first chapter. Other types record a click with no listener
        // and open the reader at chapter -1, passing the current barId.
        if (bookType == 6) {
            openFirstChapter(bookId);
        } else {
            BookApi.addBookClick(bookId, null);
            ReadV2Activity.startWithBar(this, bookId, -1L, barId);
        }
    }

    @Click
    void openCatalog() {
        MobclickAgent.onEvent(AppStore.application, "4000_click_check_catalog");
        // The catalog opens in mode 1 for videos and in mode 0 for every other type.
        if (bookType == 6) CatalogActivity.startWithMode(this, bookId, -1L, barId, 1);
        else CatalogActivity.startWithMode(this, bookId, -1L, barId, 0);
    }

    /**
     * Does the same server and local shelf update as the handler for the 100 progress event, but
     * shows a toast for both success and failure.
     */
    void addToBookshelf() {
        BookApi.addToShelf(getActivity(), bookId, new BaseJsonListener<ProtectExist>() {

            @Override
            public void onResult(int code, ProtectExist result) {
                if (result.result) {
                    DialogHelper.showToast("加入书架成功");
                    updateShelfButton(true);
                    if (bookshelfDao != null) {
                        bookshelfDao.createOrUpdate(new Bookshelf(bookId));
                    }
                    EventBus.getDefault().post(new AttentionEvent(1, bookId, barId));
                } else {
                    DialogHelper.showToast("加入书架失败");
                }
            }

        });
    }

    @Click
    void followBar() {
        // Sends action 1 for the book's bar. On code 0 the button shows the followed icon and is
        // disabled, the same state that bindViews sets when bar.isFollow is 1.
        if (bookDetail.bar != null) {
            PostSender.addBarFans(this, bookDetail.bar.id, 1, new BaseJsonListener<Serializable>() {
                @Override
                public void onResult(int code, Serializable serializable) {
                    if (code == 0) {
                        followButton.setImageResource(com.calnelor.app.ojiasns.R.drawable.attentioned);
                        followButton.setEnabled(false);
                    }
                }
            });
        }
    }

    @Click
    void expandArrow() {
        // Expanding shows the up icon and allows 100 lines. Collapsing goes back to 4 lines with
        // an ellipsis at the end.
        if (introExpanded) {
            expandArrow.setImageResource(com.calnelor.app.ojiasns.R.drawable.icon_book_up);
            introView.setMaxLines(100);
            introExpanded = false;
        } else {
            expandArrow.setImageResource(com.calnelor.app.ojiasns.R.drawable.icon_book_down);
            introView.setMaxLines(4);
            introView.setEllipsize(TextUtils.TruncateAt.END);
            introExpanded = true;
        }
    }

    private void loadBookDetail() {
        // The request may be served from the cache and shows a wait dialog while it runs.
        ApiRequest request = new ApiRequest(ApiHost.getBaseUrl() + "/book/info");
        request.setShouldCache(true);
        request.enableDialogWithTheme(this, com.calnelor.app.ojiasns.R.string.dialog_wait);
        request.addParam("bookId", bookId);
        // The loads run as a chain. This request's onFinish starts loadRelatedBooks, and that
        // request's onFinish calls bindViews, so the views are bound once, after both requests
        // end, provided a book detail has been loaded.
        request.execute(new BaseJsonListener<BookDetail>() {

            @Override
            public void onResult(int code, BookDetail detail) {
                if (detail != null) {
                    bookDetail = detail;
                }
                // If no detail exists yet, nothing else is updated here. onFinish still starts
                // loadRelatedBooks, and bindViews then hides the related section.
                if (bookDetail == null) return;
                if (bookDetail.bar != null) {
                    // Replaces the barId from the launching intent with the bar's own id, so that
                    // shelf events and the reader use the bar the server returned.
                    BookDetailActivity.this.barId = bookDetail.bar.id;
                }
                BookDetailActivity.this.authorName = bookDetail.authorName;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loadRelatedBooks();
            }

        });
    }

    private void loadRelatedBooks() {
        // Unlike the detail request, this one shows no wait dialog.
        ApiRequest request = new ApiRequest(ApiHost.getBaseUrl() + "/book/relevant");
        request.setShouldCache(true);
        request.addParam("bookId", bookId);
        request.execute(new BaseJsonListener<StackData>() {

            @Override
            public void onResult(int code, StackData result) {
                if (result != null) {
                    relatedData = result;
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Called whether or not the related request succeeded, because it is the last link
                // in the load chain.
                bindViews();
            }

        });
    }

    private void bindViews() {
        // With no detail at all, only the related section is hidden. The header views keep their
        // layout defaults.
        if (bookDetail == null) {
            relatedLayout.setVisibility(View.GONE);
            relatedDivider.setVisibility(View.GONE);
            return;
        }
        // The cover is loaded only when the detail has a non-empty cover URL.
        if (!TextUtils.isEmpty(bookDetail.coverUrl)) {
            ImageLoader.getInstance().displayImage(bookDetail.coverUrl, coverView);
            coverView.setImageURI(Uri.parse(bookDetail.coverUrl));
        }
        // With a null relatedData or an empty list the whole related section and its divider are
        // hidden.
        if (relatedData != null && !relatedData.books.isEmpty()) {
            if (!relatedData.books.isEmpty()) {
                // With one related book only slot 1 is filled. Covers and titles 2 and 3 become
                // INVISIBLE, so they keep their space and take no taps, and subtitles 2 and 3
                // become GONE.
                if (relatedData.books.size() == 1) {
                    relatedCover1.setImageURI(Uri.parse(relatedData.books.get(0).coverUrl));
                    if (bookType == 3) {
                        // With a single magazine or video, the issue or episode number goes in the
                        // title and the magazine name in the subtitle; for example, chaptercount
                        // 12 gives 第12期.
                        relatedTitle1.setText("第" + relatedData.books.get(0).chaptercount + "期");
                        relatedSubtitle1.setVisibility(View.VISIBLE);
                        relatedSubtitle1.setText(relatedData.books.get(0).magazineName);
                        Logger.debug(BookDetailActivity.class.getSimpleName(), "low.name=" + relatedData.books.get(0).magazineName);
                    } else if (bookType == 6) {
                        relatedTitle1.setText("第" + relatedData.books.get(0).chaptercount + "集");
                        relatedSubtitle1.setVisibility(View.VISIBLE);
                        relatedSubtitle1.setText(relatedData.books.get(0).magazineName);
                    } else {
                        relatedSubtitle1.setVisibility(View.GONE);
                        relatedTitle1.setText(relatedData.books.get(0).name);
                    }
                    relatedCover2.setVisibility(View.INVISIBLE);
                    relatedCover3.setVisibility(View.INVISIBLE);
                    relatedTitle2.setVisibility(View.INVISIBLE);
                    relatedTitle3.setVisibility(View.INVISIBLE);
                    relatedSubtitle2.setVisibility(View.GONE);
                    relatedSubtitle3.setVisibility(View.GONE);
                } else if (relatedData.books.size() == 2) {
                    relatedCover1.setImageURI(Uri.parse(relatedData.books.get(0).coverUrl));
                    relatedCover2.setImageURI(Uri.parse(relatedData.books.get(1).coverUrl));
                    if (bookType == 3) {
                        relatedSubtitle1.setVisibility(View.VISIBLE);
                        relatedSubtitle2.setVisibility(View.VISIBLE);
                        relatedSubtitle1.setText("第" + relatedData.books.get(0).chaptercount + "期");
                        relatedSubtitle2.setText("第" + relatedData.books.get(1).chaptercount + "期");
                        relatedTitle1.setText(relatedData.books.get(0).magazineName);
                        relatedTitle2.setText(relatedData.books.get(1).magazineName);
                    } else if (bookType == 6) {
                        relatedSubtitle1.setVisibility(View.VISIBLE);
                        relatedSubtitle2.setVisibility(View.VISIBLE);
                        relatedSubtitle1.setText("第" + relatedData.books.get(0).chaptercount + "集");
                        relatedSubtitle2.setText("第" + relatedData.books.get(1).chaptercount + "集");
                        relatedTitle1.setText(relatedData.books.get(0).magazineName);
                        relatedTitle2.setText(relatedData.books.get(1).magazineName);
                    } else {
                        relatedSubtitle1.setVisibility(View.GONE);
                        relatedSubtitle2.setVisibility(View.GONE);
                        relatedTitle1.setText(relatedData.books.get(0).name);
                        relatedTitle2.setText(relatedData.books.get(1).name);
                    }
                    relatedCover3.setVisibility(View.INVISIBLE);
                    relatedTitle3.setVisibility(View.INVISIBLE);
                    relatedSubtitle3.setVisibility(View.GONE);
                } else {
                    relatedCover1.setImageURI(Uri.parse(relatedData.books.get(0).coverUrl));
                    relatedCover2.setImageURI(Uri.parse(relatedData.books.get(1).coverUrl));
                    relatedCover3.setImageURI(Uri.parse(relatedData.books.get(2).coverUrl));
                    if (bookType == 3) {
                        relatedSubtitle1.setVisibility(View.VISIBLE);
                        relatedSubtitle2.setVisibility(View.VISIBLE);
                        relatedSubtitle3.setVisibility(View.VISIBLE);
                        relatedSubtitle1.setText("第" + relatedData.books.get(0).chaptercount + "期");
                        relatedSubtitle2.setText("第" + relatedData.books.get(1).chaptercount + "期");
                        relatedSubtitle3.setText("第" + relatedData.books.get(2).chaptercount + "期");
                        relatedTitle1.setText(relatedData.books.get(0).magazineName);
                        relatedTitle2.setText(relatedData.books.get(1).magazineName);
                        relatedTitle3.setText(relatedData.books.get(2).magazineName);
                    } else if (bookType == 6) {
                        relatedSubtitle1.setVisibility(View.VISIBLE);
                        relatedSubtitle2.setVisibility(View.VISIBLE);
                        relatedSubtitle3.setVisibility(View.VISIBLE);
                        relatedSubtitle1.setText("第" + relatedData.books.get(0).chaptercount + "集");
                        relatedSubtitle2.setText("第" + relatedData.books.get(1).chaptercount + "集");
                        relatedSubtitle3.setText("第" + relatedData.books.get(2).chaptercount + "集");
                        relatedTitle1.setText(relatedData.books.get(0).magazineName);
                        relatedTitle2.setText(relatedData.books.get(1).magazineName);
                        relatedTitle3.setText(relatedData.books.get(2).magazineName);
                    } else {
                        relatedSubtitle1.setVisibility(View.GONE);
                        relatedSubtitle2.setVisibility(View.GONE);
                        relatedSubtitle3.setVisibility(View.GONE);
                        relatedTitle1.setText(relatedData.books.get(0).name);
                        relatedTitle2.setText(relatedData.books.get(1).name);
                        relatedTitle3.setText(relatedData.books.get(2).name);
                    }
                }
            }
        } else {
            relatedLayout.setVisibility(View.GONE);
            relatedDivider.setVisibility(View.GONE);
        }
        Logger.debug(BookDetailActivity.class.getSimpleName(), "title=" + bookDetail.magazineName + "---" + bookDetail.name + "---category=" + bookDetail.category + ">>>>>>>>>>" + "type=" + bookType);
        // The header layout depends on the type. Magazines show the issue block, videos hide the
        // status line and the download button, and other books show the author and the serial
        // status.
        if (bookType == 3) {
            titleView2.setText(bookDetail.magazineName);
            magazineInfoLayout.setVisibility(View.VISIBLE);
            chapterInfoLayout.setVisibility(View.GONE);
            magazineCategoryView.setText(bookDetail.category);
            downloadButton.setVisibility(View.VISIBLE);
            // The issue count comes from mcount, while the catalog label uses chapterCount; for
            // example, chapterCount 24 gives 目录:(共24期).
            issueCountView.setText(String.format("共%d期", bookDetail.mcount));
            catalogView.setText("目录:" + String.format("(共%d期)", bookDetail.chapterCount));
        } else if(bookType == 6){
            watchButton.setText("点击观看");
            titleView2.setText(bookDetail.name);
            Drawable drawable = getResources().getDrawable(com.calnelor.app.ojiasns.R.drawable.select_video_download);
            // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
            // to the drawable's minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            catalogView.setText("目录:" + String.format("(共%d集)", bookDetail.chapterCount));
            statusView.setVisibility(View.GONE);
            authorView.setText("制作组: " + bookDetail.authorName);
            downloadButton.setCompoundDrawables(null, drawable, null, null);
            downloadButton.setText("下载");
            downloadButton.setVisibility(View.GONE);
        }else {
            magazineInfoLayout.setVisibility(View.GONE);
            chapterInfoLayout.setVisibility(View.VISIBLE);
            downloadButton.setVisibility(View.VISIBLE);
            titleView2.setText(bookDetail.name);
            authorView.setText("作者：" + bookDetail.authorName);
            catalogView.setText("目录:" + String.format("(共%d章)", bookDetail.chapterCount));
            // A finished value of 0 means the book is still being serialized, shown in yellow. Any
            // other value means it is complete.
            if (bookDetail.finished == 0) {
                statusView.setText("连载");
                statusView.setTextColor(getResources().getColor(com.calnelor.app.ojiasns.R.color.color_yellow));
            } else {
                statusView.setText("完结");
                statusView.setTextColor(getResources().getColor(com.calnelor.app.ojiasns.R.color.color_text_new));
            }
        }
        categoryView.setText("类型：" + bookDetail.category);
        readCountView.setText("阅读：" + bookDetail.readCount + "人");
        // Only isInShelf equal to 1 disables the button. Any other value enables it as "加入书架".
        updateShelfButton(bookDetail.isInShelf == 1);
        introView.setText("作品简介:" + bookDetail.introduction);
        // The expand arrow is shown only when the text reports exactly four lines, and nothing on
        // this path hides it again.
        if (introView.getLineCount() == 4) expandArrow.setVisibility(View.VISIBLE);
        if (bookDetail.bar != null) {
            final Bar bar = bookDetail.bar;
            Logger.info("---dev", "bar.id=" + bar.id + ">>>bar.isFollow=" + bar.isFollow);
            barLayout.setVisibility(View.VISIBLE);
            SpannableStringBuilder followButtonText = new SpannableStringBuilder(String.format("%s吧\n",
                    bar.name));
            int start = followButtonText.length();
            followButtonText.append("" + bar.fansCount);
            int end = followButtonText.length();
            followButtonText.setSpan(new AbsoluteSizeSpan(12, true), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            barCoverView.setImageURI(Uri.parse(bar.cover));
            barNameView.setText(bar.name);
            barTitleView.setText(bar.name);
            // Only isFollow equal to 1 changes the follow button. Otherwise it keeps its current
            // state, so it stays enabled unless an earlier follow already changed it.
            if (bar.isFollow == 1) {
                followButton.setImageResource(com.calnelor.app.ojiasns.R.drawable.attentioned);
                followButton.setEnabled(false);
            }
            // Tapping anywhere in the bar block opens the bar page with the bar's id and name and
            // the current book id.
            barLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BarActivity.start(getActivity(), bar.id, bar.name, bookId);
                }
            });
        } else {
            barLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Each cover reads its own index of relatedData.books. bindViews hides the covers beyond the
     * list size, and hidden views receive no taps.
     */
    @Click(com.calnelor.app.ojiasns.R.id.relatedCover1)
    void openRelatedBook1() {
        BookDetailActivity.startWithType(this,
                relatedData.books.get(0).id,
                relatedData.books.get(0).barId,
                relatedData.books.get(0).parentcategoryid);
    }

    @Click(com.calnelor.app.ojiasns.R.id.relatedCover2)
    void openRelatedBook2() {
        BookDetailActivity.startWithType(this,
                relatedData.books.get(1).id,
                relatedData.books.get(1).barId,
                relatedData.books.get(1).parentcategoryid);
    }

    @Click(com.calnelor.app.ojiasns.R.id.relatedCover3)
    void openRelatedBook3() {
        BookDetailActivity.startWithType(this,
                relatedData.books.get(2).id,
                relatedData.books.get(2).barId,
                relatedData.books.get(2).parentcategoryid);
    }

    /**
     * Disables the button and shows "已在书架" when the book is in the shelf; otherwise it enables the
     * button and shows "加入书架".
     */
    private void updateShelfButton(boolean inShelf) {
        if (inShelf) {
            addToShelfButton.setEnabled(false);
            addToShelfButton.setText("已在书架");
        } else {
            addToShelfButton.setEnabled(true);
            addToShelfButton.setText("加入书架");
        }
    }

    private void openFirstChapter(long bookId) {
        // A bookId of 0 only shows an error toast. A loaded catalog with no chapters opens
        // nothing.
        if (bookId == 0) {
            DialogHelper.showToast("数据异常");
        } else if (getActivity() != null) {
            BookApi.loadCatalog(getActivity(), bookId, new BaseJsonListener<BookCatalog>() {

                @Override
                public void onResult(int code, BookCatalog result) {
                    bookCatalog = result;
                    if (bookCatalog != null && bookCatalog.bookChapterList != null && !bookCatalog.bookChapterList.isEmpty()) {
                        // Opens the post of the catalog's first chapter, passing null and false to
                        // PostDetailActivity.start.
                        PostDetailActivity.start(BookDetailActivity.this, null, bookCatalog.bookChapterList.get(0).postId, false);
                    }
                }
            });
        }
    }

    private void downloadBook(long bookId) {
        // Takes the same guard as openFirstChapter. The fetched catalog, even if null, is stored
        // in bookCatalog before being passed on.
        if (bookId == 0) {
            DialogHelper.showToast("数据异常");
        } else if (getActivity() != null) {
            BookApi.loadCatalog(getActivity(), bookId, new BaseJsonListener<BookCatalog>() {

                @Override
                public void onResult(int code, BookCatalog result) {
                    bookCatalog = result;
                    downloadChapters(bookCatalog);
                }
            });
        }
    }

    private void downloadChapters(BookCatalog bookCatalog) {
        // A null catalog, or an activity that is no longer available, starts no download.
        if (bookCatalog != null && getActivity() != null) {
            Intent intent = new Intent(getActivity(), ChapterDownloadService.class);
            // Option 0 with start index 0 hands the service the full chapter list of this page's
            // book.
            intent.putExtra("option", 0);
            intent.putExtra("startIndex", 0);
            intent.putExtra("bookId", this.bookId);
            intent.putExtra("chapterList", bookCatalog.bookChapterList);
            getActivity().startService(intent);
        }
    }
}

/*
 * Runs a paginated book reader: it restores the saved reading position, loads the book's catalog,
 * and pages chapter text into a RecyclerView pager. As the reader reaches either end of the loaded
 * pages, the pager grows by prepending or appending the neighbouring chapter. Each load goes
 * through loadChapter. There a PageLayout sized to the screen paginates the parsed chapter, and
 * the result is merged into the shared pages list. refreshPages then scrolls to the right page,
 * saves progress through onPageChanged and checks the edges again, which can start the next load.
 * Menu panels set brightness, font size, page mode, colour theme and chapter caching, saving
 * choices through ViewerSettings. EventBus events report catalog and download progress, while a
 * battery receiver and a one-second timer feed the status line.
 */
package com.calnelor.app.ojiasns.viewer.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.BatteryManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calnelor.app.ojiasns.LogEntry;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.account.BookApi;
import com.calnelor.app.ojiasns.account.ChapterDownloader;
import com.calnelor.app.ojiasns.activity.LoginActivity_;
import com.calnelor.app.ojiasns.bar.BarActivity;
import com.calnelor.app.ojiasns.bar.GiftGiveActivity;
import com.calnelor.app.ojiasns.bar.PostDetailActivity;
import com.calnelor.app.ojiasns.bar.PostDetailActivity_;
import com.calnelor.app.ojiasns.bar.model.BookCatalog;
import com.calnelor.app.ojiasns.bar.model.BookChapter;
import com.calnelor.app.ojiasns.bar.model.Chapter;
import com.calnelor.app.ojiasns.base.fragment.BaseFragment;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.event.LinearSpacingDecoration;
import com.calnelor.app.ojiasns.common.request.ApiRequest;
import com.calnelor.app.ojiasns.common.util.PrefUtil;
import com.calnelor.app.ojiasns.common.widget.CommonAlertDialog;
import com.calnelor.app.ojiasns.common.widget.RoundedImageView;
import com.calnelor.app.ojiasns.dao.model.BookReadProgress;
import com.calnelor.app.ojiasns.dao.model.Bookshelf;
import com.calnelor.app.ojiasns.model.AttentionEvent;
import com.calnelor.app.ojiasns.news.bean.ProtectExist;
import com.calnelor.app.ojiasns.session.UserPreferences;
import com.calnelor.app.ojiasns.viewer.ChapterDownloadService;
import com.calnelor.app.ojiasns.viewer.bean.BookPage;
import com.calnelor.app.ojiasns.viewer.helper.PageLayout;
import com.calnelor.app.ojiasns.viewer.helper.ViewerSettings;
import com.calnelor.app.ojiasns.viewer.model.ChapterGroup;
import com.calnelor.app.ojiasns.viewer.model.ChapterPosition;
import com.calnelor.app.ojiasns.viewer.view.BarrageView;
import com.calnelor.app.ojiasns.viewer.view.BatteryView;
import com.calnelor.app.ojiasns.viewer.view.ChapterPopup;
import com.calnelor.app.ojiasns.viewer.view.ReadView;
import com.calnelor.app.ojiasns.viewer.view.ReadViewContainer;
import com.calnelor.app.ojiasns.viewer.view.RippleRecyclerView;
import com.calnelor.app.ojiasns.viewer.view.TextColorAnimator;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;
import com.brilavia.android.base.ApiHost;
import com.brilavia.android.base.AppStore;
import com.brilavia.android.base.http.HttpErrors;
import com.brilavia.android.base.util.BrightnessUtils;
import com.brilavia.android.base.utils.Logger;
import com.brilavia.android.base.util.StatusBarUtil;
import com.brilavia.android.base.utils.ui.DialogHelper;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.UiThread;

/**
 * Acts as the seek bar listener for both the brightness and chapter bars, and handles the
 * container's previous, centre and next tap zones. Views, DAOs and ids such as bookId, barId and
 * initialChapterId are assigned from outside. onCreate reads bookId, barId, initialChapterId and
 * readProgressDao, so these must be set before it runs. initReader uses the view fields, so they
 * must be bound first.
 */
public class ReadFragment extends BaseFragment implements SeekBar.OnSeekBarChangeListener, ReadViewContainer.PartClickListener {
    public long barId;
    public long bookId;
    public long userId;
    public String userName;
    public String barName;
    /**
     * Reading progress rows are looked up by bookId in onCreate and written back by onPageChanged
     * on every page change.
     */
    RuntimeExceptionDao<BookReadProgress, Long> readProgressDao;
    RuntimeExceptionDao<Bookshelf, Long> bookshelfDao;
    /**
     * A value of -1 means no chapter was given. When no stored progress exists, chapterId then
     * stays -1 until applyCatalog replaces it with the first chapter.
     */
    public long initialChapterId; // 从外部获取的章节id
    /**
     * 0 is day and 1 is night, the same values applyTheme takes and ViewerSettings.getColorMode
     * returns.
     */
    public int dayNightMode;
    public int colorIndex;
    /**
     * Colours currently painted on the pages. bindPage uses textColor for newly bound pages.
     * refreshBackground animates from these values to newBackgroundColor/newTextColor and then
     * copies the new values in.
     */
    public int backgroundColor, textColor;
    public int newBackgroundColor, newTextColor;
    /**
     * Pages of every chapter loaded so far, in reading order. Adapter positions, currentPage and
     * the pager position all index into this list. It grows at the front for PREVIOUS loads and at
     * the back for NEXT loads, and is replaced for CLEAR loads.
     */
    ArrayList<BookPage> pages = new ArrayList<BookPage>();
    RippleRecyclerView colorList;
    SeekBar brightnessSeekBar, chapterSeekBar;
    Button autoBrightnessButton, fontDecreaseButton, fontIncreaseButton,
            fontResetButton, defaultFontButton, slideModeButton, flipModeButton,
            addToShelfButton, settingToggleButton;
    TextView fontSizeText;
    BatteryView batteryView;
    TextView chapterTitleText, clockText, pageIndexText, chapterMenuButton,
            titleText, loadingText, nightModeText, modeMenuButton, catalogButton,
            bookNameText;
    ProgressBar cacheProgressBar;
    TextView cacheProgressText;
    RelativeLayout modeMenuLayout, downloadingLayout;
    LinearLayout loadingLayout, chapterMenuLayout, seekBarLayout, bottomMenuLayout,
            topMenuLayout;
    ReadViewContainer readViewContainer;
    ImageView shelfIcon, giftIcon;
    Button menuFab;
    View maskView;
    /**
     * Content text size in pixels (from getDimensionPixelOffset), not sp; titles are drawn 4dp
     * larger. initReader replaces the starting 20 with the stored preference.
     */
    private int fontSize = 20;
    /**
     * Column indexes into a colorTable row: column 3 holds the battery icon drawable and column 2
     * the status-line text colour.
     */
    private int batteryIconColumn = 3;
    private int textColorColumn = 2;
    private PageAdapter pageAdapter;
    /**
     * Id of the chapter whose load is in flight, or -1 when none is. loadChapter uses it to drop
     * repeated requests for the same chapter.
     */
    private long lastClickedChapterId = -1;
    //用于进度保存
    public BookReadProgress readProgress = new BookReadProgress();
    // 内部缓存的章节目录
    ArrayList<Chapter> chapters = new ArrayList<Chapter>();
    /**
     * Both ids are reset whenever the catalog list is replaced. lastChapterId also decides which
     * page counts as the closing page, both in getItemViewType and in the page-change listener.
     */
    private long firstChapterId, lastChapterId; // 首章和末章的id
    //存储可以切换的主题颜色
    public int[][] colorTable = new int[][]{
            {-1447447, -13421773, -6710887, R.drawable.icon_battery_light, -1250068},
            {R.drawable.bg_read_old_paper, -11585245, -8162724, R.drawable.icon_battery_parchment, -335934},
            {R.drawable.bg_read_green, -12956865, -12956865, R.drawable.icon_battery_green, -3152724},
            {-996141, -8113086, -3635823, R.drawable.icon_battery_pink, -1208433},
            {-13623787, -9347758, -11057345, R.drawable.icon_battery_brown, -11459839},
            {-14999515, -8549479, -12038830, R.drawable.icon_battery_deep_blue, -15983565},
            {-14803426, -9342607, -9342607, R.drawable.icon_battery_night, -14803426}
    };
    private CatalogListener catalogListener;
    /**
     * Set once openComment starts a post page, so that onDetach does not open the same post again.
     */
    private boolean commentOpened;
    /**
     * Pagination engine created in initReader with the screen size minus the content paddings.
     * bindPage sizes each text page to the same width and height so rendered pages match the
     * pagination.
     */
    private PageLayout readBoard;
    private LinearLayoutManager layoutManager;
    private ProgressDialog progressDialog;
    /**
     * True while a download reports progress. showMenu uses it to reopen the mode menu with the
     * progress bar visible.
     */
    private boolean cacheRunning = false;
    private IntentFilter batteryFilter;
    private ChapterPopup titlePopup;
    private Toast toast;
    /**
     * Last position accepted by onPageChanged. The page-mode switches scroll back to it after
     * installing a new layout manager.
     */
    private int currentPage;
    /**
     * True only while hideMenu's top-menu animation runs; hideMenuIfIdle does nothing during that
     * time.
     */
    private boolean menuAnimating;
    /**
     * Set from the start of loadChapter until its pages are applied or it fails. The font-size
     * buttons do nothing while it is set, because loadChapter would ignore a second request for
     * the chapter already loading.
     */
    private boolean chapterLoading;
    private Timer clockTimer;
    /**
     * Turns the battery broadcast into a percentage for the battery view. The value is -1 when the
     * level or scale extra is missing or invalid.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int current = -1;
            if (intent != null) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                if (level >= 0 && scale > 0) {
                    // Integer percentage of level over scale; for example level 45 with scale 100
                    // gives 45, and level 3 with scale 4 gives 75.
                    current = level * 100 / scale;
                }
                if (bookNameText != null) {
                    batteryView.setBatteryPercentage(current);
                }
            }
        }
    };

    /**
     * Must be called before showCatalog, which calls the listener without a null check.
     */
    public void setCatalogListener(CatalogListener catalogListener) {
        this.catalogListener = catalogListener;
    }

    /**
     * Seeds or restores readProgress before any view work, so initReader and applyCatalog start
     * from the right chapter and page.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //首先检查是否已经存在阅读记录
        readProgress.bookId = bookId;
        readProgress.barId = barId;
        // Only the first stored row for the book is used.
        List<BookReadProgress> progress = readProgressDao.queryForEq("bookId", bookId);
        // 检查阅读进度,更新需要跳转的chapterId
        if (progress == null || progress.size() == 0) {
            readProgress.chapterId = initialChapterId;
            readProgress.pageIndex = 1;
        } else {
            readProgress = progress.get(0);
            //指定了一个新的initialChapterId时，跳转到该章节第一页
            if (initialChapterId != -1 && readProgress.chapterId != initialChapterId) {
                readProgress.pageIndex = 1;
                readProgress.chapterId = initialChapterId;
            }
        }
        LogEntry.log("readingchapter", "chapter=" + readProgress.chapterId, "book=" + bookId);

        // Registration lets the onEventMainThread handlers receive ChapterGroup and
        // ChapterPosition events. A failure to register is only printed; onDestroy unregisters.
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current level
        // right away. onDestroy unregisters the receiver.
        batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        getActivity().registerReceiver(batteryReceiver, batteryFilter);
    }

    /**
     * Sets up clock, brightness, pagination, theme, pager and the colour and seek bar controls,
     * then calls loadCatalog last. The catalog can be applied within that call, from the value
     * BookApi.loadCatalog returns, so everything above must already be in place.
     */
    void initReader() {
        // Daemon timer that calls updateTime right away and then every 1000 ms on the timer's own
        // thread. onDestroy cancels it.
        clockTimer = new Timer(true);
        clockTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                updateTime();
            }
        }, 0, 1000);
        // 调节亮度
        BrightnessUtils.setBrightness(getActivity().getWindow(), ViewerSettings.getBrightness(getActivity()));
        // 音量键自动翻页
        settingToggleButton.setSelected(ViewerSettings.isVolumeKeysEnabled());
        // 初始化页面布局
        int horizontalPadding = getResources().getDimensionPixelOffset(R.dimen.read_board_content_padding_left);
        int topPadding = getResources().getDimensionPixelOffset(R.dimen.read_board_content_padding_top);
        int bottomPadding = getResources().getDimensionPixelOffset(R.dimen.read_board_content_padding_bottom);
        // Page area is the screen width minus the left padding counted on both sides, and the
        // screen height minus the top and bottom paddings.
        readBoard = new PageLayout(
                StatusBarUtil.getScreenWidth(getActivity()) - horizontalPadding * 2,
                StatusBarUtil.getScreenHeight(getActivity()) - topPadding - bottomPadding
        );
        // Defaults describe slide mode, a vertical LinearLayoutManager (orientation 1). Only a
        // saved page mode of 0 switches to horizontal single-page flipping.
        boolean flipMode = false;
        int pageMode = 1;
        // 更新阅读器设置选项
        fontSize = getTextSizePref();
        // Titles are always 4dp larger than body text, the same rule the font buttons and bindPage
        // apply.
        readBoard.setTitleTextSize(fontSize + StatusBarUtil.dpToPx(getActivity(), 4));
        readBoard.setContentTextSize(fontSize);
        readBoard.setTitleSpacing(getResources().getDimensionPixelOffset(R.dimen.read_board_title_sapcing));
        readBoard.setParagraphSpacing(getResources().getDimensionPixelOffset(R.dimen.read_board_line_spacing));
        readBoard.setLineSpacing(getResources().getDimensionPixelOffset(R.dimen.read_board_new_line_spacing));
        // The label shows the pixel size converted back to sp, so it reads as a font size in sp.
        fontSizeText.setText(String.valueOf((int) StatusBarUtil.pxToSp(getActivity(), readBoard.getContentTextSize())));
        // The default button is marked only when the size equals the 16sp dimension exactly.
        if (fontSize == getResources().getDimensionPixelOffset(R.dimen.text_size_16sp)) {
            defaultFontButton.setSelected(true);
        } else {
            defaultFontButton.setSelected(false);
        }
        if (ViewerSettings.getPageMode() == 0) {
            // 翻页模式
            flipModeButton.setSelected(true);
            flipMode = true;
            pageMode = 0;
        } else {
            slideModeButton.setSelected(true);
        }
        dayNightMode = ViewerSettings.getColorMode();
        int colorIndex = ViewerSettings.getColorIndex();
        // Day mode uses the saved colour row. Night mode always uses row 6, the last row of
        // colorTable, which the colour picker does not offer.
        if (dayNightMode == 0) {
            setModeLabel("夜间", false);
            backgroundColor = colorTable[colorIndex][0];
            textColor = colorTable[colorIndex][1];
        } else {
            setModeLabel("日间", true);
            backgroundColor = colorTable[6][0];
            textColor = colorTable[6][1];
        }
        // Only the status line (battery icon, chapter title, page number, clock) is coloured here.
        // Page text picks up textColor when pages are bound.
        applyColorIndex(dayNightMode == 0 ? colorIndex : 6);
        pageAdapter = new PageAdapter();
        layoutManager = new LinearLayoutManager(getActivity());
        // pageMode becomes the LinearLayoutManager orientation: 0 is horizontal for flip mode, 1
        // is vertical for slide mode.
        layoutManager.setOrientation(pageMode);
        readViewContainer.setFlingFactor(1.0f);
        readViewContainer.setPagerMode(flipMode);
        readViewContainer.setSinglePageFling(flipMode);
        readViewContainer.setLayoutManager(layoutManager);
        readViewContainer.setHasFixedSize(true);
        readViewContainer.setAdapter(pageAdapter);
        // Rows 1 and 2 of colorTable hold drawable resource ids in column 0 rather than colours,
        // so they go through setBackgroundResource.
        if (dayNightMode == 0) {
            if (colorIndex == 1) {
                readViewContainer.setBackgroundResource(R.drawable.bg_read_old_paper);
            } else if (colorIndex == 2) {
                readViewContainer.setBackgroundResource(R.drawable.bg_read_green);
            } else {
                readViewContainer.setBackgroundColor(backgroundColor);
            }
        } else {
            readViewContainer.setBackgroundColor(backgroundColor);
        }
        readViewContainer.setPartClickListener(this);
        readViewContainer.addOnPageChangedListener(new RecyclerViewPager.OnPageChangedListener() {
            @Override
            public void OnPageChanged(int oldPosition, int newPosition) {
                // Clicks are re-enabled first, so leaving the closing page restores centre taps.
                readViewContainer.clickEnabled = true;
                if (readProgress != null) {
                    // The closing page is the last list item while the last catalog chapter is the
                    // one in progress, the same condition getItemViewType uses for view type 1.
                    // That page has no page number or saved progress and starts no further load.
                    if (lastChapterId == readProgress.chapterId && newPosition == pages.size() - 1) {
                        //隐藏页码
                        pageIndexText.setText("");
                        //禁止中间点击事件
                        readViewContainer.clickEnabled = false;
                    } else {
                        onPageChanged(newPosition);
                        checkChapterEdge(newPosition);
                    }
                }
            }
        });

        // Equal gaps for the colour swatches. Example: a 360px-wide screen at density 1 with seven
        // rows gives (360 - 20 - 7 * 30) / 7 = 18px per gap.
        int spacing = (StatusBarUtil.getScreenWidth(getActivity()) - StatusBarUtil.dpToPx(getActivity(), 10) * 2 - colorTable.length * StatusBarUtil.dpToPx(getActivity(), 30)) / colorTable.length;
        LinearLayoutManager lm = new LinearLayoutManager(getActivity());
        // Horizontal strip; getItemCount leaves out the night row.
        lm.setOrientation(0);
        colorList.setLayoutManager(lm);
        colorList.setAdapter(new ColorAdapter());
        colorList.addItemDecoration(new LinearSpacingDecoration(spacing, 0));
        // 调整亮度
        brightnessSeekBar.setMax(255);
        brightnessSeekBar.setProgress(ViewerSettings.getBrightness(getActivity()));
        brightnessSeekBar.setOnSeekBarChangeListener(this);
        // 设置章节
        chapterSeekBar.setOnSeekBarChangeListener(this);
        // Starts the first chapter load through applyCatalog.
        loadCatalog();
    }

    /**
     * Saves progress for the page now on screen, both in readProgress and in the database.
     * pageIndex counts from 1 within its chapter. Example: the list holds 10 pages of chapter 7
     * followed by chapter 8. Position 12 gives chapter 8, page 3, and the label reads "3/"
     * followed by that chapter's page count.
     */
    private void onPageChanged(int newPosition) {
        Log.i("etong", "pageChange: " + newPosition);
        // Positions outside the list are ignored, so an empty page list leaves progress untouched.
        if (newPosition >= 0 && newPosition < pages.size()) {
            currentPage = newPosition;
            BookPage page = pages.get(newPosition);
            readProgress.pageIndex = page.pageIndex;
            readProgress.chapterId = page.chapterId;
            pageIndexText.setText(readProgress.pageIndex + "/" + page.pageCount);
            chapterTitleText.setText(page.chapterTitle);
            // 保存阅读进度
            readProgress.type = 0;
            readProgressDao.createOrUpdate(readProgress);
        }
    }

    /**
     * Reaching the last item loads the following chapter; reaching item 0 loads the one before.
     * With a single page, position 0 is also the last item, so only the next chapter is requested.
     */
    private void checkChapterEdge(int newPosition) {
        // 到达首页或末页时加载相邻章节
        if (newPosition + 1 == pages.size()) {
            loadNextChapter();
        } else if (newPosition == 0) {
            goToPreviousChapter();
        }
    }

    /**
     * applyCatalog is run both on the value BookApi.loadCatalog returns and on the catalog its
     * listener delivers. A null from either is ignored. If both arrive while the first chapter is
     * still loading, loadChapter drops the duplicate request.
     */
    void loadCatalog() {
        applyCatalog(BookApi.loadCatalog(getActivity(), bookId, new BaseJsonListener<BookCatalog>() {
            @Override
            public void onResult(int result, BookCatalog catalog) {
                applyCatalog(catalog);
            }
        }));
    }

    /**
     * Shares the instance lock with loadChapter. It replaces the chapter list and boundary ids,
     * resolves an unset chapter to the first one, moves the chapter seek bar and reloads the
     * current chapter from scratch.
     */
    private synchronized void applyCatalog(BookCatalog catalog) {
        if (catalog != null) {
            chapters.clear();
            chapters.addAll(catalog.bookChapterList);
            firstChapterId = chapters.get(0).id;
            lastChapterId = chapters.get(chapters.size() - 1).id;
            // -1 here means no stored progress and no chapter passed in, so reading starts at page
            // 1 of the first chapter.
            if (readProgress.chapterId == -1) {
                readProgress.chapterId = firstChapterId;
                readProgress.pageIndex = 1;
            }
            Chapter chapter = null;
            // The seek bar maps progress i to chapters.get(i), so its maximum is size - 1. If no
            // id matches, the loop ends holding the last chapter: that chapter is loaded and the
            // seek bar is left where it was.
            for (int i = 0; i < chapters.size(); i++) {
                chapter = chapters.get(i);
                if (chapter.id == readProgress.chapterId) {
                    chapterSeekBar.setMax(chapters.size() - 1);
                    chapterSeekBar.setProgress(i);
                    break;
                }
            }
            if (chapter != null) {
                Log.i("etong", "chapter: " + chapter.chapterSeqNumber + "  " + chapter.chapterTitle);
                //加载章节回调
                bookNameText.setText(catalog.bookName);
                chapterTitleText.setText(chapter.chapterTitle);
                loadChapter(getActivity(), chapter, LoadType.CLEAR);
            }
        }
    }

    /**
     * Handles a chapter list delivered by event: a non-empty list replaces the cached chapters and
     * the first and last chapter ids.
     */
    public void onEventMainThread(final ChapterGroup chapterGroup) {
        Log.i("etong", "目录读取完成");
        if (chapterGroup.chapters != null) {
            if (!chapterGroup.chapters.isEmpty()) {
                chapters.clear();
                chapters.addAll(chapterGroup.chapters);
                firstChapterId = chapters.get(0).id;
                lastChapterId = chapters.get(chapters.size() - 1).id;
                if (chapters.isEmpty()) {
                    if (readProgress.chapterId == -1) {
                        readProgress.chapterId = firstChapterId;
                        readProgress.pageIndex = 1;
                    }
                    Chapter chapter = null;
                    for (int i = 0; i < chapters.size(); i++) {
                        chapter = chapters.get(i);
                        if (chapter.id == readProgress.chapterId) {
                            chapterSeekBar.setMax(chapters.size() - 1);
                            chapterSeekBar.setProgress(i);
                            break;
                        }
                    }
                    if (chapter != null) {
                        Log.i("etong", "chapter: " + chapter.chapterSeqNumber + "  " + chapter.chapterTitle);
                        //加载章节回调
                        bookNameText.setText(chapterGroup.name);
                        chapterTitleText.setText(chapter.chapterTitle);
                        loadChapter(getActivity(), chapter, LoadType.CLEAR);
                    }
                }
            }
        }
    }

    /**
     * offset carries the download status and index the percentage. Events with no chapter or for
     * another book are ignored.
     */
    public void onEventMainThread(ChapterPosition pos) {
        if (pos.chapter == null || pos.chapter.bookId != bookId) return;
        if (pos.offset == 2) { // 缓存失败
            cacheRunning = false;
            cacheProgressText.setText("");
            hideDownloadProgress();
            Toast.makeText(getActivity(), "缓存失败", Toast.LENGTH_SHORT).show();
        } else if (pos.offset == 1) { // 缓存结束
            cacheRunning = false;
            hideDownloadProgress();
        } else if (pos.offset == 0) { // 正在缓存
            // Switching layouts only when hidden avoids resetting visibility on every progress
            // tick.
            if (downloadingLayout.getVisibility() == View.GONE) {
                showDownloadProgress();
            }
            cacheRunning = true;
            cacheProgressText.setText("正在缓存" + pos.index + "%");
            cacheProgressBar.setMax(100);
            cacheProgressBar.setProgress(pos.index);
        } else if (pos.offset == 3) { // 缓存成功
            cacheRunning = false;
            downloadingLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            Toast.makeText(getActivity(), "缓存成功", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Formats the current time as hours and minutes in 24-hour form, for example 09:05.
     */
    @UiThread
    public void updateTime() {
        Date date = new Date(System.currentTimeMillis());
        String sTime = new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
        clockText.setText(sTime);
    }


    /**
     * Downloads and parses the chapter through ChapterDownloader, passing true for CLEAR loads.
     * The parsed text is paginated with readBoard and merged into pages according to loadType. A
     * null activity or chapter does nothing.
     */
    public synchronized void loadChapter(
            final Activity activity,
            final Chapter chapter,
            final LoadType loadType) {
        // A request for the chapter id already being loaded is ignored. lastClickedChapterId is
        // cleared in refreshPages after pages are applied, or on error, so reloading the same chapter, as a
        // font change does, works only once the previous load has finished.
        if (activity != null && chapter != null && chapter.id != lastClickedChapterId) {
            lastClickedChapterId = chapter.id;
            chapterLoading = true;
            LogEntry.log("chapterclick", "chapter=" + chapter.id, "book=" + bookId);
            new ChapterDownloader(activity, chapter, loadType == LoadType.CLEAR) {
                @Override
                public void onError(Exception exception) {
                    lastClickedChapterId = -1;
                    chapterLoading = false;
                    showError(exception);
                }

                @Override
                public void onChapterParsed(BookChapter chapterContent) {
                    // The parsed content is stamped with the catalog id so every page records
                    // which chapter it belongs to.
                    chapterContent.chapterId = chapter.id;
                    // The second argument is true only when this is the last catalog chapter.
                    readBoard.paginate(chapterContent, lastChapterId == chapter.id);
                    List<BookPage> newPages = readBoard.getPages();
                    int position = 0;
                    switch (loadType) {
                        case PREVIOUS:
                            // The pager is kept on the same page after prepending. Example: on
                            // item 0 with 12 new pages, the old item 0 is now item 12.
                            position = readViewContainer.getCurrentPosition() + newPages.size();
                            pages.addAll(0, newPages);
                            break;
                        case CLEAR:
                            // pageIndex counts from 1, so page 3 of the chapter is item 2.
                            position = readProgress.pageIndex - 1;
                            pages.clear();
                            pages.addAll(newPages);
                            break;
                        case NEXT:
                            // Captured before appending, so the view stays on the old chapter's
                            // last page instead of jumping into the new one.
                            position = pages.size() - 1;
                            pages.addAll(newPages);
                            break;
                    }
                    // chapterLoading is cleared only after refreshPages, which may itself start
                    // another load for the neighbouring chapter.
                    refreshPages(position);
                    chapterLoading = false;
                }
            }.execute();
        }
    }

    /**
     * Wraps the cached list in a BookCatalog to use its previousChapter lookup; a null result
     * loads nothing. readProgress.chapterId is the chapter of the page last accepted by
     * onPageChanged, which at item 0 is the earliest chapter loaded.
     */
    void goToPreviousChapter() {
        Log.i("etong", "load pre: " + readProgress.chapterId);
        BookCatalog catalog = new BookCatalog();
        catalog.bookChapterList = chapters;
        Chapter previous = catalog.previousChapter(readProgress.chapterId);
        if (previous != null) {
            loadChapter(getActivity(), previous, LoadType.PREVIOUS);
        }
    }

    /**
     * Same as goToPreviousChapter but looks forward; the new pages are appended.
     */
    void loadNextChapter() {
        Log.i("etong", "load next: " + readProgress.chapterId);
        BookCatalog catalog = new BookCatalog();
        catalog.bookChapterList = chapters;
        Chapter next = catalog.nextChapter(readProgress.chapterId);
        if (next != null) {
            loadChapter(getActivity(), next, LoadType.NEXT);
        }
    }

    /**
     * Clears the loading flag, shows the HTTP error text as a toast, closes any progress dialog
     * and logs the exception.
     */
    @UiThread
    void showError(Exception exception) {
        chapterLoading = false;
        showToast(HttpErrors.getErrorMessage(getActivity(), exception));
        dismissProgress();
        Logger.error(exception.toString());
    }

    /**
     * Clears lastClickedChapterId before checkChapterEdge, so an edge reached right after a load
     * can start the next load. Example: a CLEAR load that lands on item 0 goes straight on to load
     * the chapter before it.
     */
    private void refreshPages(int position) {
        lastClickedChapterId = -1;
        Log.i("etong", "notity data");
        pageAdapter.notifyDataSetChanged();
        layoutManager.scrollToPosition(position);
        onPageChanged(position);
        checkChapterEdge(position);
    }

    /**
     * Marks the default button when the size equals the 16sp dimension and saves the size in
     * pixels.
     */
    private void saveFontSize(int fontSize) {
        if (fontSize == getResources().getDimensionPixelOffset(R.dimen.text_size_16sp)) {
            defaultFontButton.setSelected(true);
        } else {
            defaultFontButton.setSelected(false);
        }
        ViewerSettings.setTextSize(fontSize);
    }

    /**
     * The top bar slides down from its own height, while the bottom bar and chapter seek bar share
     * one slide-up set. All fade in over 300 ms and the FAB scales and spins in. The method also
     * syncs the chapter seek bar and shows the mask that covers the pages.
     */
    private void showMenu() {
        // 动画
        AnimationSet topMenu = new AnimationSet(true);
        TranslateAnimation topTranslate = new TranslateAnimation(0, 0, -topMenuLayout.getHeight(), 0);
        AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
        topMenu.addAnimation(topTranslate);
        topMenu.addAnimation(alphaAnim);
        topMenu.setDuration(300);
        topMenuLayout.startAnimation(topMenu);

        AnimationSet bottomMenu = new AnimationSet(true);
        TranslateAnimation bottomTranslate = new TranslateAnimation(0, 0, bottomMenuLayout.getHeight(), 0);
        bottomMenu.setInterpolator(new LinearInterpolator());
        bottomMenu.addAnimation(bottomTranslate);
        bottomMenu.addAnimation(alphaAnim);
        bottomMenu.setDuration(300);
        bottomMenuLayout.startAnimation(bottomMenu);
        seekBarLayout.startAnimation(bottomMenu);

        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scaleAnim = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        RotateAnimation rotateAnim = new RotateAnimation(-360, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animationSet.addAnimation(scaleAnim);
        animationSet.addAnimation(rotateAnim);
        animationSet.setDuration(300);
        menuFab.startAnimation(animationSet);

        seekBarLayout.setVisibility(View.VISIBLE);
        // Moves the chapter seek bar to the chapter now being read, which may differ from the last
        // dragged position.
        for (int i = 0; i < chapters.size(); i++) {
            Chapter c = chapters.get(i);
            if (c == null || readProgress == null) {
                return;
            }
            if (c.id == readProgress.chapterId) {
                chapterSeekBar.setProgress(i);
            }
        }
        // While a download runs, the mode menu is reopened with the progress bar in place of the
        // loading controls.
        if (cacheRunning) {
            chapterMenuButton.setSelected(false);
            catalogButton.setSelected(true);
            modeMenuLayout.setVisibility(View.VISIBLE);
            showDownloadProgress();
        } else {
            chapterMenuButton.setSelected(false);
            catalogButton.setSelected(false);
        }
        maskView.setVisibility(View.VISIBLE);
        topMenuLayout.setVisibility(View.VISIBLE);
        bottomMenuLayout.setVisibility(View.VISIBLE);
        // 没有圈子的图书不显示圈子入口
        if (barId == 0) {
            menuFab.setVisibility(View.GONE);
            shelfIcon.setVisibility(View.GONE);
        } else {
            menuFab.setVisibility(View.VISIBLE);
            shelfIcon.setVisibility(View.VISIBLE);
        }
    }

    public void hideMenu() {
        // One fade-out instance is shared by the top and bottom sets. All animations last 200 ms.
        AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);
        AnimationSet topMenu = new AnimationSet(true);
        topMenu.addAnimation(new TranslateAnimation(0, 0, 0, -topMenuLayout.getHeight()));
        topMenu.addAnimation(alphaAnim);
        topMenu.setDuration(200);
        topMenuLayout.startAnimation(topMenu);
        // Only the top set carries the listener. It marks the menu as animating and hides the mask
        // once the animation ends.
        topMenu.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                menuAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                menuAnimating = false;
                maskView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        AnimationSet bottomMenu = new AnimationSet(true);
        bottomMenu.addAnimation(new TranslateAnimation(0, 0, 0, bottomMenuLayout.getHeight()));
        bottomMenu.addAnimation(alphaAnim);
        bottomMenu.setDuration(200);
        bottomMenuLayout.startAnimation(bottomMenu);


        // The FAB is animated only when visible, that is when the book has a bar (barId != 0).
        if (menuFab.getVisibility() == View.VISIBLE) {
            AnimationSet animationSet = new AnimationSet(true);
            ScaleAnimation scaleAnim = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            RotateAnimation rotateAnim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animationSet.addAnimation(scaleAnim);
            animationSet.addAnimation(rotateAnim);
            animationSet.setDuration(200);
            menuFab.startAnimation(animationSet);
        }
        // INVISIBLE keeps the seek bar's layout space, while the two panels are removed with GONE.
        seekBarLayout.setVisibility(View.INVISIBLE);
        chapterMenuLayout.setVisibility(View.GONE);
        modeMenuLayout.setVisibility(View.GONE);
    }

    /**
     * 对整个页面进行主题切换
     *
     * @param mode 0.日间模式 1.夜间模式
     */
    private void applyTheme(int mode) {
        // Day mode reapplies the saved colour row to the status line. Night mode sets colorIndex
        // to -1, so refreshBackground takes its default reveal branch. Either way the activity
        // theme for the catalog screens is swapped and the mode is saved.
        switch (mode) {
            case 0: // 日间
                applyColorIndex(ViewerSettings.getColorIndex());
                setModeLabel("夜间", false);
                getActivity().setTheme(R.style.Read_Catalog_Theme_Light);
                break;
            case 1: // 夜间
                colorIndex = -1;
                applyColorScheme(R.drawable.icon_battery_night, colorTable[6][1]);
                setModeLabel("日间", true);
                getActivity().setTheme(R.style.Read_Catalog_Theme_Dark);
                break;
        }
        ViewerSettings.setColorMode(mode);
    }

    /**
     * 加载主题颜色
     */
    private void loadColorScheme() {
        // Works out the colours of the mode being switched to. While in day mode (0) the target is
        // night row 6, otherwise the saved colour row. Example: day mode with saved row 3 gives
        // row 6's colours, and night mode gives row 3's colours.
        this.colorIndex = ViewerSettings.getColorIndex();
        this.dayNightMode = ViewerSettings.getColorMode();
        if (dayNightMode == 0) {
            newBackgroundColor = colorTable[6][0];
            newTextColor = colorTable[6][1];
        } else {
            newBackgroundColor = colorTable[colorIndex][0];
            newTextColor = colorTable[colorIndex][1];
        }
    }

    /**
     * 设置颜色皮肤
     */
    public void applyColorScheme(int drawableRes, int textColor) {
        // Recolours only the status line. Page text is animated separately by refreshBackground.
        batteryView.setColor(textColor);
        batteryView.setBackgroundResource(drawableRes);
        chapterTitleText.setTextColor(textColor);
        pageIndexText.setTextColor(textColor);
        clockText.setTextColor(textColor);
    }

    public void applyColorIndex(int colorIndex) {
        // Looks up the battery icon (column 3) and status text colour (column 2) of the given
        // colorTable row.
        applyColorScheme(colorTable[colorIndex][batteryIconColumn], colorTable[colorIndex][textColorColumn]);
    }

    public void selectColor(float x, float y, int colorIndex) {
        // The chosen row becomes both the live colorIndex and the saved setting before
        // refreshBackground reads it.
        this.colorIndex = colorIndex;
        newBackgroundColor = colorTable[colorIndex][0];
        newTextColor = colorTable[colorIndex][1];
        ViewerSettings.setColorIndex(colorIndex);
        refreshBackground(x, y);
    }

    /**
     * 每次修改背景后就需要将要改变的新背景保存为原背景
     */
    public void refreshBackground(float x, float y) {
        // Rows 1 and 2 switch straight to their background drawables. Every other index, including
        // -1 for night, starts a reveal of the new colour from the touch point.
        if (readViewContainer != null) {
            Log.i("etong", "color index: " + colorIndex);
            switch (colorIndex) {
                case 1:
                    readViewContainer.setBackgroundResource(R.drawable.bg_read_old_paper);
                    break;
                case 2:
                    readViewContainer.setBackgroundResource(R.drawable.bg_read_green);
                    break;
                default:
                    readViewContainer.startReveal(x, y, newBackgroundColor);
                    break;

            }
        }
        if (layoutManager != null) {
            // Fades the text of every attached page from the old to the new colour. A text page
            // holds its ReadView as first child; the closing page only has endTv recoloured.
            for (int i = 0; i < layoutManager.getChildCount(); i++) {
                Log.i("etong", "child: " + i);
                View view = layoutManager.getChildAt(i);
                ViewGroup group = (ViewGroup) view;
                View child = group.getChildAt(0);
                if (child instanceof ReadView) {
                    TextColorAnimator.animateTextColor(child, textColor, newTextColor);
                } else {
                    TextColorAnimator.animateTextColor(group.findViewById(R.id.endTv), textColor, newTextColor);
                }
            }
        }
        // Storing the new values makes the next change animate from them and lets bindPage paint
        // later pages correctly.
        this.backgroundColor = newBackgroundColor;
        this.textColor = newTextColor;
    }

    public void setModeLabel(String text, boolean highlight) {
        nightModeText.setText(text);
        nightModeText.setSelected(highlight);
    }

    /**
     * Falls back to the 16sp dimension in pixels when no size has been saved.
     */
    private int getTextSizePref() {
        Context context = getActivity();
        SharedPreferences sp = context.getSharedPreferences("viewer_setting", Context.MODE_PRIVATE);
        return sp.getInt("text_size", getResources().getDimensionPixelOffset(R.dimen.text_size_16sp));
    }

    /**
     * Opens the menus. The page-change listener turns these taps off on the closing page.
     */
    @Override
    public void onCenterClick() {
        showMenu();
    }

    /**
     * Tap zones turn pages only in flip mode; in slide mode the reader scrolls.
     */
    @Override
    public void onPreviousClick() {
        if (readViewContainer.isPagerMode()) {
            readViewContainer.scrollToPage(readViewContainer.getCurrentPosition() - 1);
        }
    }

    @Override
    public void onNextClick() {
        if (readViewContainer.isPagerMode()) {
            readViewContainer.scrollToPage(readViewContainer.getCurrentPosition() + 1);
        }
    }

    /**
     * Unlike the tap handlers, these two methods page in either mode.
     */
    public void scrollToNext() {
        readViewContainer.scrollToPage(readViewContainer.getCurrentPosition() + 1);
    }

    public void scrollToPrevious() {
        readViewContainer.scrollToPage(readViewContainer.getCurrentPosition() - 1);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Brightness applies live while dragging, and any manual change clears the
        // system-brightness selection.
        if (seekBar == brightnessSeekBar) {
            BrightnessUtils.setBrightness(getActivity().getWindow(), progress <= 0 ? 1 : progress);
            autoBrightnessButton.setSelected(false);
        } else if (seekBar == chapterSeekBar && fromUser) {
            // Dragging only updates the target chapter and shows its title; the load waits until
            // the finger lifts.
            if (progress < chapters.size()) {
                readProgress.chapterId = chapters.get(progress).id; // 更新章节id
                showChapterTitle(chapters.get(progress).chapterTitle);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Brightness is saved once, when the drag ends, by reading back the window value.
        if (seekBar == brightnessSeekBar) {
            ViewerSettings.setBrightness(BrightnessUtils.getWindowBrightness(getActivity().getWindow()));
        } else if (seekBar == chapterSeekBar) {
            // A chapter picked on the seek bar always opens at its first page.
            readProgress.pageIndex = 1;
            loadChapter(getActivity(), findChapter(readProgress.chapterId), LoadType.CLEAR);
        }
    }

    void hideMenuIfIdle() {
        if (!menuAnimating) {
            hideMenu();
        }
    }

    /**
     * If the book has no local shelf row, the reader asks whether to add it instead of closing. A
     * failed lookup counts as not on the shelf.
     */
    public void exitReader() {
        //检查是否要添加到书架
        Bookshelf bookshelf = null;
        try {
            bookshelf = bookshelfDao.queryForId(bookId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bookshelf == null) {
            showAddShelfDialog();
        } else {
            getActivity().finish();
        }
    }

    void onCommentClick() {
        openComment();
    }

    /**
     * loadColorScheme must run first: it reads the current mode to pick the target colours before
     * applyTheme flips and saves the mode. The reveal then starts from the horizontal centre of
     * the mode label.
     */
    void toggleNightMode() {
        loadColorScheme();
        chapterMenuButton.setSelected(false);
        chapterMenuLayout.setVisibility(View.GONE);
        if (dayNightMode == 0) {
            com.umeng.analytics.MobclickAgent.onEvent(AppStore.application, "4000_click_night_model");
            LogEntry.log("readingnightmode", "chapter=" + readProgress.chapterId, "book=" + bookId);
        } else {
            LogEntry.log("readingdaymode", "chapter=" + readProgress.chapterId, "book=" + bookId);
        }
        applyTheme(dayNightMode == 0 ? 1 : 0);
        int[] coordinate = new int[2];
        nightModeText.getLocationInWindow(coordinate);
        refreshBackground(coordinate[0] + nightModeText.getWidth() / 2, coordinate[1]);
    }

    /**
     * Logs the click, opens the book's bar page and closes the reader.
     */
    void onAwardClick() {
        LogEntry.log("awardreading", "chapter=" + readProgress.chapterId, "book=" + bookId);
        com.umeng.analytics.MobclickAgent.onEvent(AppStore.application, "4000_click_toBar");
        openBar();
        getActivity().finish();
    }

    void onSettingsClick() {

    }

    /**
     * Reloads the previous chapter from its first page with CLEAR, replacing the pages loaded so
     * far, and moves the seek bar to match.
     */
    void jumpToPreviousChapter() {
        // 当前不是第一章时，加载上一章
        if (readProgress.chapterId != firstChapterId) {
            for (int i = 0; i < this.chapters.size(); i++) {
                if (this.chapters.get(i).id == readProgress.chapterId) {
                    if (i == 0) {
                        showToast("已经是第一页了");
                    } else {
                        chapterSeekBar.setProgress(i - 1);
                        Chapter chapter = this.chapters.get(i - 1);
                        readProgress.chapterId = chapter.id;
                        readProgress.pageIndex = 1;
                        // 从第一页加载上一章
                        loadChapter(getActivity(), chapter, LoadType.CLEAR);
                        showChapterTitle(chapter.chapterTitle);
                        LogEntry.log("readingchapter", "chapter=" + readProgress.chapterId, "book=" + bookId);
                    }
                    break;
                }
            }
        } else {
            showToast("已经是第一章");
        }
    }

    /**
     * Counterpart of jumpToPreviousChapter for the following chapter.
     */
    void jumpToNextChapter() {
        // 当前不是最后一章时，加载下一章
        if (readProgress.chapterId != lastChapterId) {
            for (int i = 0; i < this.chapters.size(); i++) {
                if (this.chapters.get(i).id == readProgress.chapterId) {
                    if (i != this.chapters.size() - 1) {
                        chapterSeekBar.setProgress(i + 1);
                        Chapter chapter = this.chapters.get(i + 1);
                        readProgress.chapterId = chapter.id;
                        readProgress.pageIndex = 1;
                        loadChapter(getActivity(), chapter, LoadType.CLEAR);
                        showChapterTitle(chapter.chapterTitle);
                        LogEntry.log("readingchapter", "chapter=" + readProgress.chapterId, "book=" + bookId);
                    }
                    break;
                }
            }
        } else {
            showToast("已经是最后一章");
        }
    }

    void onBookmarkClick() {

    }

    void onShareClick() {

    }

    /**
     * Needs a signed-in user, otherwise opens login. Option 0 with startIndex 0 asks the download
     * service for the whole cached chapter list. The ChapterPosition handler above drives the
     * progress UI for events about this book.
     */
    void downloadChapters() {
        if (!new UserPreferences(getContext()).id().exists()) {
            startActivity(new Intent(getActivity(), LoginActivity_.class));
        } else {
            Intent intent = new Intent(getActivity(), ChapterDownloadService.class);
            intent.putExtra("option", 0);
            intent.putExtra("startIndex", 0);
            intent.putExtra("bookId", bookId);
            intent.putExtra("chapterList", chapters);
            getActivity().startService(intent);
        }
    }

    /**
     * Same request as downloadChapters but starting at the current chapter's index. If the chapter
     * is not found the index stays 0; with duplicate ids the last match wins.
     */
    void downloadFromCurrent() {
        if (!new UserPreferences(getContext()).id().exists()) {
            startActivity(new Intent(getActivity(), LoginActivity_.class));
        } else {
            int startId = 0;
            for (int i = 0; i < chapters.size(); i++) {
                if (readProgress.chapterId == chapters.get(i).id) {
                    startId = i;
                }
            }
            Intent intent = new Intent(getActivity(), ChapterDownloadService.class);
            intent.putExtra("option", 0);
            intent.putExtra("startIndex", startId);
            intent.putExtra("bookId", bookId);
            intent.putExtra("chapterList", chapters);
            getActivity().startService(intent);
        }
    }

    /**
     * Option 1 asks the download service to stop work for this book.
     */
    void cancelDownload() {
        Intent intent = new Intent(getActivity(), ChapterDownloadService.class);
        intent.putExtra("option", 1);
        intent.putExtra("bookId", bookId);
        getActivity().startService(intent);
    }

    void onLockClick() {

    }

    void onNoteClick() {

    }

    /**
     * Toggles whether the volume keys turn pages and keeps the button state in step with the saved
     * setting.
     */
    void toggleAutoPlay() {
        if (settingToggleButton.isSelected()) {
            settingToggleButton.setSelected(false);
            ViewerSettings.setVolumeKeysEnabled(false);
        } else {
            settingToggleButton.setSelected(true);
            ViewerSettings.setVolumeKeysEnabled(true);
        }
    }

    /**
     * A fresh horizontal layout manager is installed and the pager switches to single-page flips.
     * The view then scrolls back to currentPage so the same page stays on screen, and mode 0 is
     * saved for initReader.
     */
    void switchToFlipMode() {
        if (!readViewContainer.isPagerMode()) {
            layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            layoutManager.setOrientation(0); //设置翻页布局
            readViewContainer.setLayoutManager(layoutManager);
            readViewContainer.setPagerMode(true);
            readViewContainer.setSinglePageFling(true);
            layoutManager.scrollToPositionWithOffset(currentPage, 0);
            ViewerSettings.setPageMode(0);
            flipModeButton.setSelected(true);
            slideModeButton.setSelected(false);
            com.umeng.analytics.MobclickAgent.onEvent(AppStore.application, "4000_page_flip_model");
            LogEntry.log("readingpagemode", "chapter=" + readProgress.chapterId, "book=" + bookId);
        }
    }

    /**
     * Installs a vertical layout manager (orientation 1), turns off pager behaviour, returns to
     * currentPage and saves mode 1.
     */
    void switchToSlideMode() {
        if (readViewContainer.isPagerMode()) {
            layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            layoutManager.setOrientation(1); //设置滚动布局
            readViewContainer.setLayoutManager(layoutManager);
            readViewContainer.setPagerMode(false);
            readViewContainer.setSinglePageFling(false);
            layoutManager.scrollToPositionWithOffset(currentPage, 0);
            ViewerSettings.setPageMode(1);
            flipModeButton.setSelected(false);
            slideModeButton.setSelected(true);
            com.umeng.analytics.MobclickAgent.onEvent(AppStore.application, "4000_page_slide_model");
            LogEntry.log("readingwaterfallmode", "chapter=" + readProgress.chapterId, "book=" + bookId);
        }
    }

    /**
     * Copies the system brightness to the seek bar, window and saved setting.
     */
    void useSystemBrightness() {
        int brightness = BrightnessUtils.getSystemBrightness(getActivity());
        brightnessSeekBar.setProgress(brightness);
        BrightnessUtils.setBrightness(getActivity().getWindow(), brightness);
        ViewerSettings.setBrightness(brightness);
        autoBrightnessButton.setSelected(true);
    }

    /**
     * Each step is 2dp in pixels. Example at density 2: 32px becomes 28px, and the title becomes
     * 36px. The current chapter is then reloaded with CLEAR so it is paginated again at the new
     * size.
     */
    void decreaseFontSize() {
        if (!chapterLoading) {
            if (readBoard.getContentTextSize() > getResources().getDimensionPixelOffset(R.dimen.text_size_10sp)) {
                fontSize = (int) readBoard.getContentTextSize() - StatusBarUtil.dpToPx(getActivity(), 2);
                readBoard.setContentTextSize(fontSize);
                readBoard.setTitleTextSize(fontSize + StatusBarUtil.dpToPx(getActivity(), 4));
                loadChapter(getActivity(), findChapter(readProgress.chapterId), LoadType.CLEAR);
                fontSizeText.setText(String.valueOf((int) StatusBarUtil.pxToSp(getActivity(), readBoard.getContentTextSize())));
                saveFontSize((int) readBoard.getContentTextSize());
            } else {
                showToast("不能再小啦！！！");
            }
            LogEntry.log("readingsetfont", "chapter=" + readProgress.chapterId, "book=" + bookId);
        }
    }

    /**
     * Mirrors decreaseFontSize, growing by 2dp while below the 28sp dimension.
     */
    void increaseFontSize() {
        if (!chapterLoading) {
            if (readBoard.getContentTextSize() < getResources().getDimensionPixelOffset(R.dimen.text_size_28sp)) {
                fontSize = (int) readBoard.getContentTextSize() + StatusBarUtil.dpToPx(getActivity(), 2);
                readBoard.setContentTextSize(fontSize);
                readBoard.setTitleTextSize(fontSize + StatusBarUtil.dpToPx(getActivity(), 4));
                loadChapter(getActivity(), findChapter(readProgress.chapterId), LoadType.CLEAR);
                fontSizeText.setText(String.valueOf((int) StatusBarUtil.pxToSp(getActivity(), readBoard.getContentTextSize())));
                saveFontSize((int) readBoard.getContentTextSize());
            } else {
                showToast("已经是最大啦！！！");
            }
        }
    }

    /**
     * Repaginates only when the size differs from the 16sp default; otherwise it just saves the
     * size and reports that the default is in use.
     */
    void resetFontSize() {
        if (!chapterLoading) {
            if (readBoard.getContentTextSize() != getResources().getDimensionPixelOffset(R.dimen.text_size_16sp)) {
                fontSize = getResources().getDimensionPixelOffset(R.dimen.text_size_16sp);
                readBoard.setContentTextSize(fontSize);
                readBoard.setTitleTextSize(fontSize + StatusBarUtil.dpToPx(getActivity(), 4));
                loadChapter(getActivity(), findChapter(readProgress.chapterId), LoadType.CLEAR);
                fontSizeText.setText(String.valueOf((int) StatusBarUtil.pxToSp(getActivity(), readBoard.getContentTextSize())));
                saveFontSize((int) readBoard.getContentTextSize());
            } else {
                saveFontSize((int) readBoard.getContentTextSize());
                showToast("当前为默认字号");
            }
            LogEntry.log("readingsetfont", "chapter=" + readProgress.chapterId, "book=" + bookId);
        }
    }

    /**
     * Opening the chapter panel logs the event. The mode panel and catalog button are always
     * cleared so only one panel shows at a time.
     */
    void toggleChapterMenu() {
        if (chapterMenuLayout.getVisibility() == View.GONE) {
            LogEntry.log("readingchapter", "chapter=" + readProgress.chapterId, "book=" + bookId);
        }
        chapterMenuLayout.setVisibility(chapterMenuLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        chapterMenuButton.setSelected(!chapterMenuButton.isSelected());
        catalogButton.setSelected(false);
        modeMenuLayout.setVisibility(View.GONE);
    }

    /**
     * Toggles the mode panel and closes the chapter panel, so only one panel shows at a time.
     */
    void toggleModeMenu() {
        modeMenuLayout.setVisibility(modeMenuLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        chapterMenuLayout.setVisibility(View.GONE);
        catalogButton.setSelected(!catalogButton.isSelected());
        modeMenuButton.setSelected(false);
        chapterMenuButton.setSelected(false);
    }

    /**
     * Passes catalog display to the listener and closes both panels.
     */
    void showCatalog() {
        chapterMenuButton.setSelected(false);
        catalogButton.setSelected(false);
        catalogListener.onShowCatalog();
        chapterMenuLayout.setVisibility(View.GONE);
        modeMenuLayout.setVisibility(View.GONE);
        com.umeng.analytics.MobclickAgent.onEvent(AppStore.application, "4000_show_book_catalog");
        LogEntry.log("readingcatalog", "chapter=" + readProgress.chapterId, "book=" + bookId);
    }

    /**
     * The download progress bar and the loading controls share space; these two methods swap which
     * one is visible.
     */
    public void showDownloadProgress() {
        downloadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
    }

    public void hideDownloadProgress() {
        downloadingLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the current chapter's post at its comments when the chapter has one, otherwise the
     * bar's main page. Books without a bar (barId 0) do nothing beyond hiding the mask.
     */
    public void openComment() {
        maskView.setVisibility(View.GONE);
        long postId = findPostId(readProgress.chapterId);
        if (barId != 0) {
            if (postId != -404) {
                Intent intent = new Intent(getActivity(), PostDetailActivity_.class);
                intent.putExtra("postId", postId);
                intent.putExtra("toComment", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                commentOpened = true;
            } else {
                //跳转到社区首页
                BarActivity.start(getActivity(), barId, barName, bookId);
            }
        }
    }

    /**
     * 去书吧
     */
    public void openBar() {
        // Setting chapterId to 0 makes onDetach skip opening a post after this exit. The
        // preference key is built from barId.
        BarActivity.start(getActivity(), barId, barName, bookId);
        PrefUtil.put(getActivity().getApplicationContext(), barId + "isFromBook", true);
        readProgress.chapterId = 0;
        getActivity().finish();
    }

    /**
     * Linear search of the cached catalog; returns null when absent, which loadChapter then
     * ignores.
     */
    private Chapter findChapter(long chapterId) {
        for (int i = 0; i < chapters.size(); i++) {
            Chapter chapter = chapters.get(i);
            if (chapter.id == chapterId) {
                return chapter;
            }
        }
        return null;
    }

    /**
     * -404 means the chapter was not found or has a postId of 0.
     */
    private long findPostId(long chapterId) {
        for (Chapter chapter : chapters) {
            if (chapter.id == chapterId) {
                if (chapter.postId != 0) {
                    return chapter.postId;
                }
            }
        }
        return -404;
    }

    /**
     * On success it posts an AttentionEvent, stores a local shelf row so the next exit does not
     * ask again, and closes the reader. On failure only a toast is shown and the reader stays
     * open.
     */
    private void addToBookshelf() {
        BookApi.addToShelf(getActivity(), bookId, new BaseJsonListener<ProtectExist>() {
            @Override
            public void onResult(int result, ProtectExist data) {
                if (data.result) {
                    DialogHelper.showToast("加入书架成功");
                    EventBus.getDefault().post(new AttentionEvent(1, bookId, barId));
                    if (bookshelfDao != null) {
                        bookshelfDao.createOrUpdate(new Bookshelf(bookId));
                    }
                    ReadFragment.this.getActivity().finish();
                } else {
                    DialogHelper.showToast("加入书架失败");
                }
            }
        });
    }

    /**
     * One popup is created lazily and reused; onDetach dismisses it.
     */
    void showChapterTitle(String chapterTitle) {
        if (titlePopup == null) {
            titlePopup = new ChapterPopup(getActivity());
        }
        titlePopup.setText(chapterTitle);
        titlePopup.show(getActivity());
    }

    /**
     * A single Toast is reused, so quick messages replace each other instead of queueing. It does
     * nothing once the fragment is detached.
     */
    public void showToast(String text) {
        if (getActivity() != null) {
            if (toast == null) {
                toast = Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT);
            }
            toast.setText(text);
            toast.show();
        }
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Either answer ends the reader: "取消" closes at once, and "加入" closes after a successful add.
     */
    private void showAddShelfDialog() {
        CommonAlertDialog dialog = new CommonAlertDialog(getActivity());
        dialog.setMessage("是否将本书加入书架？");
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                ReadFragment.this.getActivity().finish();
            }
        });
        dialog.setPositiveButton("加入", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                addToBookshelf();
            }
        });
        dialog.show();
    }

    /**
     * Stops the clock timer and releases the battery receiver and EventBus registration taken in
     * onCreate and initReader. A failed unregister is only printed.
     */
    @Override
    public void onDestroy() {
        if (clockTimer != null) {
            clockTimer.cancel();
        }
        try {
            getActivity().unregisterReceiver(batteryReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * When the reader was opened at a given chapter and left on another, the post of the final
     * chapter is opened, unless comments were already opened. Example: opened at chapter 5 and
     * left on chapter 7 whose postId is 900, post 900 opens. openBar sets chapterId to 0 to skip
     * this.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (titlePopup != null) {
            titlePopup.dismiss();
        }
        if (initialChapterId != -1 && readProgress != null && readProgress.chapterId != 0 && initialChapterId != readProgress.chapterId) {
            long postId = findPostId(readProgress.chapterId);
            if (postId != -404 && !commentOpened) {
                PostDetailActivity.start(getActivity(), null, postId);
            }
        }
    }

    /**
     * Each pause sends the book id and current chapter id to the reading-record endpoint, with a
     * null listener.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (readProgress != null) {
            ApiRequest apiRequest = new ApiRequest(1, ApiHost.getBaseUrl() + "/userReadingRecord/add");
            apiRequest.addParam("bookId", bookId);
            apiRequest.addParam("chapterId", readProgress.chapterId);
            apiRequest.execute(null);
        }
    }

    /**
     * How parsed pages join the list: prepended, appended, or replacing it.
     */
    public enum LoadType {
        PREVIOUS, NEXT, CLEAR
    }

    public interface CatalogListener {
        void onShowCatalog();
    }

    /**
     * One holder type for both page layouts. Fields for the other layout stay null, so callers
     * must check the view type before using them.
     */
    private class PageViewHolder extends RecyclerView.ViewHolder {
        public ReadView readView; // 正文页
        public BarrageView barrageView; // 最后一页
        public TextView endText; // 最后一页
        public ImageView endIcon; // 最后一页
        public Button actionButton; // 最后一页
        public SimpleDraweeView imageView; // 正文页

        public PageViewHolder(View view) {
            super(view);
            // The view type is chosen by root class, so item_reading_scroll must inflate to a
            // LinearLayout root and item_read_last_page_v2 to some other root.
            if (view instanceof LinearLayout) { // 内容
                readView = (ReadView) view.findViewById(R.id.textView);
                imageView = (SimpleDraweeView) view.findViewById(R.id.image);
            } else { //最後一頁
                actionButton = (Button) view.findViewById(R.id.btn);
                endText = (TextView) view.findViewById(R.id.endTv);
                endIcon = (ImageView) view.findViewById(R.id.endIv);
                barrageView = (BarrageView) view.findViewById(R.id.barrageView);
            }
        }
    }

    private class ColorViewHolder extends RecyclerView.ViewHolder {
        public RoundedImageView colorImage;

        public ColorViewHolder(View view) {
            super(view);
            colorImage = (RoundedImageView) view.findViewById(R.id.imageView);
        }
    }

    /**
     * Colour picker that shows one swatch (column 4) per colorTable row except the night row.
     */
    private class ColorAdapter extends RecyclerView.Adapter implements View.OnClickListener {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return createColorHolder(viewGroup, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindColor((ColorViewHolder) viewHolder, position);
        }

        @Override
        public int getItemCount() {
            // 不显示最后一项夜间配色
            return colorTable.length - 1;
        }

        public void bindColor(ColorViewHolder holder, int position) {
            // The saved row gets a red border.
            if (position == ViewerSettings.getColorIndex()) {
                holder.colorImage.setBorderColor(getResources().getColor(R.color.readboard_red));
            }
            holder.colorImage.setImageDrawable(new ColorDrawable(colorTable[position][4]));
            holder.colorImage.setTag(position);
            holder.colorImage.setOnClickListener(this);
        }

        public ColorViewHolder createColorHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_read_color_list, null);
            return new ColorViewHolder(view);
        }

        /**
         * Forces day mode first, so picking a colour while in night mode returns to day. It then
         * moves the red border to the tapped swatch and reveals the new background from the
         * swatch's position. Finally it recolours the status line for the chosen row.
         */
        @Override
        public void onClick(View v) {
            applyTheme(0);
            colorList.startRipple();
            RoundedImageView colorView = (RoundedImageView) v;
            colorView.setBorderColor(getResources().getColor(R.color.readboard_red));
            int index = (Integer) colorView.getTag();
            for (int i = 0; i < colorList.getChildCount(); i++) {
                if (i != index) {
                    RoundedImageView roundedImageView = (RoundedImageView) ((ViewGroup) colorList.getChildAt(i)).getChildAt(0);
                    roundedImageView.setBorderColor(getResources().getColor(R.color.transparent));
                }
            }
            int[] coordinate = new int[2];
            v.getLocationInWindow(coordinate);
            selectColor(coordinate[0], coordinate[1], index);

            //设置电池栏的文字颜色
            applyColorScheme(colorTable[index][batteryIconColumn], colorTable[index][2]);
        }
    }

    /**
     * Adapts the pages list into text or image pages, plus a closing page after the last chapter.
     */
    private class PageAdapter extends RecyclerView.Adapter {

        /**
         * Consumes every touch, but opens comments only on the first touch-down.
         */
        public View.OnTouchListener openCommentListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    openComment();
                }
                return true;
            }
        };

        public View.OnTouchListener giftListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Gifts need a non-zero userId and a signed-in user; otherwise the login
                    // screen opens.
                    if (userId != 0) {
                        if (!new UserPreferences(getContext()).id().exists()) {
                            Intent intent = new Intent(getActivity(), LoginActivity_.class);
                            ReadFragment.this.startActivity(intent);
                        } else {
                            // 送礼物
                            GiftGiveActivity.open(getActivity(), 0, userId, userName);
                            LogEntry.log("gift", "userid=" + userId);
                        }
                    }
                }
                return true;
            }
        };

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createPageHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            bindPage((PageViewHolder) holder, position);
        }

        @Override
        public int getItemViewType(int position) {
            // Type 1 marks the closing page: the last item, when it belongs to the last catalog
            // chapter. Everything else, including null entries, is type 0.
            return pages.get(position) == null ? 0 :
                    (position == pages.size() - 1 && lastChapterId == pages.get(position).chapterId ? 1 : 0);
        }

        @Override
        public int getItemCount() {
            return pages.size();
        }

        /**
         * Type 0 inflates the scrolling page layout and type 1 the closing-page layout.
         */
        public PageViewHolder createPageHolder(ViewGroup parent, int viewType) {
            View view;
            if (viewType == 0) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reading_scroll, null);
            } else {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_read_last_page_v2, null);
            }
            return new PageViewHolder(view);
        }

        /**
         * Width and height use the same screen-minus-padding sizes as readBoard in initReader, so
         * each text page fits exactly what was paginated for it.
         */
        public void bindPage(PageViewHolder holder, final int position) {
            int height = StatusBarUtil.getScreenHeight(getActivity()) -
                    getResources().getDimensionPixelOffset(R.dimen.read_board_content_padding_top) -
                    getResources().getDimensionPixelOffset(R.dimen.read_board_content_padding_bottom);
            int width = StatusBarUtil.getScreenWidth(getActivity()) -
                    getResources().getDimensionPixelOffset(R.dimen.read_board_content_padding_left) * 2;
            if (holder.getItemViewType() == 1) { //最后一页布局
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        width,
                        height);
                holder.itemView.setLayoutParams(params);
                holder.endText.setTextColor(textColor);
                holder.endIcon.setOnTouchListener(giftListener);
                holder.actionButton.setOnTouchListener(openCommentListener);
            } else if (holder.getItemViewType() == 0) {
                // A page with an image URI shows the image instead of text. Each text page is set
                // to the current font size, colour and spacing at bind time, so changes apply as
                // pages are bound again.
                String image = pages.get(position).image;
                if (TextUtils.isEmpty(image)) {
                    holder.imageView.setVisibility(View.GONE);
                    holder.readView.setVisibility(View.VISIBLE);
                    holder.readView.setPage(pages.get(position));
                    holder.readView.setTextSize(fontSize);
                    holder.readView.setTitleSize(fontSize + StatusBarUtil.dpToPx(getActivity(), 4));
                    holder.readView.setTextColor(textColor);
                    holder.readView.setLineSpacing(getResources().getDimensionPixelOffset(R.dimen.read_board_line_spacing));
                    holder.readView.setNewLineHeight(getResources().getDimensionPixelOffset(R.dimen.read_board_new_line_spacing));
                    holder.readView.setTitleSpacing(getResources().getDimensionPixelOffset(R.dimen.read_board_title_sapcing));
                    LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(width, height);
                    holder.readView.setLayoutParams(textParams);
                } else {
                    holder.imageView.setVisibility(View.VISIBLE);
                    holder.readView.setVisibility(View.GONE);
                    holder.imageView.setImageURI(Uri.parse(image));
                }
            }
        }
    }

}

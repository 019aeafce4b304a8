/*
 * Runs the full-screen book reader. It restores or starts a reading position from the stored
 * progress record, then builds the page layout, battery and clock readouts, brightness and chapter
 * seek bars, the sliding catalog menu and the reading fragment. The reading fragment is paged or
 * scrolling, as chosen in preferences. Chapter navigation comes from EventBus events, the seek
 * bar, the catalog and prev/next actions. Each path sets `currentChapter`, resets the shared
 * progress to page 1 and reloads through `readFragment.loadChapter` with `LoadType.CLEAR`. Reader
 * settings (page mode, brightness, color mode, text size) persist in the "viewer_setting"
 * preferences, and leaving the reader goes through a bookshelf check.
 */
package com.calnelor.app.ojiasns.viewer;

import com.calnelor.app.ojiasns.R;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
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
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calnelor.app.ojiasns.LogEntry;
import com.calnelor.app.ojiasns.bar.BarActivity;
import com.calnelor.app.ojiasns.bar.BookDetailActivity;
import com.calnelor.app.ojiasns.bar.PostDetailActivity;
import com.calnelor.app.ojiasns.bar.PostDetailActivity_;
import com.calnelor.app.ojiasns.bar.model.Chapter;
import com.calnelor.app.ojiasns.base.activity.BaseActivity;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.event.LinearSpacingDecoration;
import com.calnelor.app.ojiasns.common.request.ApiRequest;
import com.calnelor.app.ojiasns.common.widget.ConfirmDialog;
import com.calnelor.app.ojiasns.dao.model.BookReadProgress;
import com.calnelor.app.ojiasns.events.ShelfChangedEvent;
import com.calnelor.app.ojiasns.model2.BookItem;
import com.calnelor.app.ojiasns.model2.BookItems;
import com.calnelor.app.ojiasns.model2.StateModel;
import com.calnelor.app.ojiasns.viewer.bean.BookPage;
import com.calnelor.app.ojiasns.viewer.event.ChapterChangeEvent;
import com.calnelor.app.ojiasns.viewer.fragment.PagerFragment_;
import com.calnelor.app.ojiasns.viewer.fragment.ReadBaseFragment;
import com.calnelor.app.ojiasns.viewer.fragment.ReadBaseFragment.LoadType;
import com.calnelor.app.ojiasns.viewer.fragment.ReadMenuFragment;
import com.calnelor.app.ojiasns.viewer.fragment.ReadMenuFragment_;
import com.calnelor.app.ojiasns.viewer.fragment.ScrollFragment_;
import com.calnelor.app.ojiasns.viewer.helper.PageLayout;
import com.calnelor.app.ojiasns.viewer.model.ChapterGroup;
import com.calnelor.app.ojiasns.viewer.model.ChapterRef;
import com.calnelor.app.ojiasns.viewer.view.BatteryView;
import com.calnelor.app.ojiasns.viewer.view.ReadGroup;
import com.calnelor.app.ojiasns.viewer.view.ReadPopup;
import com.calnelor.app.ojiasns.viewer.view.ReportErrorDialog;
import com.calnelor.app.ojiasns.viewer.view.RippleRecyclerView;
import com.calnelor.app.ojiasns.viewer.view.ViewerTouchListener;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.brilavia.android.base.AppStore;
import com.brilavia.android.base.ApiHost;
import com.brilavia.android.base.util.BrightnessUtils;
import com.brilavia.android.base.util.StatusBarUtil;
import com.umeng.analytics.MobclickAgent;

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
 * 阅读页面
 */
public class ReadActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener, ViewerTouchListener {

    /**
     * Book and starting chapter for this reader; a `chapterId` of -1 means no specific chapter was
     * requested, so `onCreate` keeps the stored chapter.
     */
    long bookId;
    long chapterId;
    ReadGroup readGroup;
    LinearLayout bottomBar;
    LinearLayout fontBar;
    LinearLayout topBar;
    LinearLayout morePanel;
    LinearLayout settingsPanel;
    BatteryView batteryView;
    TextView chapterTitleText;
    TextView pageInfoText;
    TextView clockText;
    /**
     * Progress is an index into `menuFragment.chapterList`, so its max is set to the list size
     * minus one once chapters arrive.
     */
    SeekBar chapterSeekBar;
    /**
     * Ranges 0 to 255 (set in `initViews`) and drives the window brightness directly.
     */
    SeekBar brightnessSeekBar;
    RippleRecyclerView colorList;
    ImageView coverImage;
    TextView modeText;
    Button menuButton;
    TextView progressText;
    TextView bookTitleText;
    Button catalogButton;
    Button shelfButton;
    Button scrollModeButton;
    Button pageModeButton;

    TextView titleText;
    TextView fontSizeText;
    TextView fontLabelText;
    TextView infoText;
    Button defaultSizeButton;
    TextView moreTab;
    TextView settingsTab;
    private SlidingMenu slidingMenu;
    PageLayout pageLayout;

    // 当前章节的信息，
    Chapter currentChapter;
    /**
     * Either a `PagerFragment_` or a `ScrollFragment_`; replaced wholesale when the page mode
     * changes, and every replacement must go through `setupFragment`.
     */
    ReadBaseFragment readFragment;
    /**
     * Set by `interceptTouchEvent` when a touch closes the bars, so the center tap from that same
     * touch is swallowed instead of reopening them.
     */
    private boolean touchHandled = false;
    /**
     * Page to open in the loaded chapter: -1 until set, 1 after any chapter jump, or the
     * fragment's current index after a `ChapterChangeEvent`; handed to each new fragment.
     */
    private int pageIndexFromMenu = -1;
    /**
     * Page list shared by reference with every reading fragment through `init`.
     */
    ArrayList<BookPage> bookPages = new ArrayList<>();
    /**
     * Replaced in `onCreate` by the stored record when one exists; `setupFragment` gives the same
     * object to the fragment, so fragment writes to `readFragment.readProgress` also change this
     * one.
     */
    BookReadProgress readProgress = new BookReadProgress();
    /**
     * A single toast is reused so rapid messages replace each other instead of queueing.
     */
    private Toast toast;
    private IntentFilter batteryFilter;
    private Timer timer;
    ReadMenuFragment menuFragment;

    // 字号
    private float fontSize;
    // 第一章节
    long firstChapterId;
    // 最后一章
    long lastChapterId;
    /**
     * Queried by `bookId` in `onCreate` to find a saved reading position.
     */
    RuntimeExceptionDao<BookReadProgress, Long> progressDao;
    /**
     * Chapter id used to position the catalog menu; set from `readProgress` in `onCreate` and when
     * the sliding menu opens.
     */
    long currentChapterId;
    long barId;
    /**
     * Set once comments are opened from the reader, which stops `onDestroy` from opening the post
     * page a second time.
     */
    private boolean postDetailOpened;
    String barTitle;
    /**
     * Created lazily by `showChapterTitle` and dismissed whenever a panel or the bars change.
     */
    ReadPopup popup;
    /**
     * Produces the 24-hour "HH:mm" text for the status clock.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm",Locale.CHINA);

    /**
     * Receives battery broadcasts registered in `initViews` and unregistered in `onDestroy`.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra("level", -1);
            int scale = intent.getIntExtra("scale", -1);
            // Percentage only when both extras are valid: level 45 of scale 100 gives 45, level 3
            // of scale 4 gives 75, and a missing level or a zero scale gives -1.
            int batteryPercent = (level >= 0 && scale > 0 ? (level * 100 / scale) : -1);
            batteryView.setBatteryPercentage(batteryPercent);
        }
    };

    /**
     * Commits the fragment swap first and then calls `init`; the transaction runs asynchronously,
     * so `init` receives its data before the fragment's view exists. It reads
     * `menuFragment.chapterList`, so `menuFragment` must already exist.
     */
    private void setupFragment() {
        getSupportFragmentManager().beginTransaction().replace(R.id.read_fragment_container, readFragment).commit();
        readFragment.init(
                bookId,
                chapterId,
                firstChapterId,
                lastChapterId,
                pageIndexFromMenu,
                bookPages,
                menuFragment.chapterList,
                chapterTitleText,
                pageInfoText,
                pageLayout);
        // Font size and progress are assigned after `init`, so a fresh fragment starts with the
        // current size and the shared progress object.
        readFragment.pageOffset = fontSize;
        readFragment.readProgress = readProgress;
    }

    /**
     * Slides the top bar down and the bottom and font bars up while fading them in over 300 ms,
     * and spins the menu button in from zero scale.
     */
    private void showBars() {
        AnimationSet topAnim = new AnimationSet(true);
        TranslateAnimation topMove = new TranslateAnimation(0, 0, -topBar.getHeight(), 0);
        AlphaAnimation topAlpha = new AlphaAnimation(0, 1);
        topAnim.addAnimation(topMove);
        topAnim.addAnimation(topAlpha);
        topAnim.setDuration(300);
        topBar.startAnimation(topAnim);

        AnimationSet bottomAnim = new AnimationSet(true);
        TranslateAnimation bottomMove = new TranslateAnimation(0, 0, bottomBar.getHeight(), 0);
        bottomAnim.setInterpolator(new LinearInterpolator());
        bottomAnim.addAnimation(bottomMove);
        // The top bar's fade-in instance is reused inside the bottom set, so both bars fade
        // together.
        bottomAnim.addAnimation(topAlpha);
        bottomAnim.setDuration(300);
        bottomBar.startAnimation(bottomAnim);

        // The font bar shares the bottom bar's animation set and moves in with it.
        fontBar.startAnimation(bottomAnim);

        AnimationSet menuAnim = new AnimationSet(true);
        ScaleAnimation menuScale = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        RotateAnimation menuRotate = new RotateAnimation(-360, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        menuAnim.addAnimation(menuScale);
        menuAnim.addAnimation(menuRotate);
        menuAnim.setDuration(300);
        menuButton.startAnimation(menuAnim);

        // Visibility is set after starting the animations; the views animate from their offset
        // positions to their final places.
        topBar.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        fontBar.setVisibility(View.VISIBLE);
        menuButton.setVisibility(View.VISIBLE);

        // Moves the chapter seek bar to the position of the chapter being read. The loop has no
        // break, so with duplicate ids the last match wins; if the chapter is not in the list, the
        // bar stays where it was.
        for (int i = 0; i < menuFragment.chapterList.size(); i++) {
            Chapter c = menuFragment.chapterList.get(i);
            if (c.id == readProgress.chapterId) {
                chapterSeekBar.setProgress(i);
            }
        }

        // Both tab highlights reset because `hideBars` always closes their panels.
        settingsTab.setSelected(false);
        moreTab.setSelected(false);
    }

    /**
     * Reverses `showBars` in 200 ms for the bars and 300 ms for the menu button. The font bar is
     * hidden without animation, and both side panels are closed as well.
     */
    private void hideBars() {
        AlphaAnimation topAlpha = new AlphaAnimation(1, 0);
        AnimationSet topAnim = new AnimationSet(true);
        TranslateAnimation topMove = new TranslateAnimation(0, 0, 0, -topBar.getHeight());
        topAnim.addAnimation(topMove);
        topAnim.addAnimation(topAlpha);
        topAnim.setDuration(200);
        topBar.startAnimation(topAnim);
        AnimationSet bottomAnim = new AnimationSet(true);
        TranslateAnimation bottomMove = new TranslateAnimation(0, 0, 0, bottomBar.getHeight());
        bottomAnim.addAnimation(bottomMove);
        bottomAnim.addAnimation(topAlpha);
        bottomAnim.setDuration(200);
        bottomBar.startAnimation(bottomAnim);

        AnimationSet menuAnim = new AnimationSet(true);
        ScaleAnimation menuScale = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        RotateAnimation menuRotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        menuAnim.addAnimation(menuScale);
        menuAnim.addAnimation(menuRotate);
        menuAnim.setDuration(300);
        menuButton.startAnimation(menuAnim);

        // 隐藏topBar，bottomBar
        topBar.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        settingsPanel.setVisibility(View.GONE);
        morePanel.setVisibility(View.GONE);
        fontBar.setVisibility(View.GONE);
        menuButton.setVisibility(View.GONE);

        // 关闭弹出式窗口
        dismissPopup();
    }

    /**
     * Stored page mode: 0 selects the paged fragment and any other value the scrolling one.
     */
    private int getPageMode() {
        SharedPreferences pref = getSharedPreferences("viewer_setting", Context.MODE_PRIVATE);
        int index = pref.getInt("page_mode", 0);
        return index;
    }


    /**
     * Falls back to the window's current brightness when no value has been saved.
     */
    private int getBrightness() {
        SharedPreferences pref = getSharedPreferences("viewer_setting", Context.MODE_PRIVATE);
        int val = pref.getInt("brightness", BrightnessUtils.getWindowBrightness(getWindow()));
        return val;
    }

    /**
     * Stored color mode; 0 uses the theme colors and 1 the dark-gray styling in `applyColorMode`.
     */
    private int getColorMode() {
        SharedPreferences pref = getSharedPreferences("viewer_setting", Context.MODE_PRIVATE);
        int mode = pref.getInt("color_mode", 0);
        return mode;
    }

    /**
     * Defaults to the 16sp dimension in pixels, which is also the size that `resetFontSize`
     * restores.
     */
    private int getTextSize() {
        SharedPreferences pref = getSharedPreferences("viewer_setting", Context.MODE_PRIVATE);
        int size = pref.getInt("text_size",getResources().getDimensionPixelOffset(R.dimen.text_size_16sp) );
        return size;
    }


    /**
     * Asked when leaving a book that is not on the shelf. Cancel just finishes; the positive
     * button adds the book and finishes only after the request answers.
     */
    final void showAddToShelfDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage("\u662f\u5426\u52a0\u672c\u4e66\u52a0\u5165\u4e66\u67b6");
        dialog.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        dialog.setPositiveButton("\u52a0\u5165", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                addToBookShelf();
            }
        });
        dialog.show();
    }

    /**
     * Rows are picked by `ReadBaseFragment.getColorIndex()`. In this class, column 2 is the
     * status-text and battery color and column 3 the battery drawable; the row count also sets the
     * spacing of the color list.
     */
    public static int[][] themeColors = new int[][]{
            new int[]{-328966, -13421773, -6710887, R.drawable.icon_battery_light, -1250068},
            new int[]{-1041, -13421773, -6710887, R.drawable.icon_battery_light, -335934},
            new int[]{-917525, -13421773, -6710887, R.drawable.icon_battery_light, -3152724},
            new int[]{-3856, -13421773, -6710887, R.drawable.icon_battery_light, -1208433},
            new int[]{-13623787, -9347758, -11057345, R.drawable.icon_battery_brown, -11459839},
            new int[]{-14999515, -8549479, -12038830, R.drawable.icon_battery_deep_blue, -15983565},
    };

    /**
     * Posts a `ShelfChangedEvent` and finishes inside the response callback regardless of
     * `statusCode`, so the reader stays open until the request answers.
     */
    final void addToBookShelf() {
        ApiRequest req = new ApiRequest(ApiHost.getBaseUrl() + "/userBookShelf/add.do");
        req.addParam("bookId", bookId);
        req.execute(new BaseJsonListener<StateModel>() {
            @Override
            public void onResult(int statusCode, StateModel resp) {
                EventBus.getDefault().post(new ShelfChangedEvent(1, bookId, barId));
                finish();
            }
        });
    }

    /**
     * Restyles the status line: mode 0 takes colors from the current theme row, and mode 1 uses
     * dark gray and the night battery icon. Any other value changes no views but is still saved.
     */
    void applyColorMode(int mode) {
        switch (mode) {
            case 0:
                modeText.setText("\u591c\u95f4");
                modeText.setSelected(false);
                // The theme row is looked up on each call, so re-applying mode 0 after a theme
                // change picks up the new row.
                batteryView.setColor(themeColors[ReadBaseFragment.getColorIndex()][2]);
                batteryView.setBackgroundResource(themeColors[ReadBaseFragment.getColorIndex()][3]);
                chapterTitleText.setTextColor(themeColors[ReadBaseFragment.getColorIndex()][2]);
                pageInfoText.setTextColor(themeColors[ReadBaseFragment.getColorIndex()][2]);
                clockText.setTextColor(themeColors[ReadBaseFragment.getColorIndex()][2]);
                break;
            case 1:
                modeText.setText("\u65e5\u95f4");
                modeText.setSelected(true);
                batteryView.setColor(Color.DKGRAY);
                batteryView.setBackgroundResource(R.drawable.icon_battery_night);
                chapterTitleText.setTextColor(Color.DKGRAY);
                pageInfoText.setTextColor(Color.DKGRAY);
                clockText.setTextColor(Color.DKGRAY);
                break;
        }
        // Persists even when the mode is unchanged, because `initViews` also calls this with the
        // stored mode.
        saveColorMode(mode);
    }

    /**
     * Starts the reader with the book and chapter as intent extras; pass -1 as the chapter to
     * resume the stored position.
     */
    public static void launch(Activity context, long bookId, long chapterId) {
        Intent intent = new Intent(context, ReadActivity_.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("chapterId", chapterId);
        context.startActivity(intent);
    }

    /**
     * Same as `launch` with the bar id added, which `openComments`, `openBarAndFinish` and
     * `openBookDetail` use for navigation.
     */
    public static void launchWithBar(Activity context, long bookId, long chapterId, long barId) {
        Intent intent = new Intent(context, ReadActivity_.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("chapterId", chapterId);
        intent.putExtra("barId",barId);
        context.startActivity(intent);
    }

    /**
     * Returns the current chapter's `postId` when the given id is present in the chapter list and
     * that `postId` is non-zero; otherwise returns -404. The loop compares ids but reads the post
     * id from `currentChapter`, not from the matched entry.
     */
    private long findPostId(long chapterId) {
        for (Chapter c : menuFragment.chapterList) {
            if (c.id == chapterId && currentChapter.postId != 0) {
                return currentChapter.postId;
            }
        }
        // -404 is the "no post" sentinel tested by `onDestroy` and `openComments`.
        return -404;
    }

    /**
     * `commit` writes synchronously, so `getPageMode` on the next launch sees the value.
     */
    private void savePageMode(int mode) {
        SharedPreferences sp = getSharedPreferences("viewer_setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("page_mode", mode);
        editor.commit();
    }

    /**
     * Despite the parameter name, this stores a brightness level: `onStopTrackingTouch` passes the
     * window's current brightness.
     */
    private void saveBrightness(int useSystemBrightness) {
        SharedPreferences sp = getSharedPreferences("viewer_setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("brightness", useSystemBrightness);
        editor.commit();
    }

    private void saveColorMode(int colorMode) {
        SharedPreferences sp = getSharedPreferences("viewer_setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("color_mode", colorMode);
        editor.commit();
    }

    /**
     * Keeps the default-size button highlighted exactly when the saved size equals the 16sp
     * default, then persists the pixel size.
     */
    private void saveTextSize(int textSize) {
        if (textSize == getResources().getDimensionPixelOffset(R.dimen.text_size_16sp)) {
            defaultSizeButton.setSelected(true);
        } else {
            defaultSizeButton.setSelected(false);
        }
        SharedPreferences sp = getSharedPreferences("viewer_setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("text_size", textSize);
        editor.commit();
    }

    /**
     * Shrinks the text by 2dp, re-paginates the current chapter, updates the sp readout and saves
     * the new size.
     */
    void decreaseFontSize() {
        // Ignored while the fragment is loading, so a second tap cannot start a second
        // re-pagination.
        if (readFragment.loading) {
            return;
        }
        // Bound check uses the 10sp floor. At a density of 3 with the default font scale, 48px
        // goes to 42, 36 and 30, and at 30px the toast is shown instead.
        if (pageLayout.getContentTextSize() > getResources().getDimensionPixelOffset(R.dimen.text_size_10sp)) {
            // The chained assignment keeps the activity's `fontSize` and the fragment's
            // `pageOffset` equal.
            fontSize = readFragment.pageOffset = pageLayout.getContentTextSize() - StatusBarUtil.dp2px(this, 2.0F);
            pageLayout.setContentTextSize(readFragment.pageOffset);
            // Line height is always the text size plus 4dp.
            pageLayout.setLineHeight(readFragment.pageOffset + StatusBarUtil.dp2px(this, 4.0F));
            // `CLEAR` reloads the chapter from the start of the layout, because pages change with
            // the new size.
            readFragment.loadChapter(this, currentChapter, LoadType.CLEAR);
            // The readout shows sp, truncated to an int after converting from pixels.
            fontSizeText.setText(String.valueOf((int) StatusBarUtil.pxToSp(this, pageLayout.getContentTextSize())));
            saveTextSize(pageLayout.getContentTextSize());
        } else {
            showToast("\u4e0d\u80fd\u518d\u5c0f\u5566\uff01\uff01\uff01");
        }
        // Logged on every tap, including taps refused at the bound.
        if (currentChapter != null) {
            LogEntry.log("readingsetfont", "chapter=" + currentChapter.id, "book=" + bookId);
        }
    }

    /**
     * Mirror of `decreaseFontSize`, growing by 2dp while the size is below the 28sp ceiling.
     */
    void increaseFontSize() {
        if (readFragment.loading) return;
        if (pageLayout.getContentTextSize() < getResources().getDimensionPixelOffset(R.dimen.text_size_28sp)) {
            fontSize = readFragment.pageOffset = pageLayout.getContentTextSize() + StatusBarUtil.dp2px(this, 2.0F);
            pageLayout.setContentTextSize(readFragment.pageOffset);
            pageLayout.setLineHeight(readFragment.pageOffset + StatusBarUtil.dp2px(this, 4.0F));
            readFragment.loadChapter(this, currentChapter, LoadType.CLEAR);
            fontSizeText.setText(String.valueOf((int) StatusBarUtil.pxToSp(this, pageLayout.getContentTextSize())));
            saveTextSize(pageLayout.getContentTextSize());
        } else {
            showToast("\u5df2\u7ecf\u662f\u6700\u5927\u5566\uff01\uff01\uff01");
        }
        if (currentChapter != null) {
            LogEntry.log("readingsetfont", "chapter=" + currentChapter.id, "book=" + bookId);
        }
    }

    /**
     * Restores the 16sp default and re-paginates only when the size differs; otherwise it re-saves
     * the same size and shows a toast.
     */
    void resetFontSize() {
        if (readFragment.loading) return;
        if (pageLayout.getContentTextSize() != getResources().getDimensionPixelOffset(R.dimen.text_size_16sp)) {
            fontSize = readFragment.pageOffset = getResources().getDimensionPixelOffset(R.dimen.text_size_16sp);
            pageLayout.setContentTextSize(readFragment.pageOffset);
            pageLayout.setLineHeight(readFragment.pageOffset + StatusBarUtil.dp2px(this, 4.0F));
            readFragment.loadChapter(this, currentChapter, LoadType.CLEAR);
            fontSizeText.setText(String.valueOf((int) StatusBarUtil.pxToSp(this, pageLayout.getContentTextSize())));
            saveTextSize(pageLayout.getContentTextSize());
        } else {
            saveTextSize(pageLayout.getContentTextSize());
            showToast("\u5f53\u524d\u4e3a\u9ed8\u8ba4\u5b57\u53f7");
        }
        if (currentChapter != null) {
            LogEntry.log("readingsetfont", "chapter=" + currentChapter.id, "book=" + bookId);
        }
    }

    /**
     * Logs only when the panel is about to open, then toggles it, closes the settings panel and
     * clears the settings tab.
     */
    void toggleMorePanel() {
        if (morePanel.getVisibility() == View.GONE && currentChapter != null) {
            LogEntry.log("readingchapter", "chapter=" + currentChapter.id, "book=" + bookId);
        }
        morePanel.setVisibility(morePanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        moreTab.setSelected(!moreTab.isSelected());
        settingsTab.setSelected(false);
        settingsPanel.setVisibility(View.GONE);
        dismissPopup();
    }

    // 报错
    void reportError() {
        // Clears both tab highlights and closes both panels and the popup around showing the
        // dialog for the current chapter.
        moreTab.setSelected(false);
        settingsTab.setSelected(false);
        ReportErrorDialog dialog = new ReportErrorDialog(this);
        dialog.setChapterId(currentChapter.id);
        dialog.show();
        settingsPanel.setVisibility(View.GONE);
        morePanel.setVisibility(View.GONE);
        dismissPopup();
        if (currentChapter != null) {
            LogEntry.log("readingreporterror", "chapter=" + currentChapter.id, "book=" + bookId);
        }
    }

    /**
     * Opens the catalog in the sliding menu's secondary side; its `OnOpenedListener` then scrolls
     * the catalog to the current chapter.
     */
    void showCatalog() {
        moreTab.setSelected(false);
        settingsTab.setSelected(false);
        slidingMenu.showSecondaryMenu();
        settingsPanel.setVisibility(View.GONE);
        morePanel.setVisibility(View.GONE);
        // Analytics event sent through the application context held by `AppStore`.
        MobclickAgent.onEvent(AppStore.application, "4000_show_book_catalog");
        dismissPopup();

        if (currentChapter != null) {
            LogEntry.log("readingcatalog", "chapter=" + currentChapter.id, "book=" + bookId);
        }
    }

    /**
     * The popup may not exist yet, since it is only created by `showChapterTitle`.
     */
    void dismissPopup() {
        if (popup != null) {
            popup.dismiss();
        }
    }

    /**
     * Tap and key paging both go straight to the fragment, which handles chapter boundaries
     * itself.
     */
    @Override
    public void onTopLeftTap() {
        readFragment.previousPage();
    }

    /**
     * A center tap shows the bars unless the same touch was already consumed by
     * `interceptTouchEvent`; in that case it only clears the flag.
     */
    @Override
    public void onCenterTap() {
        if (touchHandled) {
            touchHandled = false;
        } else {
            if (topBar.getVisibility() != View.VISIBLE) {
                showBars();
            }
        }
    }

    @Override
    public void onBottomRightTap() {
        readFragment.nextPage();
    }

    /**
     * Linear search of the catalog list; returns null when the id is absent or the list is empty.
     */
    public Chapter findChapter(long id) {
        for (Chapter chapter : menuFragment.chapterList) {
            if (chapter.id == id) {
                return chapter;
            }
        }
        return null;
    }

    /**
     * While the bars are visible, every touch event is consumed so it does not turn a page, and
     * the bars hide on the finger lift. Otherwise the event passes through and the flag is
     * cleared.
     */
    @Override
    public boolean interceptTouchEvent(MotionEvent evt) {
        boolean ret = false;
        if (topBar.getVisibility() == View.VISIBLE) {
            if (evt.getAction() == MotionEvent.ACTION_UP) {
                hideBars();
            }
            ret = true;
            touchHandled = true;
        } else {
            touchHandled = false;
            ret = false;
        }
        return ret;
    }

    /**
     * Creates the popup once and reuses it, updating its title and giving it this activity as
     * touch listener.
     */
    void showChapterTitle(String title) {
        if (popup == null) {
            popup = new ReadPopup(this);
        }
        popup.setTitle(title);
        popup.setTouchListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full screen, so the reader draws its own clock and battery readouts.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The book id is set on the default object; it is kept only when no stored record exists.
        readProgress.bookId = bookId;
        // Looks up saved progress for this book; `queryForEq` returns a list of matching rows.
        List<BookReadProgress> temp = progressDao.queryForEq("bookId", bookId);
        if (temp == null || temp.size() == 0) {
            readProgress.chapterId = chapterId;
            // New progress starts on page 1 of the requested chapter, which may be -1 until
            // `onEventMainThread(ChapterGroup)` replaces it with the first chapter.
            readProgress.pageIndex = 1;

        } else {
            // Only the first stored row is used. Asking for a different chapter resets to its page
            // 1, while -1 or the same chapter keeps the stored page.
            readProgress = temp.get(0);
            if (chapterId != -1 && readProgress.chapterId != chapterId) {
                // 如果要跳转到不同的章节
                readProgress.pageIndex = 1;
                readProgress.chapterId = chapterId;
            }
        }
        currentChapterId = readProgress.chapterId;
        // Registration enables the `onEventMainThread` handlers below; it is undone in
        // `onDestroy`.
        EventBus.getDefault().register(this);

        LogEntry.log("readingchapter", "chapter=" + currentChapterId, "book=" + bookId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the `registerReceiver` call in `initViews`.
        unregisterReceiver(batteryReceiver);
        if (timer != null) {
            timer.cancel();
        }
        EventBus.getDefault().unregister(this);

        // 打开章节评论页
        if (chapterId != -1) {
            // When the reader was opened for a specific chapter and left on a different one, the
            // chapter's comment post opens. That does not happen if it has no post or if comments
            // were already opened.
            if (currentChapter != null) {
                if (chapterId != currentChapter.id) {
                    long postId = findPostId(currentChapter.id);
                    if (postId != -404 && !postDetailOpened) {
                        PostDetailActivity.start(this, null, postId);
                    }
                }
            }
        }
    }

    /**
     * Re-syncs `currentChapter` from the fragment's progress and remembers its page, so a fragment
     * rebuilt by a mode switch opens on the same page.
     */
    public void onEventMainThread(ChapterChangeEvent event) {
        currentChapter = findChapter(readFragment.readProgress.chapterId);
        pageIndexFromMenu = readFragment.currentIndex;
    }

    /**
     * Runs when the catalog list is available. It records the first and last chapter ids for the
     * boundary checks, and only on the first call resolves which chapter to open and loads it.
     */
    public void onEventMainThread(ChapterGroup event) {
        ArrayList<Chapter> chapters = menuFragment.chapterList;
        if (chapters == null || chapters.isEmpty()) return;
        firstChapterId = chapters.get(0).id;
        lastChapterId = chapters.get(menuFragment.chapterList.size() - 1).id;
        readFragment.firstChapterId = firstChapterId;
        readFragment.lastChapterId = lastChapterId;
        if (currentChapter == null) {
            // -1 means no chapter was requested and none was stored, so reading starts at the
            // first chapter.
            if (readProgress.chapterId == -1) {
                readProgress.chapterId = firstChapterId;
            }
            // Sizes the seek bar and selects the matching chapter. With chapters [a, b, c] and
            // `chapterId` b, the max becomes 2 and the progress 1.
            for (int i = 0; i < chapters.size(); i++) {
                Chapter c = chapters.get(i);
                if (c.id == readProgress.chapterId) {
                    chapterSeekBar.setMax(chapters.size() - 1);
                    chapterSeekBar.setProgress(i);
                    currentChapter = c;
                }
            }
            // If the stored chapter is not in the list, `currentChapter` stays null and nothing
            // loads.
            if (currentChapter != null) {
                bookTitleText.setText(menuFragment.bookName);
                chapterTitleText.setText(currentChapter.chapterTitle);
                readFragment.loadChapter(this, currentChapter, LoadType.CLEAR);
            }
        }
    }

    /**
     * A chapter picked from the catalog: it opens at page 1, the sliding menu closes and the bars
     * hide.
     */
    public void onEventMainThread(ChapterRef event) {
        currentChapter = event.chapter;
        readFragment.readProgress.chapterId = currentChapter.id;
        readFragment.readProgress.pageIndex = 1;
        readFragment.currentIndex = 1;
        pageIndexFromMenu = 1;
        readFragment.loadChapter(this, currentChapter, LoadType.CLEAR);
        slidingMenu.showContent();

        hideBars();
    }

    /**
     * Back does not finish directly; `checkBookShelf` decides between finishing and offering to
     * add the book.
     */
    @Override
    public void onBackPressed() {
        checkBookShelf();
    }

    /**
     * Volume keys turn pages and are consumed; every other key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                readFragment.previousPage();
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                readFragment.nextPage();
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }

    /**
     * Brightness applies live while dragging. For the chapter bar, only drags made by the user
     * preview a chapter title; loading waits for `onStopTrackingTouch`.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar == brightnessSeekBar) {
            // Progress 0 is raised to 1 when applied to the window.
            BrightnessUtils.setBrightness(getWindow(), progress > 0 ? progress : 1);
        } else if (seekBar == chapterSeekBar) {
            if (fromUser) {
                // Guards against a progress beyond the list, such as before the chapter list has
                // loaded.
                if (progress < menuFragment.chapterList.size()) {
                    currentChapter = menuFragment.chapterList.get(progress);
                    showChapterTitle(currentChapter.chapterTitle);
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Persists brightness once the drag ends, and for the chapter bar loads the chapter picked
     * during the drag at page 1.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar == brightnessSeekBar) {
            // Saves what the window now reports rather than the raw progress, so a 0 on the bar is
            // saved as the value the window returns.
            saveBrightness(BrightnessUtils.getWindowBrightness(getWindow()));
        } else if (seekBar == chapterSeekBar) {

            readFragment.readProgress.chapterId = currentChapter.id;
            readFragment.readProgress.pageIndex = 1;
            readFragment.currentIndex = 1;
            pageIndexFromMenu = 1;
            readFragment.loadChapter(this, currentChapter, LoadType.CLEAR);
        }
    }

    // 设置面板
    void toggleSettingsPanel() {
        // Toggles the settings panel and its tab, closes the more panel and the popup, and leaves
        // the bars open.
        settingsPanel.setVisibility(settingsPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        settingsTab.setSelected(!settingsTab.isSelected());
        moreTab.setSelected(false);
        morePanel.setVisibility(View.GONE);
        dismissPopup();
    }

    void openBookDetail() {
        // The reader finishes right after starting book detail, so back from there does not return
        // here.
        BookDetailActivity.start(this, bookId, barId);
        finish();
        if (currentChapter != null) {
            LogEntry.log("awardreading", "chapter=" + currentChapter.id, "book=" + bookId);
        }
    }

    void onMyCommentClick() {
    }

    void onCommentsClick() {
        // Tapping comments hides the reader chrome and opens the chapter's comment post, falling
        // back to the bar when there is none.
        openComments();
    }

    public void openComments() {
        // The bars are hidden without animation before navigating away.
        topBar.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        settingsPanel.setVisibility(View.GONE);
        morePanel.setVisibility(View.GONE);
        fontBar.setVisibility(View.GONE);
        menuButton.setVisibility(View.GONE);
        if (currentChapter != null) {
            long postId = findPostId(currentChapter.id);
            if (postId != -404) {
                Intent intent = new Intent(this, PostDetailActivity_.class);
                intent.putExtra("postId", postId);
                intent.putExtra("toComment", true);
                // `FLAG_ACTIVITY_CLEAR_TOP` reuses an existing post page in the task rather than
                // stacking another.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // Prevents `onDestroy` from opening the post page again.
                postDetailOpened = true;
            } else {
                BarActivity.start(this,barId,barTitle,bookId);
            }
        }
    }

    /**
     * Clearing `currentChapter` before finishing makes the `onDestroy` check skip the comment
     * post.
     */
    public void openBarAndFinish() {
        BarActivity.start(this,barId,barTitle,bookId);
        currentChapter = null;
        finish();
    }

    void goPreviousChapter() {
        // Stops at the first chapter. The search below finds the chapter being read in the shared
        // progress and steps back one; with [a, b, c] reading c, the seek bar goes to 1 and
        // `currentChapter` becomes b.
        if (currentChapter.id == firstChapterId) {
            Toast.makeText(this, "\u5df2\u7ecf\u662f\u7b2c\u4e00\u7ae0", Toast.LENGTH_SHORT).show();
            return;
        }
        for (int i = 0; i < menuFragment.chapterList.size(); i++) {
            Chapter c = menuFragment.chapterList.get(i);
            if (c.id == readProgress.chapterId) {
                // Reached only when the list's first entry differs from `firstChapterId`, for
                // example before `ChapterGroup` has set it.
                if (i == 0) {
                    showToast("\u5df2\u7ecf\u662f\u7b2c\u4e00\u9875\u4e86");
                    return;
                }
                chapterSeekBar.setProgress(i - 1);
                currentChapter = menuFragment.chapterList.get(i - 1);
            }
        }
        // Opens the new chapter at page 1; because the fragment's progress is the shared object,
        // `readProgress` follows too.
        showChapterTitle(currentChapter.chapterTitle);
        readFragment.readProgress.chapterId = currentChapter.id;
        readFragment.readProgress.pageIndex = 1;
        readFragment.currentIndex = 1;
        pageIndexFromMenu = 1;
        readFragment.loadChapter(this, currentChapter, LoadType.CLEAR);

        if (currentChapter != null) {
            LogEntry.log("readingchapter", "chapter=" + currentChapter.id, "book=" + bookId);
        }
    }

    void goNextChapter() {
        // Forward counterpart of `goPreviousChapter`: with [a, b, c] reading a, the seek bar goes
        // to 1 and `currentChapter` becomes b.
        if (currentChapter.id == lastChapterId) {
            Toast.makeText(this, "\u5df2\u7ecf\u662f\u6700\u540e\u4e00\u7ae0", Toast.LENGTH_SHORT).show();
            return;
        }
        for (int i = 0; i < menuFragment.chapterList.size(); i++) {
            Chapter c = menuFragment.chapterList.get(i);
            if (c.id == readProgress.chapterId) {
                // At the last list entry it returns with no toast and no load.
                if (i == menuFragment.chapterList.size() - 1) {
                    return;
                }
                chapterSeekBar.setProgress(i + 1);
                currentChapter = menuFragment.chapterList.get(i + 1);
            }
        }
        showChapterTitle(currentChapter.chapterTitle);
        readFragment.readProgress.chapterId = currentChapter.id;
        readFragment.readProgress.pageIndex = 1;
        readFragment.currentIndex = 1;
        pageIndexFromMenu = 1;
        readFragment.loadChapter(this, currentChapter, LoadType.CLEAR);

        if (currentChapter != null) {
            LogEntry.log("readingchapter", "chapter=" + currentChapter.id, "book=" + bookId);
        }
    }

    void onPageScrollStart() {
    }

    void onPageScrollEnd() {
    }

    void onReservedClick() {
    }

    // 夜间模式
    void toggleNightMode() {
        // Closes both panels and logs the direction of the switch before flipping the fragment's
        // color mode.
        moreTab.setSelected(false);
        settingsTab.setSelected(false);
        settingsPanel.setVisibility(View.GONE);
        morePanel.setVisibility(View.GONE);

        // 日间/夜间模式
        if (readFragment.colorMode == 0) {
            MobclickAgent.onEvent(AppStore.application, "4000_click_night_model");
            if (currentChapter != null) {
                LogEntry.log("readingnightmode", "chapter=" + currentChapter.id, "book=" + bookId);
            }
        } else {
            if (currentChapter != null) {
                LogEntry.log("readingdaymode", "chapter=" + currentChapter.id, "book=" + bookId);
            }
        }
        // Mode 0 becomes 1 and every non-zero mode becomes 0; the status line is then restyled and
        // the new mode saved.
        readFragment.setColorMode(readFragment.colorMode != 0 ? 0 : 1);
        applyColorMode(readFragment.colorMode);

        // 关闭该功能的弹出式气泡
        dismissPopup();
    }

    // 页滚动模式
    void switchToPageMode() {
        // Does nothing but log if the paged fragment is already active. Otherwise it swaps in a
        // new one wired through `setupFragment`, saves mode 0 and moves the button highlight.
        if (!(readFragment instanceof PagerFragment_)) {
            readFragment = new PagerFragment_();
            setupFragment();

            // 设置当前滚动模式
            savePageMode(0);
            pageModeButton.setSelected(true);
            scrollModeButton.setSelected(false);
            MobclickAgent.onEvent(AppStore.application, "4000_page_flip_model");
        }

        if (currentChapter != null) {
            LogEntry.log("readingpagemode", "chapter=" + currentChapter.id, "book=" + bookId);
        }
    }

    // 卷轴模式
    void switchToScrollMode() {
        // Same as `switchToPageMode` for the scrolling fragment, saving mode 1.
        if (!(readFragment instanceof ScrollFragment_)) {
            readFragment = new ScrollFragment_();
            setupFragment();

            // 设置当前滚动模式
            savePageMode(1);
            pageModeButton.setSelected(false);
            scrollModeButton.setSelected(true);
            MobclickAgent.onEvent(AppStore.application, "4000_page_slide_model");
        }

        if (currentChapter != null) {
            LogEntry.log("readingwaterfallmode", "chapter=" + currentChapter.id, "book=" + bookId);
        }
    }

    void initViews() {
        // The page content is inset by the left padding on both sides, and by the top and bottom
        // paddings vertically.
        int sp16 = getResources().getDimensionPixelOffset(R.dimen.read_board_content_padding_left);
        int statusBarHeight = getResources().getDimensionPixelOffset(R.dimen.read_board_content_padding_top);
        int statusHeight = getResources().getDimensionPixelOffset(R.dimen.read_board_content_padding_bottom);
        // Page size in pixels from the screen size minus those insets; the same `PageLayout` goes
        // to every fragment.
        pageLayout = new PageLayout(StatusBarUtil.getScreenWidth(this) - sp16 * 2, StatusBarUtil.getScreenHeight(this) - statusBarHeight - statusHeight);
        fontSize = getTextSize();
        if (fontSize == getResources().getDimensionPixelOffset(R.dimen.text_size_16sp)) {
            defaultSizeButton.setSelected(true);
        } else {
            defaultSizeButton.setSelected(false);
        }
        // Text and line sizes must be set before any fragment paginates with this layout.
        pageLayout.setLineHeight(fontSize + StatusBarUtil.dp2px(this, 4.0F));
        pageLayout.setContentTextSize(fontSize);
        pageLayout.setParagraphSpacing(getResources().getDimensionPixelOffset(R.dimen.read_board_line_spacing));
        pageLayout.setPaddingTop(getResources().getDimensionPixelOffset(R.dimen.read_board_page_padding_top));
        pageLayout.setPaddingBottom(getResources().getDimensionPixelOffset(R.dimen.read_board_page_padding_bottom));
        // The readout shows the stored pixel size converted to whole sp.
        fontSizeText.setText(String.valueOf((int) StatusBarUtil.pxToSp(this, pageLayout.getContentTextSize())));
        // 电池电量
        batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // A battery-changed filter is sticky, so the receiver gets the current level right after
        // registering.
        registerReceiver(batteryReceiver, batteryFilter);
        // 系统时钟
        timer = new Timer(true);
        // Fires at once and then every second on the timer's daemon thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                updateClock();
            }
        }, 0, 1 * 1000);
        // 亮度设置
        brightnessSeekBar.setMax(255);
        // The stored brightness is applied to the window and mirrored onto the bar.
        BrightnessUtils.setBrightness(getWindow(), getBrightness());
        brightnessSeekBar.setProgress(getBrightness());
        brightnessSeekBar.setOnSeekBarChangeListener(this);
        // 章节列表
        chapterSeekBar.setOnSeekBarChangeListener(this);

        // slidingMenu
        slidingMenu = new SlidingMenu(this);
        // The catalog is hosted as the secondary menu of a `SlidingMenu` attached to this
        // activity; the mode and touch-mode values are the library's constants.
        slidingMenu.setMode(1);
        slidingMenu.setTouchModeAbove(2);
        slidingMenu.setShadowWidthRes(R.dimen.sliding_menu_shadow_width);
        slidingMenu.setShadowDrawable(R.drawable.shadow_sliding_menu);
        slidingMenu.setBehindOffsetRes(R.dimen.sliding_menu_behind_offset);
        slidingMenu.setFadeDegree(0.35f);
        slidingMenu.attachToActivity(this, 0);
        slidingMenu.setSecondaryMenu(R.layout.layout_read_menu_frame);
        // Each time the menu opens it refreshes `currentChapterId` and scrolls the catalog to the
        // chapter being read.
        slidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
            @Override
            public void onOpened() {
                if (readProgress != null && menuFragment != null) {
                    currentChapterId = readProgress.chapterId;
                    menuFragment.scrollToChapter(readProgress.chapterId);
                }
            }
        });
        // The menu fragment must exist before setupFragment, which reads menuFragment.chapterList.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        menuFragment = new ReadMenuFragment_();
        Bundle bundle = new Bundle();
        bundle.putLong("bookId", bookId);
        // The catalog starts at the chapter resolved in `onCreate`.
        bundle.putLong("chapterId", currentChapterId);
        menuFragment.setArguments(bundle);
        transaction.replace(R.id.read_menu_container, menuFragment);
        transaction.commit();

        // 选择滚动模式
        if (getPageMode() == 0) {
            pageModeButton.setSelected(true);
            readFragment = new PagerFragment_();
        } else {
            scrollModeButton.setSelected(true);
            readFragment = new ScrollFragment_();
        }
        // The reading fragment type follows the saved page mode; this must run after
        // `menuFragment` is assigned above.
        setupFragment();

        // Applying the stored color mode also rewrites it to preferences.
        applyColorMode(getColorMode());
        // Spacing between color swatches. On a 1080px screen at density 3 with six themes: (1080 −
        // 96 − 6 × 99) / 6 = 65px.
        int width = (StatusBarUtil.getScreenWidth(this) - StatusBarUtil.dp2px(this, 16.0F) * 2 - themeColors.length * StatusBarUtil.dp2px(this, 33.0F)) / themeColors.length;
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        colorList.setLayoutManager(manager);
        colorList.setAdapter(new ThemeColorAdapter(this));
        colorList.addItemDecoration(new LinearSpacingDecoration(width, 0));

        // Touches on the reading area reach this activity's tap and intercept callbacks.
        readGroup.setViewerOnTouchListener(this);
    }

    /**
     * Finishes if the book is already on the user's shelf, otherwise asks whether to add it. An
     * empty or missing list also leads to the dialog.
     */
    void checkBookShelf() {
        ApiRequest req = new ApiRequest(ApiHost.getBaseUrl() + "/userBookShelf/myBooks.do");
        req.executeWithCache(new BaseJsonListener<BookItems>() {
            @Override
            public void onResult(int statusCode, BookItems resp) {
                if (resp.books == null || resp.books.isEmpty()) {
                    showAddToShelfDialog();
                } else {
                    // Matching is by book id; the first match finishes the reader.
                    for (BookItem item : resp.books) {
                        if (item.id == bookId) {
                            finish();
                            return;
                        }
                    }
                    showAddToShelfDialog();
                }
            }
        }, true);
    }

    /**
     * The first call creates a centered toast; later calls change its text and show it again.
     */
    public void showToast(String msg) {
        if (toast == null) {
            toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.setText(msg);
        toast.show();
    }

    @UiThread
    public void updateClock() {

        Date date = new Date(System.currentTimeMillis());
        String time = timeFormat.format(date);
        clockText.setText(time);

    }
}

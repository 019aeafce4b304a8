/*
 * Builds the reader screen on top of ReadFragment by binding its views, wiring their clicks to the
 * superclass's actions and supplying its database access objects. In onCreate it makes its own
 * notifier current, then init_ registers the fragment as a view listener, opens the ORMLite
 * helper, creates the two DAOs and restores saved fields before the superclass's onCreate runs.
 * After the view exists, onViewCreated fires the notifier, and onViewChanged binds every field by
 * id, attaches the listeners and finally calls initReader. onDestroy releases the helper that
 * init_ acquired, and updateTime and showError re-run the superclass versions on the main thread.
 */
package com.calnelor.app.ojiasns.viewer.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.dao.DatabaseHelper;
import com.calnelor.app.ojiasns.dao.model.BookReadProgress;
import com.calnelor.app.ojiasns.dao.model.Bookshelf;
import com.calnelor.app.ojiasns.viewer.view.BatteryView;
import com.calnelor.app.ojiasns.viewer.view.ReadViewContainer;
import com.calnelor.app.ojiasns.viewer.view.RippleRecyclerView;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.sql.SQLException;
import java.util.ArrayList;

public final class ReadFragment_
    extends ReadFragment
    implements HasViews, OnViewChangedListener {

    /**
     * Collects the listeners registered during onCreate; notifyViewChanged in onViewCreated calls
     * each of them with this fragment as the source of views.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private DatabaseHelper databaseHelper;
    /**
     * Bound to the main looper, so runnables posted by updateTime and showError run on the UI
     * thread whichever thread calls those methods.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Making this fragment's notifier current is what lets registerOnViewChangedListener in
        // init_ add to it. init_ runs before super.onCreate so the DAOs and restored fields
        // already exist when the superclass sets up. The previous notifier is put back afterwards
        // so later registrations elsewhere do not land here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Before onCreateView and after onDestroyView there is no root view, so lookups return
        // null and the null checks in onViewChanged skip attaching listeners.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass may supply its own root; only when it returns null is fragment_read
        // inflated. Attach is false because the fragment manager adds the returned view to the
        // container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_read, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clearing the root first makes findViewById return null once the view is gone, so nothing
        // keeps the old hierarchy reachable through this field.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier is current, so this must only run while onCreate has
        // installed onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Each getHelper here is matched by the single releaseHelper in onDestroy.
        this.databaseHelper = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
        // Each DAO is built in its own try, so if one fails the error is logged, that field keeps
        // its previous value and the other DAO is still attempted.
        try {
            this.readProgressDao = new RuntimeExceptionDao<>(databaseHelper.getDao(BookReadProgress.class));
        } catch (SQLException e) {
            Log.e("ReadFragment_", "Could not create DAO bookDao", e);
        }
        try {
            this.bookshelfDao = new RuntimeExceptionDao<>(databaseHelper.getDao(Bookshelf.class));
        } catch (SQLException e) {
            Log.e("ReadFragment_", "Could not create DAO bookshelfDao", e);
        }
        // On first creation savedInstanceState is null and restoreArguments leaves the fields
        // untouched; on re-creation it reads back the keys written by onSaveInstanceState.
        restoreArguments(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after the superclass's onViewCreated, so the fields bound in onViewChanged are
        // only available to code that runs later, starting with initReader.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup goes through this fragment's findViewById, which searches contentView_. An
        // id that is absent from the layout leaves its field null, and the cast fails if the view
        // found has a different type.
        batteryView = ((BatteryView) hasViews.findViewById(R.id.batteryView));
        giftIcon = ((ImageView) hasViews.findViewById(R.id.commentIv));
        slideModeButton = ((Button) hasViews.findViewById(R.id.scrollBtn));
        clockText = ((TextView) hasViews.findViewById(R.id.timeTv));
        topMenuLayout = ((LinearLayout) hasViews.findViewById(R.id.titleMenu));
        chapterMenuButton = ((TextView) hasViews.findViewById(R.id.settingTv));
        brightnessSeekBar = ((SeekBar) hasViews.findViewById(R.id.brightnessSb));
        addToShelfButton = ((Button) hasViews.findViewById(R.id.largerBtn));
        downloadingLayout = ((RelativeLayout) hasViews.findViewById(R.id.downloadProgressbarMenu));
        bookNameText = ((TextView) hasViews.findViewById(R.id.backTextView));
        nightModeText = ((TextView) hasViews.findViewById(R.id.nightModeTv));
        fontSizeText = ((TextView) hasViews.findViewById(R.id.textSizeTv));
        readViewContainer = ((ReadViewContainer) hasViews.findViewById(R.id.recycler_view_pager));
        settingToggleButton = ((Button) hasViews.findViewById(R.id.volumeKeysBtn));
        colorList = ((RippleRecyclerView) hasViews.findViewById(R.id.colorListView));
        fontDecreaseButton = ((Button) hasViews.findViewById(R.id.smallerBtn));
        chapterSeekBar = ((SeekBar) hasViews.findViewById(R.id.skipChapterSb));
        fontResetButton = ((Button) hasViews.findViewById(R.id.downloadAllLaterBtn));
        pageIndexText = ((TextView) hasViews.findViewById(R.id.pageCountTv));
        modeMenuButton = ((TextView) hasViews.findViewById(R.id.catalogTv));
        flipModeButton = ((Button) hasViews.findViewById(R.id.coverBtn));
        chapterMenuLayout = ((LinearLayout) hasViews.findViewById(R.id.settingMenu));
        titleText = ((TextView) hasViews.findViewById(R.id.nextChapterTv));
        menuFab = ((Button) hasViews.findViewById(R.id.rewardBtn));
        maskView = hasViews.findViewById(R.id.read_setting_menu);
        bottomMenuLayout = ((LinearLayout) hasViews.findViewById(R.id.bottomMenu));
        autoBrightnessButton = ((Button) hasViews.findViewById(R.id.systemBrightnessBtn));
        cacheProgressText = ((TextView) hasViews.findViewById(R.id.downloadProgressTv));
        loadingLayout = ((LinearLayout) hasViews.findViewById(R.id.downloadOptionsMenu));
        modeMenuLayout = ((RelativeLayout) hasViews.findViewById(R.id.downloadMenu));
        shelfIcon = ((ImageView) hasViews.findViewById(R.id.cancelIv));
        seekBarLayout = ((LinearLayout) hasViews.findViewById(R.id.skipChapterMenu));
        fontIncreaseButton = ((Button) hasViews.findViewById(R.id.downloadAllBtn));
        cacheProgressBar = ((ProgressBar) hasViews.findViewById(R.id.downloadProgressbar));
        catalogButton = ((TextView) hasViews.findViewById(R.id.downloadTv));
        loadingText = ((TextView) hasViews.findViewById(R.id.previousChapterTv));
        defaultFontButton = ((Button) hasViews.findViewById(R.id.defaultTextSizerBtn));
        chapterTitleText = ((TextView) hasViews.findViewById(R.id.chapterNameTv));
        // A listener is attached only when its view was found, and each click simply calls one
        // superclass action with no extra logic.
        if (fontIncreaseButton != null) {
            fontIncreaseButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    downloadChapters();
                }

            });
        }
        if (settingToggleButton != null) {
            settingToggleButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    toggleAutoPlay();
                }

            });
        }
        if (modeMenuLayout != null) {
            modeMenuLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onShareClick();
                }

            });
        }
        if (nightModeText != null) {
            nightModeText.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    toggleNightMode();
                }

            });
        }
        if (chapterMenuLayout != null) {
            chapterMenuLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onBookmarkClick();
                }

            });
        }
        if (bookNameText != null) {
            bookNameText.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    exitReader();
                }

            });
        }
        if (flipModeButton != null) {
            flipModeButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    switchToFlipMode();
                }

            });
        }
        if (fontResetButton != null) {
            fontResetButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    downloadFromCurrent();
                }

            });
        }
        if (giftIcon != null) {
            giftIcon.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onCommentClick();
                }

            });
        }
        if (seekBarLayout != null) {
            seekBarLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onSettingsClick();
                }

            });
        }
        if (addToShelfButton != null) {
            addToShelfButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    increaseFontSize();
                }

            });
        }
        if (fontDecreaseButton != null) {
            fontDecreaseButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    decreaseFontSize();
                }

            });
        }
        if (menuFab != null) {
            menuFab.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onAwardClick();
                }

            });
        }
        if (downloadingLayout != null) {
            downloadingLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onLockClick();
                }

            });
        }
        if (defaultFontButton != null) {
            defaultFontButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    resetFontSize();
                }

            });
        }
        if (catalogButton != null) {
            catalogButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    toggleModeMenu();
                }

            });
        }
        if (loadingText != null) {
            loadingText.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    goToPreviousChapter();
                }

            });
        }
        if (modeMenuButton != null) {
            modeMenuButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    showCatalog();
                }

            });
        }
        if (autoBrightnessButton != null) {
            autoBrightnessButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    useSystemBrightness();
                }

            });
        }
        if (shelfIcon != null) {
            shelfIcon.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    cancelDownload();
                }

            });
        }
        if (slideModeButton != null) {
            slideModeButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    switchToSlideMode();
                }

            });
        }
        if (titleText != null) {
            titleText.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    loadNextChapter();
                }

            });
        }
        if (topMenuLayout != null) {
            topMenuLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onNoteClick();
                }

            });
        }
        if (chapterMenuButton != null) {
            chapterMenuButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    toggleChapterMenu();
                }

            });
        }
        if (maskView != null) {
            // Returning true consumes every touch on the mask, so views beneath it never receive
            // it. hideMenuIfIdle runs for every event type, including down, move and up.
            maskView.setOnTouchListener(new View.OnTouchListener() {


                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideMenuIfIdle();
                    return true;
                }

            });
        }
        // Called last, after all fields are bound and every listener is attached, so the reader
        // setup can rely on them.
        initReader();
    }

    @Override
    public void onDestroy() {
        // Balances the getHelper in init_; the field is nulled so the released helper is not used
        // again from here.
        OpenHelperManager.releaseHelper();
        databaseHelper = null;
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Key names must match restoreArguments exactly. The author keys hold userId and userName,
        // and readProgress and pages are stored as Serializable values.
        outState.putSerializable("readProgress", readProgress);
        outState.putLong("bookId", bookId);
        outState.putSerializable("pageList", pages);
        outState.putString("barName", barName);
        outState.putLong("barId", barId);
        outState.putLong("initialChapterId", initialChapterId);
        outState.putLong("authorId", userId);
        outState.putString("authorPenName", userName);
    }

    /**
     * A null bundle leaves every field unchanged. A bundle lacking a key yields 0 for the long
     * fields and null for the string and serializable ones.
     */
    private void restoreArguments(Bundle args) {
        if (args!= null) {
            readProgress = ((BookReadProgress) args.getSerializable("readProgress"));
            bookId = args.getLong("bookId");
            // The raw ArrayList cast is unchecked, so the element type is not verified here.
            pages = ((ArrayList) args.getSerializable("pageList"));
            barName = args.getString("barName");
            barId = args.getLong("barId");
            initialChapterId = args.getLong("initialChapterId");
            userId = args.getLong("authorId");
            userName = args.getString("authorPenName");
        }
    }

    @Override
    public void updateTime() {
        // Posting instead of calling directly means that even on the main thread the superclass's
        // updateTime runs later, after the current message has been handled.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ReadFragment_.super.updateTime();
            }

        }
        );
    }

    @Override
    public void showError(final Exception e) {
        // The exception is captured by the runnable, and the superclass's showError runs on the UI
        // thread once the queue reaches it.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ReadFragment_.super.showError(e);
            }

        }
        );
    }

}

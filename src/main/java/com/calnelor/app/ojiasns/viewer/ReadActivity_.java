/*
 * Hosts the reading screen on top of ReadActivity: it loads book and chapter ids from the
 * launching intent or from saved state, opens the reading-progress DAO, and binds the layout's
 * views and click handlers to the parent's methods. OnViewChangedNotifier ties these together:
 * onCreate registers this activity with its own notifier, and every setContentView call then fires
 * onViewChanged, which binds the views and calls initViews. Reading state is written out in
 * onSaveInstanceState and read back during onCreate under the same bundle keys. The database
 * helper is taken in onCreate and released in onDestroy, and clock updates are posted to the main
 * thread.
 */
package com.calnelor.app.ojiasns.viewer;

import com.calnelor.app.ojiasns.R;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calnelor.app.ojiasns.bar.model.Chapter;
import com.calnelor.app.ojiasns.dao.DatabaseHelper;
import com.calnelor.app.ojiasns.dao.model.BookReadProgress;
import com.calnelor.app.ojiasns.viewer.view.BatteryView;
import com.calnelor.app.ojiasns.viewer.view.ReadGroup;
import com.calnelor.app.ojiasns.viewer.view.RippleRecyclerView;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.ArrayList;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ReadActivity_
    extends ReadActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Private notifier that only this activity registers with; the setContentView overrides fire
     * it so onViewChanged runs after each layout change.
     */
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();
    /**
     * Reference-counted helper from OpenHelperManager; it is taken in initialize and released once
     * in onDestroy, and set to null there.
     */
    private DatabaseHelper databaseHelper;
    /**
     * Bound to the main looper at construction, so work posted through it runs on the UI thread
     * whichever thread posts it.
     */
    private Handler handler;

    public ReadActivity_()
    {
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Copies only the extras that are present, so a missing key leaves the field's earlier value
     * untouched. A null extras bundle changes nothing. It is called from initialize and again from
     * setIntent.
     */
    private void setupFragment()
    {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("bookId"))
                bookId = bundle.getLong("bookId");
            if (bundle.containsKey("barId"))
                barId = bundle.getLong("barId");
            if (bundle.containsKey("barName"))
                barTitle = bundle.getString("barName");
            if (bundle.containsKey("chapterId"))
                chapterId = bundle.getLong("chapterId");
        }
    }

    /**
     * Must run while viewNotifier is the current notifier, which is why onCreate swaps it in
     * first; otherwise this activity would register with a different notifier and onViewChanged
     * would never be called.
     */
    private void initialize(Bundle bundle)
    {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        try
        {
            // The DAO is wrapped so its calls throw unchecked exceptions instead of SQLException.
            progressDao = new RuntimeExceptionDao<>(databaseHelper.getDao(BookReadProgress.class));
        }
        catch (SQLException sqlexception)
        {
            // The failure is only logged; progressDao keeps whatever value it had, and startup
            // continues.
            Log.e("ReadActivity_", "Could not create DAO bookDao", sqlexception);
        }
        // Intent extras are applied before the saved bundle, so after a recreation the saved
        // values overwrite the intent's values.
        setupFragment();
        restoreState(bundle);
    }

    private void restoreState(Bundle bundle)
    {
        // The bundle is null on a first launch, so only the intent extras apply then.
        if (bundle != null)
        {
            // These keys match the ones written in onSaveInstanceState. getLong returns 0 for a
            // key that is absent.
            bookId = bundle.getLong("bookId");
            barId = bundle.getLong("barId");
            lastChapterId = bundle.getLong("lastChapterId");
            // The cast to ArrayList is unchecked; a missing entry yields null here.
            bookPages = (ArrayList)bundle.getSerializable("pageList");
            barTitle = bundle.getString("barName");
            chapterId = bundle.getLong("chapterId");
            currentChapter = (Chapter)bundle.getSerializable("chapter");
            readProgress = (BookReadProgress)bundle.getSerializable("readProgress");
            firstChapterId = bundle.getLong("firstChapterId");
        }
    }

    // Binds the views and their click handlers once the content view is set.
    @Override
    public void onViewChanged(HasViews hasViews)
    {
        colorList = (RippleRecyclerView)hasViews.findViewById(R.id.read_color_list);
        settingsPanel = (LinearLayout)hasViews.findViewById(R.id.read_settings_panel);
        modeText = (TextView)hasViews.findViewById(R.id.read_night_mode);
        fontSizeText = (TextView)hasViews.findViewById(R.id.read_font_size);
        bottomBar = (LinearLayout)hasViews.findViewById(R.id.read_bottom_bar);
        scrollModeButton = (Button)hasViews.findViewById(R.id.read_scroll_mode);
        pageModeButton = (Button)hasViews.findViewById(R.id.read_page_mode);
        morePanel = (LinearLayout)hasViews.findViewById(R.id.read_more_panel);
        batteryView = (BatteryView)hasViews.findViewById(R.id.read_battery);
        bookTitleText = (TextView)hasViews.findViewById(R.id.read_book_title);
        pageInfoText = (TextView)hasViews.findViewById(R.id.read_page_info);
        coverImage = (ImageView)hasViews.findViewById(R.id.read_comments);
        shelfButton = (Button)hasViews.findViewById(R.id.read_font_smaller);
        progressText = (TextView)hasViews.findViewById(R.id.read_catalog);
        catalogButton = (Button)hasViews.findViewById(R.id.read_font_bigger);
        chapterSeekBar = (SeekBar)hasViews.findViewById(R.id.read_chapter_seek);
        menuButton = (Button)hasViews.findViewById(R.id.read_menu_button);
        brightnessSeekBar = (SeekBar)hasViews.findViewById(R.id.read_brightness_seek);
        defaultSizeButton = (Button)hasViews.findViewById(R.id.read_font_default);
        fontBar = (LinearLayout)hasViews.findViewById(R.id.read_font_bar);
        topBar = (LinearLayout)hasViews.findViewById(R.id.read_top_bar);
        readGroup = (ReadGroup)hasViews.findViewById(R.id.read_group);
        fontLabelText = (TextView)hasViews.findViewById(R.id.read_next_chapter);
        titleText = (TextView)hasViews.findViewById(R.id.read_report_error);
        settingsTab = (TextView)hasViews.findViewById(R.id.read_settings_tab);
        clockText = (TextView)hasViews.findViewById(R.id.read_clock);
        moreTab = (TextView)hasViews.findViewById(R.id.read_more_tab);
        chapterTitleText = (TextView)hasViews.findViewById(R.id.read_chapter_title);
        infoText = (TextView)hasViews.findViewById(R.id.read_prev_chapter);
        // findViewById returns null when the layout lacks an id, so each listener is attached only
        // to views that were found.
        if (progressText != null)
            progressText.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    showCatalog();
                }
            }
);
        if (modeText != null)
            modeText.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    toggleNightMode();
                }
            }
);
        if (topBar != null)
            topBar.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    onMyCommentClick();
                }
            }
);
        if (scrollModeButton != null)
            scrollModeButton.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    switchToScrollMode();
                }
            }
);
        if (shelfButton != null)
            shelfButton.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    decreaseFontSize();
                }
            }
);
        if (titleText != null)
            titleText.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    reportError();
                }
            }
);
        if (settingsTab != null)
            settingsTab.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    toggleSettingsPanel();
                }
            }
);
        if (catalogButton != null)
            catalogButton.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    increaseFontSize();
                }
            }
);
        if (pageModeButton != null)
            pageModeButton.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    switchToPageMode();
                }
            }
);
        if (settingsPanel != null)
            settingsPanel.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    onPageScrollStart();
                }
            }
);
        if (menuButton != null)
            menuButton.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    openBookDetail();
                }
            }
);
        if (infoText != null)
            infoText.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    goPreviousChapter();
                }
            }
);
        if (defaultSizeButton != null)
            defaultSizeButton.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    resetFontSize();
                }
            }
);
        if (morePanel != null)
            morePanel.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    onPageScrollEnd();
                }
            }
);
        if (moreTab != null)
            moreTab.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    toggleMorePanel();
                }
            }
);
        if (coverImage != null)
            coverImage.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    onCommentsClick();
                }
            }
);
        if (fontLabelText != null)
            fontLabelText.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    goNextChapter();
                }
            }
);
        if (bookTitleText != null)
            bookTitleText.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    checkBookShelf();
                }
            }
);
        if (fontBar != null)
            fontBar.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    onReservedClick();
                }
            }
);
        // Runs only after every field above has been assigned, so initViews can use any of the
        // bound views.
        initViews();
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        // replaceNotifier returns the notifier that was current, so it can be put back once this
        // activity has registered.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        initialize(bundle);
        super.onCreate(bundle);
        // The previous notifier is restored before setContentView. This does not affect binding,
        // because the setContentView overrides call viewNotifier directly.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here fires notifyViewChanged, which runs onViewChanged; the views and
        // listeners are bound at this point, after super.onCreate has returned.
        setContentView(R.layout.activity_read);
    }

    @Override
    public void onDestroy()
    {
        // Pairs with the getHelper call in initialize.
        OpenHelperManager.releaseHelper();
        databaseHelper = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyevent)
    {
        // Handles the back key, code 4, on SDK levels below 5 for the first press only, where
        // repeat count is 0. The event still goes on to super.onKeyDown.
        if (SdkVersionHelper.getSdkInt() < 5 && i == 4 && keyevent.getRepeatCount() == 0)
        {
            onBackPressed();
        }
        return super.onKeyDown(i, keyevent);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        // The keys here must match restoreState; barTitle is stored under "barName", the same key
        // the intent extras use.
        super.onSaveInstanceState(bundle);
        bundle.putLong("bookId", bookId);
        bundle.putLong("barId", barId);
        bundle.putLong("lastChapterId", lastChapterId);
        bundle.putSerializable("pageList", bookPages);
        bundle.putString("barName", barTitle);
        bundle.putLong("chapterId", chapterId);
        bundle.putSerializable("chapter", currentChapter);
        bundle.putSerializable("readProgress", readProgress);
        bundle.putLong("firstChapterId", firstChapterId);
    }

    @Override
    public void setContentView(int i)
    {
        super.setContentView(i);
        // Each of the three setContentView overloads notifies, so the views are rebound whichever
        // overload is used.
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view)
    {
        super.setContentView(view);
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutparams)
    {
        super.setContentView(view, layoutparams);
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void setIntent(Intent intent)
    {
        super.setIntent(intent);
        // Re-reads the extras of the new intent, so its ids replace the current ones; any key the
        // new intent lacks keeps its existing value.
        setupFragment();
    }

    // Runs the superclass implementation on the main thread.
    @Override
    public void updateClock()
    {
        // The update is queued rather than run at once, so this method returns before the clock
        // changes, even when called on the main thread.
        handler.post(new Runnable() {

            @Override
            public void run()
            {
                ReadActivity_.super.updateClock();
            }
        }
);
    }
}

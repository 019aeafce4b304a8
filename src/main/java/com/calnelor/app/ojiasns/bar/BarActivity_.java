/*
 * Extends BarActivity to wire up its lifecycle, views and threading. onCreate opens an ORMLite
 * helper, builds the nobility record DAO, copies intent extras and restores saved state, all
 * before the parent's onCreate runs, and then sets the layout. Each setContentView call fires
 * onViewChanged, which binds the toolbar and drawer, attaches click handlers for the honor and
 * gift views, and calls initToolbar and initViews. showNobilityDialog is reposted to the main
 * thread, refreshNobility runs the parent's work on a background executor, and onDestroy releases
 * the helper taken in init_.
 */
package com.calnelor.app.ojiasns.bar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.dao.DatabaseHelper;
import com.calnelor.app.ojiasns.dao.NobilityRecordDao;
import com.calnelor.app.ojiasns.dao.model.NobilityRecord;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;
import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BarActivity_
        extends BarActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Holds the listeners registered during init_ and fires them after every setContentView call.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so showNobilityDialog reaches the UI thread whichever thread calls
     * it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());
    private DatabaseHelper databaseHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While init_ and the parent onCreate run, this activity's notifier is the current one, so
        // any registerOnViewChangedListener call in that span attaches to it. The previous
        // notifier is put back afterwards so later registrations elsewhere don't land here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after super.onCreate returns, so onViewChanged and the init calls
        // it makes run on a fully created parent.
        setContentView(R.layout.activity_bar_main);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        // Every getHelper here is matched by the releaseHelper in onDestroy.
        databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        try {
            nobilityRecordDao = new NobilityRecordDao(databaseHelper.getDao(NobilityRecord.class));
        } catch (SQLException e) {
            // On SQLException the failure is only logged and nobilityRecordDao is left unassigned,
            // so later users of it must cope with that.
            Log.e("BarActivity_", "Could not create DAO nobilityRecordDao", e);
        }
        // Extras and saved state write different fields (barId, bookId, barName against authorId,
        // type, authorPenName), so this order never overwrites one with the other.
        loadIntentExtras();
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after the parent installs the view means findViewById in onViewChanged sees
        // the new hierarchy.
        onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below SDK 5, a first back press (repeat count 0) is turned into onBackPressed here; the
        // event still goes on to super either way.
        if ((SdkVersionHelper.getSdkInt() < 5)
                && (keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbarContainer = ((ViewGroup) hasViews.findViewById(R.id.toolbar));
        drawerLayout = ((DrawerLayout) hasViews.findViewById(R.id.drawer_layout));
        View view_bar_honor = hasViews.findViewById(R.id.bar_honor);
        // The two click targets are null-checked, so a layout without them just gets no handler.
        if (view_bar_honor != null) {
            view_bar_honor.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    barHonor(view);
                }

            });
        }

        View view_bar_gift = hasViews.findViewById(R.id.bar_gift);
        if (view_bar_gift != null) {
            view_bar_gift.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    openGiftGive(view);
                }

            });
        }

        // Runs after the fields above are bound, so both init calls can use toolbarContainer and
        // drawerLayout.
        initToolbar();
        initViews();
    }

    @Override
    public void onDestroy() {
        // Released before super.onDestroy, and the field is cleared so the helper isn't used after
        // release.
        OpenHelperManager.releaseHelper();
        this.databaseHelper = null;
        super.onDestroy();
    }

    private void loadIntentExtras() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_ != null) {
            // Each key is read only when present; an intent carrying only barId leaves bookId and
            // barName at their current values.
            if (extras_.containsKey("barId")) {
                barId = extras_.getLong("barId");
            }
            if (extras_.containsKey("bookId")) {
                bookId = extras_.getLong("bookId");
            }
            if (extras_.containsKey("barName")) {
                barName = extras_.getString("barName");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads extras so the fields follow the new intent; keys the new intent lacks keep
        // their old values.
        loadIntentExtras();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in restoreSavedInstanceState_.
        outState.putLong("authorId", authorId);
        outState.putInt("type", type);
        outState.putString("authorPenName", authorPenName);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // A null bundle means a fresh start, so nothing is restored; on recreation missing keys
        // give 0 or null.
        if (savedInstanceState != null) {
            authorId = savedInstanceState.getLong("authorId");
            type = savedInstanceState.getInt("type");
            authorPenName = savedInstanceState.getString("authorPenName");
        }
    }

    @Override
    public void showNobilityDialog(final List<NobilityRecord> records) {
        // Always posted rather than run inline, so even on the main thread the dialog shows after
        // the current message finishes.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                BarActivity_.super.showNobilityDialog(records);
            }

        });
    }

    @Override
    public void refreshNobility() {
        // The parent's refreshNobility runs off the main thread; any Throwable is passed to the
        // default uncaught exception handler instead of being lost in the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    BarActivity_.super.refreshNobility();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}

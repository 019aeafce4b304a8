/*
 * Shows a bar's post list in the main container and a second fragment in an end-side drawer,
 * rebuilding both whenever initViews runs, including on a new intent. The toolbar gets a post
 * button and a menu button that opens the drawer. Posting, the honor page and gift giving each
 * send signed-out users to login instead. While alive, the activity listens on the default
 * EventBus: a Message refreshes the drawer's unread count, and a StringPair may bring up a
 * one-time rating prompt for the bar. Activity results are passed on to every added fragment.
 */
package com.calnelor.app.ojiasns.bar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calnelor.app.ojiasns.LogEntry;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.activity.LoginActivity_;
import com.calnelor.app.ojiasns.activity.WebActivity;
import com.calnelor.app.ojiasns.model.StringPair;
import com.calnelor.app.ojiasns.bar.fragment.BarFragment;
import com.calnelor.app.ojiasns.bar.fragment.BarFragment_;
import com.calnelor.app.ojiasns.bar.fragment.BarRightDrawerLayoutFragment;
import com.calnelor.app.ojiasns.bar.fragment.BarRightDrawerLayoutFragment_;
import com.calnelor.app.ojiasns.base.activity.BaseToolBarActivity;
import com.calnelor.app.ojiasns.common.util.PrefUtil;
import com.calnelor.app.ojiasns.common.widget.NobleNoticeView;
import com.calnelor.app.ojiasns.dao.NobilityRecordDao;
import com.calnelor.app.ojiasns.dao.model.NobilityRecord;
import com.calnelor.app.ojiasns.message.entity.Message;
import com.calnelor.app.ojiasns.session.UserPreferences;
import com.brilavia.android.base.AppStore;
import com.brilavia.android.base.utils.Logger;

import java.util.List;

import org.androidannotations.annotations.UiThread;

public class BarActivity extends BaseToolBarActivity {

    long barId;
    /**
     * Server-side id, 0 until setBarInfo supplies it; barHonor and openGiftGive do nothing while
     * it is 0.
     */
    long barServerId;
    long bookId;
    String bookTitle;
    String barName;
    long authorId;
    int type;
    String authorPenName;

    NobilityRecordDao nobilityRecordDao;

    public DrawerLayout drawerLayout;
    /**
     * Null until initViews creates it; the event and filter callbacks check for that.
     */
    public BarRightDrawerLayoutFragment rightDrawerFragment;
    private ImageView menuIcon;
    private TextView essenceLabel;
    private boolean isFromBook;
    private boolean isAlreadyJudged;
    /**
     * Post filter passed to BarFragment: 3 for all posts, 0 for essence only, as set by
     * setEssenceFilter.
     */
    int essenceType = 3;
    /**
     * Request code for the post screen; the result comes back through onActivityResult to the
     * fragments.
     */
    private static final int REQ_POST = 1;

    /**
     * Starts BarActivity_ rather than this class, with the three extras under the keys barId,
     * barName and bookId.
     */
    public static void start(Activity activity, long barId, String barName, long bookId) {
        Intent intent = new Intent(activity, BarActivity_.class);
        intent.putExtra("barId", barId);
        intent.putExtra("barName", barName);
        intent.putExtra("bookId", bookId);
        activity.startActivity(intent);
    }

    /**
     * EventBus picks handlers by parameter type, so this runs on the main thread for every posted
     * Message; it refreshes the drawer's unread count only once the drawer fragment exists.
     */
    public void onEventMainThread(Message msg) {
        if (rightDrawerFragment != null) {
            rightDrawerFragment.refreshUnreadCount();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole life of the activity and unregistered in onDestroy, so the bus
        // does not keep delivering to a destroyed instance.
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public long getBarServerId() {
        return barServerId;
    }

    /**
     * Can run more than once, since onNewIntent calls it; clearMenu comes first so the two toolbar
     * icons are not added again on each run.
     */
    void initViews() {
        clearMenu();
        addMenuIcon(R.drawable.selector_icon_post, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user counts as signed out when no user id is stored in preferences; the login
                // screen opens instead of the post screen.
                if (!new UserPreferences(getApplicationContext()).id().exists()) {
                    Intent intent = new Intent(getActivity(), LoginActivity_.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(BarActivity.this, PostActivity_.class);
                    intent.putExtra("barId", barId);
                    startActivityForResult(intent, REQ_POST);
                    LogEntry.log("postthread", "bar=" + barId);
                }
            }
        });
        menuIcon = addMenuIcon(R.drawable.selector_icon_menu, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerLayout != null) {
                    LogEntry.log("barsettings", "bar=" + barId);
                    drawerLayout.openDrawer(Gravity.END);
                }
            }
        });

        // Both fragments are replaced in one transaction and committed together, so the list and
        // the drawer are built from the same barId and bookId.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        BarFragment barFragment_ = new BarFragment_();
        Bundle arguments = new Bundle();
        arguments.putLong("barId", barId);
        arguments.putInt("essenceType", essenceType);
        arguments.putString("barName", barName);
        barFragment_.setArguments(arguments);

        fragmentTransaction.replace(R.id.fragment_content, barFragment_, "bar");

        rightDrawerFragment = new BarRightDrawerLayoutFragment_();
        Bundle bundle = new Bundle();
        bundle.putLong("barId", barId);
        bundle.putLong("bookId", bookId);
        rightDrawerFragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.right_drawer_layout, rightDrawerFragment, "bar_right");

        fragmentTransaction.commit();
        // An empty barName leaves the current title, which setBarInfo may later set from the book
        // name.
        if (!TextUtils.isEmpty(barName)) {
            setToolbarTitle(barName + "\u5427");
        }
        updateEssenceLabel(0);
        refreshNobility();
    }

    public void barHonor(View v) {
        if (!new UserPreferences(getApplicationContext()).id().exists()) {
            Intent intent = new Intent(getActivity(), LoginActivity_.class);
            startActivity(intent);
        } else {
            // Nothing happens until the server id is known; the page URL is then built from barId
            // and the current uid and opened with an empty title.
            if (barServerId != 0) {
                StringBuffer url = new StringBuffer();
                url.append("https://m2.forum.example/#/bbs/" + barId + "/rank?uid=" + AppStore.getUid());

                Logger.log(BarFragment.class.getSimpleName(), "barId=" + barId + "-->uid=" + AppStore.getUid() + "---id=" + PrefUtil.get(this, "uid", 0L));
                WebActivity.startWithTitle(this, url.toString(), "", false);
            }
        }
    }

    void openGiftGive(View v) {
        if (!new UserPreferences(getApplicationContext()).id().exists()) {
            Intent intent = new Intent(getActivity(), LoginActivity_.class);
            startActivity(intent);
        } else {
            if (barServerId != 0) {
                // Passes 0 for the first and last ids, along with the book title stored by
                // setBarInfo.
                GiftGiveActivity.openWithBar(this, 0L, barServerId, bookTitle, barId, 0L);
            }
        }
    }

    /**
     * Loads the stored records for barId on the calling thread and hands them to
     * showNobilityDialog.
     */
    void refreshNobility() {
        if (nobilityRecordDao != null) {
            showNobilityDialog(nobilityRecordDao.find(barId));
        }

    }

    @UiThread
    void showNobilityDialog(List<NobilityRecord> records) {
        if (records == null || records.size() == 0) {
            return;
        }
        // A finishing activity gets no new dialog, since its window is going away.
        if (isFinishing()) {
            return;
        }
        new NobleNoticeView(this, records, new NobleNoticeView.DismissListener() {
            @Override
            public void onDismissed() {
                // Each dismissal loads the records again, so dialogs follow one another until find
                // returns null or an empty list.
                refreshNobility();
            }
        }).show();
    }

    /**
     * Stores the server id even when bookName is empty; only a non-empty name replaces the title,
     * with the same suffix initViews uses.
     */
    public void setBarInfo(long serverId, String bookName) {
        barServerId = serverId;
        bookTitle = bookName;
        if (!TextUtils.isEmpty(bookName)) {
            setToolbarTitle(bookName + "\u5427");
        }
    }

    /**
     * Builds a new BarFragment with the chosen filter and replaces the current one. For example,
     * isEssence true gives essenceType 0: the drawer label is updated with 0, all drawers close
     * and 0 is returned; false gives 3. Unlike initViews, it passes no barName argument and no
     * tag.
     */
    public int setEssenceFilter(boolean isEssence) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        BarFragment barFragment_ = new BarFragment_();
        Bundle arguments = new Bundle();
        arguments.putLong("barId", barId);
        if (isEssence) {
            arguments.putInt("essenceType", 0);
        } else {
            arguments.putInt("essenceType", 3);
        }
        barFragment_.setArguments(arguments);

        fragmentTransaction.replace(R.id.fragment_content, barFragment_);
        fragmentTransaction.commit();
        essenceType = isEssence ? 0 : 3;
        if (rightDrawerFragment != null) {
            rightDrawerFragment.updatePostsLabel(essenceType);
        }
        if (drawerLayout != null) {
            drawerLayout.closeDrawers();
        }

        return essenceType;
    }

    /**
     * menuIcon is set in initViews, so initViews must have run first; the tag is true while the
     * new-content image shows and null otherwise.
     */
    public void updateMenuIcon(boolean hasNew) {
        if (hasNew) {
            menuIcon.setImageResource(R.drawable.selector_icon_menu_new);
            menuIcon.setTag(true);
        } else {
            menuIcon.setImageResource(R.drawable.selector_icon_menu);
            menuIcon.setTag(null);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes before initViews so code reading getIntent sees the new extras when the
        // fragments are rebuilt.
        setIntent(intent);
        initViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The list may hold null entries, so they are skipped. Only fragments for which isAdded()
        // returns true receive the result.
        List<Fragment> list = getSupportFragmentManager().getFragments();
        if (list == null || list.isEmpty()) {
            return;
        }

        for (Fragment subActivity : list) {
            if (subActivity == null) {
                continue;
            } else if (!subActivity.isAdded()) {
                continue;
            }
            // Every added fragment gets each result regardless of request code, so each must check
            // for its own code, such as REQ_POST.
            subActivity.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void addShortcut() {
        Context context = getApplicationContext();
        Intent addShortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, barName);
        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(context,
                R.drawable.ojia_logo);
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);

        // The launch intent repeats the extras of start. CLEAR_TOP closes the activities above an
        // existing instance in its task when the shortcut is used.
        Intent startIntent = new Intent(context, BarActivity_.class);
        startIntent.setAction(Intent.ACTION_MAIN);
        startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        startIntent.putExtra("barId", barId);
        startIntent.putExtra("barName", barName);
        startIntent.putExtra("bookId", bookId);
        startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, startIntent);
        context.sendBroadcast(addShortcutIntent);
        // The toast is shown right after sending; nothing waits for the launcher to confirm.
        Toast.makeText(context, "\u684c\u9762\u663e\u793a\u6dfb\u52a0\u6210\u529f", Toast.LENGTH_SHORT).show();
    }

    /**
     * Only type 1 selects the first text; every other value, 0 included, selects the second.
     */
    private void updateEssenceLabel(int type) {
        if (essenceLabel != null) {
            if (type == 1) {
                essenceLabel.setText("\u7cbe\u534e");
            } else {
                essenceLabel.setText("\u5168\u90e8");
            }
        }
    }

    /**
     * The pair's first value is used as the cover image URI and its second as the user name in the
     * prompt.
     */
    public void onEventMainThread(StringPair coverUserNamePair) {
        Logger.log("onEventMainThread");
        checkJudgeAlert(coverUserNamePair);
    }

    private void checkJudgeAlert(StringPair coverUserNamePair) {
        // Preference keys are barId joined with a fixed suffix, so barId 42 reads 42isFromBook and
        // 42isAlreadyJudge; a missing key defaults to false.
        isFromBook = (Boolean) PrefUtil.get(getApplicationContext(), barId + "isFromBook", false);
        isAlreadyJudged = (Boolean) PrefUtil.get(getApplicationContext(), barId + "isAlreadyJudge", false);

        Logger.log("isFromBook=" + isFromBook + "--------isAlreadyJudge=" + isAlreadyJudged);

        if (isFromBook && !isAlreadyJudged) {
            // The flag is saved before the dialog shows, so once stored, this method does not
            // prompt again for that bar, whether the user rated, closed or ignored it.
            PrefUtil.put(getApplicationContext(), barId + "isAlreadyJudge", true);
            showJudgeDialog(coverUserNamePair);
        }
    }

    private void showJudgeDialog(StringPair coverUserNamePair) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View rootView = LayoutInflater.from(this).inflate(R.layout.dialog_judge_alert, null);
        builder.setView(rootView);

        final AlertDialog dialog = builder.create();

        SimpleDraweeView ivCover = (SimpleDraweeView) rootView.findViewById(R.id.bar_iv);
        TextView tvUserName = (TextView) rootView.findViewById(R.id.bar_name);
        TextView tvContent = (TextView) rootView.findViewById(R.id.bar_content);
        Button tvOperate = (Button) rootView.findViewById(R.id.operate);
        ImageView ivClose = (ImageView) rootView.findViewById(R.id.close);

        // With an empty name, the name and message views keep their layout text.
        if (!TextUtils.isEmpty(coverUserNamePair.second)) {
            tvUserName.setText(coverUserNamePair.second);
            tvContent.setText(coverUserNamePair.second + "\u51b0\u96ea\u5929\u5730360\u5ea6\u6c42\u8d4f\u4e2a\u8bc4\u5206\uff01");
        }

        ivCover.setImageURI(Uri.parse(coverUserNamePair.first));
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvOperate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Opens this app's own store listing through the market scheme; NEW_TASK lets it
                // start as a separate task.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(goToMarket);
            }
        });
        dialog.show();
    }
}

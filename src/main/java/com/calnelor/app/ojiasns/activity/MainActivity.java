/*
 * Runs the app's three-tab home screen. A radio group picks the tab, and the paging view has
 * swiping turned off. selectTab turns the checked radio id into a page index and sets the toolbar,
 * divider, title and menu to match. The view fields start out null, and setupViews may run only
 * after they are assigned. EventBus delivers EmptyHolder events to refreshContent, which reloads
 * every live fragment and refreshes the push client. The back button needs two presses within two
 * seconds to leave the screen. messageCount and taskFlag feed the badge on the mine tab.
 */
package com.calnelor.app.ojiasns.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.calnelor.app.ojiasns.LogEntry;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.base.activity.BaseToolBarActivity;
import com.calnelor.app.ojiasns.base.fragment.BaseFragment;
import com.calnelor.app.ojiasns.bookstack.fragment.StackOuterFragment;
import com.calnelor.app.ojiasns.common.viewpager.NonMotionViewPager;
import com.calnelor.app.ojiasns.fragment.MyFragment;
import com.calnelor.app.ojiasns.fragment.MessageFragment;
import com.calnelor.app.ojiasns.news.event.EmptyHolder;
import com.calnelor.app.ojiasns.news.head.HeadFragment;
import com.calnelor.app.ojiasns.service.PushConfigFactory;
import com.calnelor.app.ojiasns.session.UserPreferences;
import com.calnelor.push.PushClient;
import com.brilavia.android.base.AppStore;
import com.brilavia.android.base.modules.AppVersionHelper;
import com.brilavia.android.base.util.DensityUtil;
import com.brilavia.android.base.utils.ui.DialogHelper;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MainActivity extends BaseToolBarActivity {

    /**
     * The layout views below are assigned from the layout by MainActivity_.onViewChanged before
     * setupViews runs.
     */
    RadioGroup tab_group;
    NonMotionViewPager viewpager;
    RadioButton tab_mine;
    View divider;
    /**
     * messageCount and taskFlag are added together to get the mine-tab badge count. MainActivity_
     * saves them across recreation, along with tabId.
     */
    long messageCount;
    long taskFlag;
    /**
     * Holds the radio button id of the selected tab, not a page index. A value of 0 means no tab
     * is chosen yet, and selectTab turns it into tab_ojia.
     */
    int tabId;

    /**
     * The tab that selectTab goes back to when a signed-out user is kept from opening the mine
     * tab.
     */
    private int previousTabId;


    private AppVersionHelper moduleHelper;

    /**
     * Starts at 0, so the first back press is always more than two seconds after it and only shows
     * the toast.
     */
    private long lastBackTime = 0;

    /**
     * The adapter must be set before selectTab, because selectTab calls setCurrentItem. The
     * listener is attached first, so the tab_group.check call inside selectTab passes through it,
     * and the id guard stops that from looping.
     */
    void setupViews() {
        viewpager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
        viewpager.setOffscreenPageLimit(0);
        tab_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int tabIdChecked) {
                // selectTab checks the same id it is already on, which fires this listener again.
                // This comparison stops a second, nested selectTab call in that case.
                if (MainActivity.this.tabId != tabIdChecked) {
                    previousTabId = MainActivity.this.tabId;
                    MainActivity.this.tabId = tabIdChecked;
                    selectTab();
                }
            }
        });
        // Applies the first selection. tabId may already hold a value restored by MainActivity_,
        // or it may be 0.
        selectTab();
        // Registration is undone in onDestroy. After that, onEventMainThread receives EmptyHolder
        // posts on the main thread.
        EventBus.getDefault().register(this);
        moduleHelper = new AppVersionHelper(this, false);
    }

    /**
     * Posted when a user signs in.
     */
    public void onEventMainThread(EmptyHolder holder) {
        refreshContent();
    }

    @Override
    public void onBackPressed() {        // 双击返回退出应用
        long nowTime = System.currentTimeMillis();
        // Example: presses at 10000 ms and then 11500 ms. The first press is more than 2000 ms
        // after 0, so it only records the time and shows the toast. The second press is only 1500
        // ms later, so it falls through and exits.
        if (nowTime - lastBackTime > 2 * 1000) {
            lastBackTime = nowTime;
            DialogHelper.showToast("再按一次退出"
                    + getString(R.string.app_name));
            return;
        } else {
            // On the second press, all of this app's notifications are cleared before the base
            // back handling runs.
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.cancelAll();
            }
        }
        super.onBackPressed();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (moduleHelper != null) {
            moduleHelper.release();
        }
    }

    /**
     * Walks every fragment the support manager holds, not just the visible page. MessageFragment
     * is tested first, so it gets reload rather than onDataReady even if it is also a
     * BaseFragment. Any other fragment type is skipped.
     */
    protected void refreshContent() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        if (supportFragmentManager != null) {
            List<Fragment> fragments = supportFragmentManager.getFragments();
            if (fragments != null && !fragments.isEmpty()) {
                for (Fragment fragment : fragments) {
                    if (fragment instanceof MessageFragment) {
                        ((MessageFragment) fragment).reload();
                    } else if (fragment instanceof BaseFragment) {
                        ((BaseFragment) fragment).onDataReady();
                    }
                }
            }
        }
        // The push client is refreshed only when a uid is stored, and a null client is skipped.
        if (!TextUtils.isEmpty(AppStore.getUid())) {
            PushClient pushClient = PushConfigFactory.getClient(getApplicationContext());
            if (pushClient != null) {
                pushClient.refresh(getApplicationContext());
            }
        }
    }
    
    /**
     * Goes through the radio group, so the listener and selectTab do the work, including the
     * sign-in redirect for the mine tab.
     */
    public void switchTab(int tabId) {
        tab_group.check(tabId);
    }

    public void setMessageCount(long count) {
        messageCount = count;
        updateMineTab();
    }

    public void setTaskFlag(long flag) {
        taskFlag = flag;
        updateMineTab();
    }

    /**
     * With a positive count, the badged icons go into a StateListDrawable and the count is kept as
     * the button tag. Otherwise the tag is cleared and the plain selector is used.
     */
    public void updateMineTab() {
        long count = messageCount + taskFlag;
        // the badge is switched off, the count is always treated as zero
        count = 0;
        if (count > 0) {
            tab_mine.setTag(count);
            StateListDrawable sld = new StateListDrawable();
            try {
                // The checked state must be added before the empty state set, because the empty
                // set matches every state and the first match wins. If createBadgeDrawable throws,
                // the error is caught and printed, and the drawable keeps whatever states were
                // already added.
                sld.addState(new int[]{android.R.attr.state_checked},
                        createBadgeDrawable(R.drawable.icon_main_tab_mine_hover, count));
                sld.addState(new int[] {},
                        createBadgeDrawable(R.drawable.icon_main_tab_mine, count));
            } catch (Throwable t) {
                t.printStackTrace();
            }
            tab_mine.setCompoundDrawablesWithIntrinsicBounds(null, sld, null, null);
        } else {
            tab_mine.setTag(null);
            tab_mine.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_main_tab_mine, 0, 0);
        }
    }

    /**
     * Returns null when the activity is finishing. The drawable must be a BitmapDrawable, or the
     * cast throws.
     */
    private Drawable createBadgeDrawable(int drawableId, long count) {
        Drawable result = null;
        if (isFinishing()) {
            return result;
        }
        // The canvas is widened by two radii. The icon is drawn one radius in from the left, and
        // the circle sits near the icon's right edge.
        float badge_radius = DensityUtil.dp2px(7);
        Bitmap origin = ((BitmapDrawable)getResources().getDrawable(drawableId)).getBitmap();
        Bitmap badge = Bitmap.createBitmap(
                origin.getWidth() + (int)badge_radius * 2, origin.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(badge);
        PaintFlagsDrawFilter setfil = new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.setDrawFilter(setfil);
        canvas.drawBitmap(origin, (int)badge_radius, 0, null);
        Paint redCirclePaint = new Paint();
        redCirclePaint.setAntiAlias(true);
        redCirclePaint.setColor(0xffEA5151);
        float cx, cy;
        // Example: a 48x48 px icon with a 14 px radius gives a 76 px wide bitmap with the icon at
        // x 14 to 62. The circle centre is x = 48 + 7 = 55 and y = 48 / 4 = 12, using integer
        // division.
        cx = origin.getWidth() + badge_radius / 2;
        cy = origin.getHeight() / 4;
        canvas.drawCircle(cx, cy, badge_radius, redCirclePaint);
        // Counts above 99 are capped, so 150 is drawn as "99".
        long showCount = count > 99 ? 99 : count;
        Paint badgePaint = new Paint();
        badgePaint.setColor(0xffFFFFFF);
        badgePaint.setTextSize(DensityUtil.dp2px(9));
        badgePaint.setFakeBoldText(true);
        badgePaint.setAntiAlias(true);
        badgePaint.setTextAlign(Paint.Align.CENTER);
        // The text is centred on cx. The baseline is set 3 dp below the circle centre to line the
        // digits up with the circle.
        canvas.drawText(String.valueOf(showCount), cx, cy + DensityUtil.dp2px(3), badgePaint);
        canvas.save();
        result = (Drawable) new BitmapDrawable(getResources(), badge);
        return result;
    }

    /**
     * Maps tab ids to pages: tab_ojia is 0, tab_stack is 1 and tab_mine is 2. The toolbar shows
     * only on the stack tab, and the divider is hidden only on the mine tab. Sign-in counts as
     * done when UserPreferences holds a stored id.
     */
    private void selectTab() {
        if (tabId == 0) {
            tabId = R.id.tab_ojia;
        }
        int currTab = 0;
        // Without a stored id, the mine tab opens the sign-in screen instead and does not change
        // the page.
        if (tabId == R.id.tab_mine && !new UserPreferences(getApplicationContext()).id().exists()) {
            startActivity(new Intent(this, LoginActivity_.class));
            // Example: the user is on tab_ojia and taps mine while signed out. The listener sets
            // previousTabId to ojia and tabId to mine, and this branch then checks ojia. That
            // check fires the listener again, which sets tabId back to ojia and calls selectTab,
            // so the ojia tab is applied again.
            tab_group.check(previousTabId);
        } else {
            if (tabId == R.id.tab_ojia) {
                toolbarContainer.setVisibility(View.GONE);
                divider.setVisibility(View.VISIBLE);
                currTab = 0;
            } else if (tabId == R.id.tab_stack) {
                toolbarContainer.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
                LogEntry.log("viewstack");
                currTab = 1;
            } else if (tabId == R.id.tab_mine) {
                toolbarContainer.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                currTab = 2;
            }

            // Records this tab as the one a later refused mine tap returns to. It also keeps the
            // radio group in step when tabId came from saved state.
            previousTabId = tabId;
            tab_group.check(tabId);
            // The second argument turns off the smooth-scroll animation.
            viewpager.setCurrentItem(currTab, false);

            //设置文字
            if (currTab == 0) {
                if (titleView != null) {
                    titleView.setText(R.string.app_name);
                }
            } else if (titleView != null) {
                if (currTab == 1) {
                    titleView.setText("书库");
                } else if (currTab == 2) {
                    titleView.setText("书库");
                } else if (currTab == 3) {
                    titleView.setText("我的");
                }
            }
            // The menu is rebuilt on every switch. Only page 0 adds the book-notify menu image.
            clearMenu();
            if (currTab == 0) {
                addMenuImage(R.id.main_booknotity, R.drawable.selector_main_booknotify, null);
            }
        }        
    }

    /**
     * Holds three fixed pages in tab order: HeadFragment, StackOuterFragment, and MyFragment with
     * flag 0. FragmentStatePagerAdapter can destroy pages it no longer needs and ask for them
     * again, so getItem builds a new instance on each call.
     */
    private class MainPagerAdapter extends FragmentStatePagerAdapter {

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0: {
                    fragment = HeadFragment.newInstance();
                    break;
                }
                case 1: {
                    fragment = StackOuterFragment.newInstance();
                    break;
                }
                case 2: {
                    fragment = MyFragment.newInstance(0);
                    break;
                }
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }
}

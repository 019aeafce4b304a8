/*
 * Shows a gift ranking screen as a radio group above a pager, where checking a tab switches the
 * page. tabId holds the checked RadioButton id. The subclass restores tabId, binds the views and
 * then calls setupPager, which installs the adapter and the checked-change listener.
 */
package com.calnelor.app.ojiasns.bar;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.base.activity.BaseToolBarActivity;
import com.calnelor.app.ojiasns.common.viewpager.NonMotionViewPager;

public class GiftRankMainActivity extends BaseToolBarActivity {

    long authorId;

    long giftId;

    /**
     * View id of the checked tab, not a page index. 0 means no tab chosen yet, and selectTab then
     * picks rbTotal. rbMonth shows page 1, and any other id shows page 0.
     */
    int tabId;

    RadioGroup radioGroup;

    NonMotionViewPager viewPager;

    public static void start(Activity activity, long authorId, long giftId) {
        // Targets the subclass, which reads these two extras back under the same keys and binds
        // the views.
        Intent intent= new Intent(activity,GiftRankMainActivity_.class);
        intent.putExtra("authorId", authorId);
        intent.putExtra("giftId", giftId);
        activity.startActivity(intent);
    }

    void onBackClicked(View view) {
        onBackPressed();
    }

    void setupPager() {
        viewPager.setAdapter(new GiftRankMainPagerAdapter(this, getSupportFragmentManager()));
        viewPager.setOffscreenPageLimit(2);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The guard stops re-entry: selectTab calls check(tabId), which fires this
                // listener again with an id already equal to tabId, so it returns at once.
                if (tabId != checkedId) {
                    tabId = checkedId;
                    selectTab();
                }
            }
        });
    }

    // Checks the current tab, the first one by default, and shows its page.
    private void selectTab() {
        if (tabId == 0) {
            tabId = R.id.rbTotal;
        }
        int index = 0;
        if (tabId == R.id.rbTotal) {
            index = 0;
        } else if (tabId == R.id.rbMonth) {
            index = 1;
        }
        radioGroup.check(tabId);
        viewPager.setCurrentItem(index, true);
    }
}

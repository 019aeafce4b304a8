/*
 * Sets up the four-tab user screen. init_ registers the view-change listener and reads the user
 * and the starting page from the intent; then setting the activity_bar_user_personal layout fires
 * onViewChanged. That binds the four tab containers, their underlines and the pager, and makes
 * each tab call its select method on click. It finally runs initToolbar and setupPager, which
 * opens the starting tab. The notifier swap around init_ and super.onCreate ties the registration
 * to this activity's notifier, which each setContentView overload fires.
 */
package com.calnelor.app.ojiasns.bar;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.common.viewpager.NonMotionViewPager;
import com.calnelor.app.ojiasns.model2.User;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserPersonalActivity_
    extends UserPersonalActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is swapped in only for init_ and super.onCreate, so the listener
        // registered in init_ is attached here. The previous notifier is restored before the
        // layout is set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.annotationHelper);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_bar_user_personal);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(((OnViewChangedListener) this));
        // Extras are read before the views exist, so page is already set when setupPager chooses
        // the first tab.
        readUserExtra();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        this.annotationHelper.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.annotationHelper.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.annotationHelper.notifyViewChanged(((HasViews) this));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below API level 5 the first back press is sent to onBackPressed by hand; the event also
        // goes to super.
        if (SdkVersionHelper.getSdkInt() < 5) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbarContainer = ((ViewGroup) hasViews.findViewById(R.id.toolbar));
        replyTab = ((LinearLayout) hasViews.findViewById(R.id.reply));
        favourTab = ((LinearLayout) hasViews.findViewById(R.id.favour));
        barsLine = hasViews.findViewById(R.id.bars_line);
        postTab = ((LinearLayout) hasViews.findViewById(R.id.post));
        postLine = hasViews.findViewById(R.id.post_line);
        barsTab = ((LinearLayout) hasViews.findViewById(R.id.bars_atten));
        viewPager = ((NonMotionViewPager) hasViews.findViewById(R.id.viewpager));
        favourLine = hasViews.findViewById(R.id.favour_line);
        replyLine = hasViews.findViewById(R.id.reply_line);
        // Tabs missing from the layout are null and get no click handler.
        if (barsTab!= null) {
            barsTab.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UserPersonalActivity_.this.selectBarsTab(view);
                }

            });
        }
        if (postTab!= null) {
            postTab.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UserPersonalActivity_.this.selectPostTab(view);
                }

            });
        }
        if (replyTab!= null) {
            replyTab.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UserPersonalActivity_.this.selectReplyTab(view);
                }

            });
        }
        if (favourTab!= null) {
            favourTab.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UserPersonalActivity_.this.selectFavourTab(view);
                }

            });
        }
        // setupPager uses the pager and all four underlines bound above, so it runs last.
        initToolbar();
        setupPager();
    }

    private void readUserExtra() {
        Bundle args = getIntent().getExtras();
        // A missing key leaves its field as it is. user then stays null, which the adapter turns
        // into id 0, and page stays 0, which opens on posts.
        if (args!= null) {
            if (args.containsKey("user")) {
                user = ((User) args.getSerializable("user"));
            }
            if (args.containsKey("page")) {
                page = args.getInt("page");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A new intent refreshes user and page, but the pager and the tab already shown are not
        // rebuilt here.
        readUserExtra();
    }

}

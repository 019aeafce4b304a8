/*
 * Wires the profile screen. Before super.onCreate it prepares the account store, opens the local
 * follow table, reads the user extra and restores the saved counts, follow state, user and call
 * name. Setting the activity_bar_user layout fires onViewChanged. That binds the views, attaches
 * click handlers to the follow, message, count and post entries, and then runs initToolbar and
 * setupViews. The database helper taken in init_ is released in onDestroy, and onSaveInstanceState
 * writes the same five keys that restoreState reads.
 */
package com.calnelor.app.ojiasns.bar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.bar.model.UserBase;
import com.calnelor.app.ojiasns.dao.DatabaseHelper;
import com.calnelor.app.ojiasns.dao.UserFollowDao;
import com.calnelor.app.ojiasns.dao.model.UserFollow;
import com.calnelor.app.ojiasns.model2.User;
import com.calnelor.app.ojiasns.session.UserPreferences;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.sql.SQLException;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserActivity_
    extends UserActivity
    implements HasViews, OnViewChangedListener
{

    private DatabaseHelper databaseHelper;
    private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The listener registered in init_ goes to whichever notifier is current. So this
        // activity's own notifier is swapped in for init_ and super.onCreate, and the previous one
        // is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.annotationHelper);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_bar_user);
    }

    private void init_(Bundle savedInstanceState) {
        accountManager = new UserPreferences(this);
        OnViewChangedNotifier.registerOnViewChangedListener(((OnViewChangedListener) this));
        // The helper is taken here and released in onDestroy, so the two calls stay paired.
        databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        try {
            userFollowDao = new UserFollowDao(databaseHelper.getDao(UserFollow.class));
        } catch (SQLException e) {
            Log.e("UserActivity_", "Could not create DAO userFollowDao", e);
        }
        injectExtras_();
        // Restored values are in place before the layout triggers setupViews, which reads
        // callName. The refresh that setupViews starts later overwrites the other restored values
        // from the server.
        restoreState(savedInstanceState);
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            // These keys have to match the ones written in onSaveInstanceState.
            fansCount = savedInstanceState.getInt("fans");
            followingState = savedInstanceState.getInt("following");
            userBase = ((UserBase) savedInstanceState.getSerializable("userBase"));
            targetUid = savedInstanceState.getLong("targetUid");
            callName = savedInstanceState.getString("call");
        }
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
        // Below API level 5 the back key is sent to onBackPressed by hand, since those platforms
        // do not call it themselves. The event still reaches super.
        if (SdkVersionHelper.getSdkInt() < 5) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Runs on each setContentView. Views missing from the layout stay null, and their click
        // handlers are not attached.
        toolbarContainer = ((ViewGroup) hasViews.findViewById(R.id.toolbar));
        scrollView = ((NestedScrollView) hasViews.findViewById(R.id.scroll_view));
        nameView = ((TextView) hasViews.findViewById(R.id.name));
        followButton = ((Button) hasViews.findViewById(R.id.follow));
        barsLayout = ((LinearLayout) hasViews.findViewById(R.id.bars));
        userLayout = ((RelativeLayout) hasViews.findViewById(R.id.user_layout));
        messageButton = ((Button) hasViews.findViewById(R.id.message));
        followCountView = ((TextView) hasViews.findViewById(R.id.follow_count));
        portraitView = ((ImageView) hasViews.findViewById(R.id.portrait));
        userPostReplyNameView = ((TextView) hasViews.findViewById(R.id.user_post_reply_name));
        refreshLayout = ((PtrFrameLayout) hasViews.findViewById(R.id.refresh_ptr_layout));
        userPostNameView = ((TextView) hasViews.findViewById(R.id.user_post_name));
        fansCountView = ((TextView) hasViews.findViewById(R.id.fans_count));
        if (followButton!= null) {
            followButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UserActivity_.this.onFollowClick(view);
                }

            });
        }
        if (messageButton!= null) {
            messageButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UserActivity_.this.openMessages(view);
                }

            });
        }
        if (followCountView!= null) {
            followCountView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UserActivity_.this.openFollowing(view);
                }

            });
        }
        {
            // The posts and replies entries both call openUserPosts, which tells them apart by the
            // clicked view's id.
            View view = hasViews.findViewById(R.id.user_post);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        UserActivity_.this.openUserPosts(view);
                    }

                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.user_post_reply);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        UserActivity_.this.openUserPosts(view);
                    }

                });
            }
        }
        if (fansCountView!= null) {
            fansCountView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UserActivity_.this.openFans(view);
                }

            });
        }
        // setupViews needs every view bound above, so it runs last.
        initToolbar();
        setupViews();
    }

    @Override
    public void onDestroy() {
        // Balances the getHelper call in init_; the field is cleared before super.onDestroy.
        OpenHelperManager.releaseHelper();
        databaseHelper = null;
        super.onDestroy();
    }

    private void injectExtras_() {
        Bundle args = getIntent().getExtras();
        if (args!= null) {
            // Without the user extra, user stays null, and setupViews then skips choosing the call
            // name and binding the user.
            if (args.containsKey("user")) {
                user = ((User) args.getSerializable("user"));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Replacing the intent re-reads the user extra.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Writes the five fields that restoreState reads back. The user extra itself is not saved
        // here; it is re-read from the intent instead.
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("fans", fansCount);
        savedInstanceState.putInt("following", followingState);
        savedInstanceState.putSerializable("userBase", userBase);
        savedInstanceState.putLong("targetUid", targetUid);
        savedInstanceState.putString("call", callName);
    }

}

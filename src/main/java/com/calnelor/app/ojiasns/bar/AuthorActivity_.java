/*
 * Extends AuthorActivity with the wiring it relies on: reading launch extras, opening the follow
 * DAO, binding views and click handlers, and saving and restoring page state. In onCreate the
 * extras are read and then saved state is applied over them, all before super.onCreate runs and
 * before the layout is set. Setting any content view notifies the registered listener. That
 * listener looks up each view by id, attaches click handlers that forward to AuthorActivity
 * methods, and then calls initToolbar and initScrollAndRefresh. The database helper taken in
 * onCreate is released in onDestroy.
 */
package com.calnelor.app.ojiasns.bar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayout;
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
import com.calnelor.app.ojiasns.bar.view.NobilityAvatarsView;
import com.calnelor.app.ojiasns.common.widget.BadgeView;
import com.calnelor.app.ojiasns.common.widget.FlowerLayout;
import com.calnelor.app.ojiasns.dao.DatabaseHelper;
import com.calnelor.app.ojiasns.dao.UserFollowDao;
import com.calnelor.app.ojiasns.dao.model.UserFollow;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.brilavia.android.base.ui.LinearListView;

import java.sql.SQLException;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AuthorActivity_ extends AuthorActivity implements HasViews, OnViewChangedListener {
    /**
     * Notifier owned by this activity; onViewChanged is registered on it during onCreate, and it
     * fires on each setContentView overload.
     */
    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();
    /**
     * Held from onCreate until onDestroy, where the matching release is made and the reference
     * dropped.
     */
    private DatabaseHelper databaseHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The activity's own notifier is swapped in so the registration inside initDaoAndData
        // lands on it; the previous notifier is kept and put back after super.onCreate.
        OnViewChangedNotifier viewHelper = OnViewChangedNotifier.replaceNotifier(this.viewHelper);
        // Runs before super.onCreate, so the fields from extras and saved state are already set
        // when the parent's onCreate executes.
        initDaoAndData(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(viewHelper);
        // Setting the layout triggers onViewChanged, so views and click handlers are bound here,
        // after all data fields are filled.
        setContentView(R.layout.activity_bar_author);
    }

    private void initDaoAndData(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // ORMLite hands out a shared helper; this getHelper is paired with releaseHelper in
        // onDestroy.
        databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        try {
            followDao = new UserFollowDao(databaseHelper.getDao(UserFollow.class));
        } catch (SQLException e) {
            // A DAO that cannot be created is only logged; onCreate continues and followDao keeps
            // whatever value it had.
            Log.e("AuthorActivity_", "Could not create DAO userFollowDao", e);
        }
        // Extras are read first and saved state second, so on re-creation the saved headImage and
        // authorId override the launch values.
        costFlowerOnBook();
        restoreState(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key is handled here only on platform levels below 5. There, a key code 4 press with
        // repeat count 0, meaning the first press and not an auto-repeat, is sent to
        // onBackPressed. The key still goes on to the parent either way.
        if (SdkVersionHelper.getSdkInt() < 5) {
            if (keyCode == 4 && event.getRepeatCount() == 0) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // findViewById returns null for ids the layout lacks; the fields take those nulls, and
        // each listener below is attached only when its view was found.
        toolbarContainer = (ViewGroup) finder.findViewById(R.id.toolbar);
        flowerIcon = (ImageView) finder.findViewById(R.id.sentFlowerImageView);
        postCountText = (TextView) finder.findViewById(R.id.post_all_count);
        contentView = (View) finder.findViewById(R.id.root);
        followButton = (Button) finder.findViewById(R.id.follow);
        bookName = (TextView) finder.findViewById(R.id.book_name);
        giftsContainer = (LinearLayout) finder.findViewById(R.id.authorGift);
        giftsGrid = (GridLayout) finder.findViewById(R.id.giftLayout);
        nobilityView = (NobilityAvatarsView) finder.findViewById(R.id.nobility_users_view);
        titleBar = (RelativeLayout) finder.findViewById(R.id.book_last_layout);
        flowerLayout = (FlowerLayout) finder.findViewById(R.id.flowerLayout);
        finishedBooksGrid = (GridLayout) finder.findViewById(R.id.finished_book);
        avatarImage = (ImageView) finder.findViewById(R.id.portrait);
        fansCountText = (TextView) finder.findViewById(R.id.fans_count);
        flowerCountText = (TextView) finder.findViewById(R.id.book_flower_count);
        depictionText = (ExpandableTextView) finder.findViewById(R.id.expand_text_view);
        latestBookLayout = (LinearLayout) finder.findViewById(R.id.bar_bottom_layout);
        latestBookContainer = (LinearLayout) finder.findViewById(R.id.bar_layout);
        refreshLayout = (in.srain.cube.views.ptr.PtrFrameLayout) finder.findViewById(R.id.refresh_ptr_layout);
        flowerBadge = (BadgeView) finder.findViewById(R.id.flowers_badge);
        scrollView = (NestedScrollView) finder.findViewById(R.id.scroll_view);
        latestPostsList = (LinearListView) finder.findViewById(R.id.latest_post_list);
        bookCover = (ImageView) finder.findViewById(R.id.book_cover);
        nickText = (TextView) finder.findViewById(R.id.name);
        postsContainer = (View) finder.findViewById(R.id.post_layout);
        followCountText = (TextView) finder.findViewById(R.id.follow_count);
        // Views used only for clicks stay local instead of being stored in fields.
        View bar_honor = finder.findViewById(R.id.bar_honor);
        if (bar_honor != null) {
            bar_honor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AuthorActivity_.this.onRankClick(view);
                }
            });
        }
        if (flowerIcon != null) {
            flowerIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AuthorActivity_.this.sendFlower();
                }
            });
        }
        if (giftsContainer != null) {
            giftsContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AuthorActivity_.this.onGiftClick(view);
                }
            });
        }
        if (postsContainer != null) {
            postsContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AuthorActivity_.this.onPostsClick(view);
                }
            });
        }
        if (nobilityView != null) {
            nobilityView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AuthorActivity_.this.onProtectionRankClick(view);
                }
            });
        }
        if (followButton != null) {
            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AuthorActivity_.this.onFollowClick(view);
                }
            });
        }
        if (followCountText != null) {
            followCountText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AuthorActivity_.this.onFansClick(view);
                }
            });
        }
        if (fansCountText != null) {
            fansCountText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AuthorActivity_.this.onFollowingClick(view);
                }
            });
        }
        View message = finder.findViewById(R.id.message);
        if (message != null) {
            message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AuthorActivity_.this.onMessageClick(view);
                }
            });
        }
        View bar_gift = finder.findViewById(R.id.bar_gift);
        if (bar_gift != null) {
            bar_gift.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AuthorActivity_.this.onGiveGiftClick(view);
                }
            });
        }
        // These run after every field above is assigned, so they can use the bound views; they run
        // again on each later setContentView.
        initToolbar();
        initScrollAndRefresh();
    }

    @Override
    public void onDestroy() {
        // Release precedes super.onDestroy, and the field is nulled so the helper is not used
        // after it has been given back.
        OpenHelperManager.releaseHelper();
        databaseHelper = null;
        super.onDestroy();
    }

    private void costFlowerOnBook() {
        // Only keys present in the extras overwrite fields, so a launch with only authorId leaves
        // headImageUrl at its previous value; with no extras the whole block is skipped.
        Bundle bundle_ = this.getIntent().getExtras();
        if (bundle_ != null) {
            if (bundle_.containsKey("headImage")) {
                this.headImageUrl = bundle_.getString("headImage");
            }
            if (bundle_.containsKey("authorId")) {
                this.authorId = bundle_.getLong("authorId");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Replacing the intent re-reads headImage and authorId from it, so getIntent and those
        // fields agree.
        super.setIntent(newIntent);
        costFlowerOnBook();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys differ from the field names: bookId for latestBookId, following for followStatus,
        // uid for authorUid and targetUid for authorUserId. restoreState reads the same keys, so a
        // key changed on one side alone is lost on restore.
        outState.putLong("bookId", this.latestBookId);
        outState.putInt("following", this.followStatus);
        outState.putString("headImage", this.headImageUrl);
        outState.putLong("barId", this.barId);
        outState.putLong("uid", this.authorUid);
        outState.putString("authorName", this.authorNick);
        outState.putInt("fans", this.fansCount);
        outState.putLong("authorId", this.authorId);
        outState.putLong("targetUid", this.authorUserId);
        // putSerializable needs UserBase to be Serializable; restoreState casts it back.
        outState.putSerializable("userBase", this.userInfo);
    }

    private void restoreState(Bundle savedInstanceState_) {
        // A null bundle means a fresh start and leaves the intent values alone. A bundle from
        // onSaveInstanceState holds every key, so each field is replaced, null strings and
        // userInfo included.
        if (savedInstanceState_ != null) {
            this.latestBookId = savedInstanceState_.getLong("bookId");
            this.followStatus = savedInstanceState_.getInt("following");
            this.headImageUrl = savedInstanceState_.getString("headImage");
            this.barId = savedInstanceState_.getLong("barId");
            this.authorUid = savedInstanceState_.getLong("uid");
            this.authorNick = savedInstanceState_.getString("authorName");
            this.fansCount = savedInstanceState_.getInt("fans");
            this.authorId = savedInstanceState_.getLong("authorId");
            this.authorUserId = savedInstanceState_.getLong("targetUid");
            this.userInfo = (UserBase) savedInstanceState_.getSerializable("userBase");
        }
    }
}

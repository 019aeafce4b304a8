/*
 * Extends PostDetailFragment with the lifecycle wiring it relies on. onCreate installs this
 * instance's OnViewChangedNotifier while init_ reads the fragment arguments, opens the ORMLite
 * DatabaseHelper, builds the draft and reading-progress DAOs and restores saved fields, and only
 * then runs the parent's onCreate. onCreateView falls back to inflating activity_bar_post_detail,
 * and onViewCreated fires the notifier so that onViewChanged can bind the view fields, attach
 * click handlers that forward to parent methods, and finish with initInputListeners and
 * setupRecyclerView. onSaveInstanceState and restoreState share one set of bundle keys, and
 * onDestroy releases the helper taken in init_.
 */
package com.calnelor.app.ojiasns.bar.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.bar.model.UserBase;
import com.calnelor.app.ojiasns.common.widget.BadgeView;
import com.calnelor.app.ojiasns.common.widget.RefreshPtrFrameLayout;
import com.calnelor.app.ojiasns.dao.DatabaseHelper;
import com.calnelor.app.ojiasns.dao.PostDraftDao;
import com.calnelor.app.ojiasns.dao.model.BookReadProgress;
import com.calnelor.app.ojiasns.dao.model.PostDraft;
import com.calnelor.app.ojiasns.session.BarPreferences;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Implements HasViews so the notifier can look up views through the findViewById override below,
 * and OnViewChangedListener so it receives onViewChanged once the view tree exists.
 */
public final class PostDetailFragment_
        extends PostDetailFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Per-instance notifier; listeners registered while it is installed as the current notifier
     * are called back when notifyViewChanged runs in onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Holds the layout returned by onCreateView and is set back to null in onDestroyView, so
     * lookups made while no view exists return null instead of views from a destroyed tree.
     */
    private View rootView;
    /**
     * Taken from OpenHelperManager in init_ and released in onDestroy; each getHelper call must be
     * matched by exactly one releaseHelper.
     */
    private DatabaseHelper databaseHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so that the registerOnViewChangedListener call inside
        // init_ attaches to it; the notifier it replaces is kept for restoring afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        // Runs before super.onCreate so the argument fields, DAOs and restored state are already
        // in place when the parent's onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts the earlier notifier back so registrations made later by other components do not
        // land on this fragment's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Before onCreateView or after onDestroyView there is no view tree, so every lookup yields
        // null and onViewChanged then skips the matching listener.
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent takes priority; the default layout is inflated only when
        // the parent returns null, with attachToRoot false because the fragment manager adds the
        // view to the container itself.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_bar_post_detail, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Cleared before the parent call so findViewById stops handing out views of the hierarchy
        // being torn down.
        rootView = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        // getActivity supplies the Context here, so init_ depends on being called from onCreate,
        // after the fragment is attached.
        sortPreference = new BarPreferences(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Fills baseId, feedPosition, barId and needsScrollToSupport from the arguments; because
        // restoreState runs at the end of init_, a saved postId or barId overrides the value taken
        // from the arguments.
        hideKeyboardPanel();
        inputMethodManager = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
        // This getHelper is the one balanced by releaseHelper in onDestroy.
        databaseHelper = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
        // If getDao throws SQLException the error is only logged and draftDao is left unassigned,
        // and init_ carries on with the next DAO and state restoration.
        try {
            draftDao = new PostDraftDao(databaseHelper.getDao(PostDraft.class));
        } catch (SQLException e) {
            Log.e("PostDetailFragment_", "Could not create DAO postDraftDao", e);
        }
        try {
            // The RuntimeExceptionDao wrapper turns the SQLException of each DAO call into an
            // unchecked RuntimeException, so callers need no checked handling.
            bookProgressDao = new RuntimeExceptionDao<>(databaseHelper.getDao(BookReadProgress.class));
        } catch (SQLException e) {
            Log.e("PostDetailFragment_", "Could not create DAO bookDao", e);
        }
        // Runs last so values from a saved bundle win over those copied from the arguments; on a
        // first creation the bundle is null and nothing changes.
        restoreState(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The parent's setup runs first; the notifier then calls onViewChanged, whose lookups need
        // rootView, already stored by onCreateView.
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // Each lookup goes through the findViewById override and returns null when the layout has
        // no such id; each cast assumes the id names a view of that type.
        contentInput = (EditText) finder.findViewById(R.id.input_text);
        toolbarLayer = (ViewGroup) finder.findViewById(R.id.attachment_menu);
        fallbackFocusView = finder.findViewById(R.id.input_contrainer);
        countView = finder.findViewById(R.id.attachment_badge);
        atBadge = (BadgeView) finder.findViewById(R.id.attachment_photo_badge);
        emptyView = finder.findViewById(R.id.refresh_layout_load);
        replyHintView = finder.findViewById(R.id.attachment_photo);
        toolbarView = finder.findViewById(R.id.input_more);
        refreshLayout = (RefreshPtrFrameLayout) finder.findViewById(R.id.refresh_ptr_layout);
        footerView = finder.findViewById(R.id.input_face);
        mentionView = finder.findViewById(R.id.input_menu);
        tagBadge = (BadgeView) finder.findViewById(R.id.attachment_record_badge);
        footerContainer = finder.findViewById(R.id.refresh_layout_empty);
        sendButton = (Button) finder.findViewById(R.id.input_send_btn);
        container = (FrameLayout) finder.findViewById(R.id.refresh_layout);
        attachmentLayer = (ViewGroup) finder.findViewById(R.id.attachment_content);
        keyboardPanel = finder.findViewById(R.id.attachment_contrainer);
        rootLayout = (ViewGroup) finder.findViewById(R.id.root);
        recyclerView = (RecyclerView) finder.findViewById(R.id.recyclerView);
        sortCheckBox = (CheckBox) finder.findViewById(R.id.list_choose);
        floatingTitleView = finder.findViewById(R.id.floating_replay);
        commentCountText = (TextView) finder.findViewById(R.id.post_count);

        // Listeners are attached only when their view exists, and each one just forwards the
        // clicked view to a parent method; a tap on the text input here calls onCloseClick.
        if (contentInput != null) {
            contentInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PostDetailFragment_.this.onCloseClick(view);
                }
            });
        }

        if (toolbarView != null) {
            toolbarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PostDetailFragment_.this.showToolbar(view);
                }
            });
        }

        if (replyHintView != null) {
            replyHintView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PostDetailFragment_.this.showPhotoPanel(view);
                }
            });
        }

        // Controls that are not kept in fields are looked up into locals and only receive a click
        // handler.
        View recordControl = finder.findViewById(R.id.attachment_record);
        if (recordControl != null) {
            recordControl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PostDetailFragment_.this.onRecordClick(view);
                }
            });
        }

        View mentionControl = finder.findViewById(R.id.attachment_at);
        if (mentionControl != null) {
            mentionControl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PostDetailFragment_.this.onMentionClick(view);
                }
            });
        }

        if (footerView != null) {
            footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PostDetailFragment_.this.showFacePanel(view);
                }
            });
        }

        if (sendButton != null) {
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PostDetailFragment_.this.onSendClick(view);
                }
            });
        }

        View refreshControl = finder.findViewById(R.id.list_refresh);
        if (refreshControl != null) {
            refreshControl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PostDetailFragment_.this.refreshThread(view);
                }
            });
        }

        View supportControl = finder.findViewById(R.id.input_support);
        if (supportControl != null) {
            supportControl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PostDetailFragment_.this.likePost(view);
                }
            });
        }

        if (sortCheckBox != null) {
            sortCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PostDetailFragment_.this.toggleSortOrder(view);
                }
            });
        }

        // Called after every field is bound, since these parent methods can then use the views
        // assigned above.
        initInputListeners();
        setupRecyclerView();
    }

    // Copies the fragment arguments into the matching fields.
    private void hideKeyboardPanel() {
        // Only keys that are present are copied, so a missing key leaves the field at its current
        // value instead of resetting it; with no arguments at all nothing changes.
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("postId")) {
                baseId = args.getLong("postId");
            }
            if (args.containsKey("position")) {
                feedPosition = args.getInt("position");
            }
            if (args.containsKey("barId")) {
                barId = args.getLong("barId");
            }
            if (args.containsKey("toComment")) {
                needsScrollToSupport = args.getBoolean("toComment");
            }
        }
    }

    @Override
    public void onDestroy() {
        // Balances the getHelper in init_, and the reference is dropped so this fragment holds no
        // released helper.
        OpenHelperManager.releaseHelper();
        databaseHelper = null;
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Each key written here is read back under the same name in restoreState; for example
        // inList is stored under isAdmin and isTargetUserMode under up, so renaming a key on one
        // side alone loses that value.
        super.onSaveInstanceState(outState);
        outState.putBoolean("isAdmin", inList);
        outState.putLong("postId", baseId);
        outState.putLong("bookId", bookId);
        // Values passed to putSerializable, including the lists and their elements, must be
        // Serializable for the bundle to be written when state is saved.
        outState.putSerializable("mine", myUser);
        outState.putSerializable("chapterItemList", chapterItems);
        outState.putSerializable("rewardItem", giftSection);
        outState.putLong("targetUid", targetUid2);
        outState.putSerializable("bookItem", catalogNavItem);
        outState.putLong("chapterId", chapterId);
        outState.putLong("barId", barId);
        outState.putLong("todayVipSeatCount", todaySeatCount);
        outState.putSerializable("itemList", items);
        outState.putBoolean("up", isTargetUserMode);
    }

    private void restoreState(Bundle savedInstanceState) {
        // A null bundle means there is no saved state, so the fields keep the argument values set
        // earlier in init_.
        if (savedInstanceState != null) {
            // Bundle getLong and getBoolean return 0 and false for absent keys, so a bundle
            // lacking a key resets that field rather than leaving it alone.
            inList = savedInstanceState.getBoolean("isAdmin");
            baseId = savedInstanceState.getLong("postId");
            bookId = savedInstanceState.getLong("bookId");
            myUser = (UserBase) savedInstanceState.getSerializable("mine");
            // Unchecked raw ArrayList casts: element types are not verified here, so an element of
            // the wrong type only fails where the list is later read.
            chapterItems = (ArrayList) savedInstanceState.getSerializable("chapterItemList");
            giftSection = (RewardItem) savedInstanceState.getSerializable("rewardItem");
            targetUid2 = savedInstanceState.getLong("targetUid");
            catalogNavItem = (CatalogItem) savedInstanceState.getSerializable("bookItem");
            chapterId = savedInstanceState.getLong("chapterId");
            barId = savedInstanceState.getLong("barId");
            todaySeatCount = savedInstanceState.getLong("todayVipSeatCount");
            items = (ArrayList) savedInstanceState.getSerializable("itemList");
            isTargetUserMode = savedInstanceState.getBoolean("up");
        }
    }
}

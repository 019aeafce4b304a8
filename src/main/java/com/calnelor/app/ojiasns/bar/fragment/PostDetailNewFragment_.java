/*
 * Extends PostDetailNewFragment with its lifecycle wiring. onCreate installs this instance's
 * OnViewChangedNotifier while init_ copies the fragment arguments, opens the ORMLite
 * DatabaseHelper, builds DAOs for post drafts, the bookshelf and reading progress, restores saved
 * fields, and only then calls the parent's onCreate. onCreateView falls back to inflating
 * activity_bar_post_detail, and onViewCreated fires the notifier so onViewChanged binds the view
 * fields, attaches click handlers that forward to parent methods, and ends with getAdapter and
 * setupRecyclerView. onSaveInstanceState and restoreState use matching bundle keys, and onDestroy
 * releases the helper obtained in init_.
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
import com.calnelor.app.ojiasns.dao.model.Bookshelf;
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
 * Implements HasViews so the notifier resolves views through the findViewById override, and
 * OnViewChangedListener so onViewChanged is called once the layout exists.
 */
public final class PostDetailNewFragment_
        extends PostDetailNewFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Notifier owned by this instance; init_ registers this fragment on it, and onViewCreated
     * triggers it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Set in onCreateView and nulled in onDestroyView; findViewById reads it, so bindings resolve
     * only while the view tree is alive.
     */
    private View rootView;
    /**
     * Held from the getHelper call in init_ until onDestroy releases it; the two calls must stay
     * paired one to one.
     */
    private DatabaseHelper databaseHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier the current one, so the registration inside init_ targets
        // it; the replaced notifier is kept for the restore below.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        // Runs ahead of super.onCreate so arguments, DAOs and saved state are available to the
        // parent's onCreate.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the earlier notifier so listeners registered elsewhere afterwards are not
        // attached to this fragment.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // With no view tree, as before onCreateView or after onDestroyView, every lookup returns
        // null and onViewChanged skips the matching listener.
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view is used when it returns one; otherwise the default layout is inflated
        // with attachToRoot false, leaving the attach to the fragment manager.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_bar_post_detail, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Cleared before the parent call so no lookup reaches the hierarchy being destroyed.
        rootView = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        // Needs the attached activity as Context, which holds because init_ is only reached from
        // onCreate.
        sortSettings = new BarPreferences(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Sets defaultPostId, floorNumber, scrollAfterChapter and barId from the arguments;
        // restoreState comes later in init_, so a saved postId or barId replaces the argument
        // value.
        hideBottomPanel();
        inputMethodManager = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
        // This helper reference is the one returned to OpenHelperManager in onDestroy.
        databaseHelper = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
        // Each DAO is built in its own try block, so a SQLException from one getDao is logged,
        // leaves that field unassigned, and does not stop the remaining DAOs from being created.
        try {
            draftDao = new PostDraftDao(databaseHelper.getDao(PostDraft.class));
        } catch (SQLException e) {
            Log.e("PostDetailNewFragment_", "Could not create DAO postDraftDao", e);
        }
        try {
            // The RuntimeExceptionDao wrapper rethrows SQLException from each call as an unchecked
            // RuntimeException.
            bookshelfDao = new RuntimeExceptionDao<>(databaseHelper.getDao(Bookshelf.class));
        } catch (SQLException e) {
            Log.e("PostDetailNewFragment_", "Could not create DAO bookshelfDao", e);
        }
        try {
            readProgressDao = new RuntimeExceptionDao<>(databaseHelper.getDao(BookReadProgress.class));
        } catch (SQLException e) {
            Log.e("PostDetailNewFragment_", "Could not create DAO bookDao", e);
        }
        // Done last so saved values override argument values; a null bundle on first creation
        // leaves every field unchanged.
        restoreState(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Parent setup happens first, then the notifier calls onViewChanged, whose lookups depend
        // on rootView already set by onCreateView.
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // Lookups return null for ids missing from the layout, and each cast assumes the id names
        // a view of the declared type.
        sendButton = (Button) finder.findViewById(R.id.input_send_btn);
        mainPanel = (ViewGroup) finder.findViewById(R.id.attachment_content);
        placeholderView = finder.findViewById(R.id.input_face);
        container = (FrameLayout) finder.findViewById(R.id.refresh_layout);
        secondBadge = (BadgeView) finder.findViewById(R.id.attachment_record_badge);
        rootLayout = (ViewGroup) finder.findViewById(R.id.root);
        badgeContainer = finder.findViewById(R.id.attachment_badge);
        contentInput = (EditText) finder.findViewById(R.id.input_text);
        recyclerView = (RecyclerView) finder.findViewById(R.id.recyclerView);
        footerContainer = finder.findViewById(R.id.refresh_layout_empty);
        hintView = finder.findViewById(R.id.input_menu);
        firstBadge = (BadgeView) finder.findViewById(R.id.attachment_photo_badge);
        refreshLayout = (RefreshPtrFrameLayout) finder.findViewById(R.id.refresh_ptr_layout);
        emptyView2 = finder.findViewById(R.id.input_more);
        bottomPanel = finder.findViewById(R.id.attachment_contrainer);
        attachPanel = (ViewGroup) finder.findViewById(R.id.attachment_menu);
        topBar = finder.findViewById(R.id.attachment_photo);
        focusHolder = finder.findViewById(R.id.input_contrainer);
        emptyView = finder.findViewById(R.id.refresh_layout_load);
        commentCountTitle = (TextView) finder.findViewById(R.id.post_count);
        backToTopButton = finder.findViewById(R.id.floating_replay);
        orderCheckBox = (CheckBox) finder.findViewById(R.id.list_choose);

        // Each handler is attached only when its view was found and simply forwards the clicked
        // view to a parent method, here onSendClick.
        if (sendButton != null) {
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PostDetailNewFragment_.this.onSendClick(view);
                }
            });
        }

        // Controls without a field are looked up into locals and only receive a click handler.
        View recordControl = finder.findViewById(R.id.attachment_record);
        if (recordControl != null) {
            recordControl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PostDetailNewFragment_.this.onRecordClick(view);
                }
            });
        }

        if (topBar != null) {
            topBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PostDetailNewFragment_.this.onPhotoClick(view);
                }
            });
        }

        View atControl = finder.findViewById(R.id.attachment_at);
        if (atControl != null) {
            atControl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PostDetailNewFragment_.this.onAtClick(view);
                }
            });
        }

        if (placeholderView != null) {
            placeholderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PostDetailNewFragment_.this.onFaceClick(view);
                }
            });
        }

        // A tap on the text input itself is routed to onCloseClick.
        if (contentInput != null) {
            contentInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PostDetailNewFragment_.this.onCloseClick(view);
                }
            });
        }

        if (emptyView2 != null) {
            emptyView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PostDetailNewFragment_.this.onTextModeClick(view);
                }
            });
        }

        if (orderCheckBox != null) {
            orderCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PostDetailNewFragment_.this.onOrderCheckChanged(view);
                }
            });
        }

        View refreshControl = finder.findViewById(R.id.list_refresh);
        if (refreshControl != null) {
            refreshControl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PostDetailNewFragment_.this.onRefreshClick(view);
                }
            });
        }

        View supportControl = finder.findViewById(R.id.input_support);
        if (supportControl != null) {
            supportControl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PostDetailNewFragment_.this.onLikeClick(view);
                }
            });
        }

        // Both calls come after every field is bound, so the adapter exists before
        // setupRecyclerView runs and both can use the views assigned above.
        getAdapter();
        setupRecyclerView();
    }

    // Copies the fragment arguments into the matching fields.
    private void hideBottomPanel() {
        // Copies only keys that are present, so an absent key keeps the field's current value;
        // with null arguments nothing is set.
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("postId")) {
                defaultPostId = args.getLong("postId");
            }
            if (args.containsKey("position")) {
                floorNumber = args.getInt("position");
            }
            if (args.containsKey("toComment")) {
                scrollAfterChapter = args.getBoolean("toComment");
            }
            if (args.containsKey("barId")) {
                barId = args.getLong("barId");
            }
        }
    }

    @Override
    public void onDestroy() {
        // Balances the getHelper in init_; the field is then cleared so the released helper is no
        // longer referenced here.
        OpenHelperManager.releaseHelper();
        databaseHelper = null;
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys here mirror those in restoreState; for example hasJoined is stored under isAdmin
        // and floorOnly under up, so a key changed on one side alone drops that value on restore.
        super.onSaveInstanceState(outState);
        outState.putLong("postId", defaultPostId);
        outState.putBoolean("isAdmin", hasJoined);
        // Values passed to putSerializable, including list elements, must be Serializable for the
        // state bundle to be written.
        outState.putSerializable("itemList", listItems);
        outState.putLong("bookId", bookId);
        outState.putLong("barId", barId);
        outState.putSerializable("chapterItemList", chapterLines);
        outState.putLong("chapterId", chapterId);
        // videoItem is saved and restored under videoItem.
        outState.putSerializable("videoItem", videoItem);
        outState.putSerializable("rewardItem", giftItem);
        outState.putLong("targetUid", authorUid);
        outState.putBoolean("up", floorOnly);
        outState.putSerializable("mine", currentUser);
        outState.putSerializable("bookItem", chapterControlItem);
    }

    private void restoreState(Bundle savedInstanceState) {
        // A null bundle means nothing was saved, so the argument values set earlier remain.
        if (savedInstanceState != null) {
            // Bundle getLong and getBoolean yield 0 and false for missing keys, so a bundle
            // lacking a key resets that field.
            defaultPostId = savedInstanceState.getLong("postId");
            hasJoined = savedInstanceState.getBoolean("isAdmin");
            // Raw ArrayList casts do not check element types; a wrong element type only fails
            // later, where the list is read.
            listItems = (ArrayList) savedInstanceState.getSerializable("itemList");
            bookId = savedInstanceState.getLong("bookId");
            barId = savedInstanceState.getLong("barId");
            chapterLines = (ArrayList) savedInstanceState.getSerializable("chapterItemList");
            chapterId = savedInstanceState.getLong("chapterId");
            videoItem = (VideoItem) savedInstanceState.getSerializable("videoItem");
            giftItem = (RewardItem) savedInstanceState.getSerializable("rewardItem");
            authorUid = savedInstanceState.getLong("targetUid");
            floorOnly = savedInstanceState.getBoolean("up");
            currentUser = (UserBase) savedInstanceState.getSerializable("mine");
            chapterControlItem = (ChapterControlItem) savedInstanceState.getSerializable("bookItem");
        }
    }
}

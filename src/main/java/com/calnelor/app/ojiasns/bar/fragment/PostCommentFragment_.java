/*
 * Subclass of PostCommentFragment that fills in its fields and views. onCreate reads the
 * arguments, gets the input manager, opens the draft DAO and restores saved state, all before the
 * superclass's onCreate runs. The layout is inflated only if the parent returns no view.
 * onViewCreated then has onViewChanged look up the input, attachment and list views, attach click
 * handlers, and set up the list and input listeners. onSaveInstanceState and restoreState carry
 * the post, ids, flag and comment list across recreation, and onDestroy releases the database
 * helper.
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
import android.widget.EditText;
import android.widget.FrameLayout;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.bar.model.Post;
import com.calnelor.app.ojiasns.common.widget.BadgeView;
import com.calnelor.app.ojiasns.common.widget.RefreshPtrFrameLayout;
import com.calnelor.app.ojiasns.dao.DatabaseHelper;
import com.calnelor.app.ojiasns.dao.PostDraftDao;
import com.calnelor.app.ojiasns.dao.model.PostDraft;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.sql.SQLException;
import java.util.ArrayList;

public final class PostCommentFragment_ extends PostCommentFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Collects listeners registered during onCreate; it is the current notifier only while
     * initFields runs.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();
    private View rootView;

    private DatabaseHelper databaseHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is put back afterwards, so only the registration inside initFields
        // lands on this instance.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        // Runs before super.onCreate, so the arguments, DAO and restored state are already set
        // when the parent's onCreate executes.
        initFields(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Gives null before onCreateView and after onDestroyView, so view lookups then find
        // nothing.
        return rootView == null ? null : rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The parent's view is used if it supplies one; the comment layout is inflated only as a
        // fallback.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_bar_post_comment,
                    container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Cleared before the parent tears down, so findViewById stops returning views from the old
        // hierarchy.
        rootView = null;
        super.onDestroyView();
    }

    private void initFields(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        showRecordPanel();
        // getActivity is needed here, which is why this runs from onCreate, once the fragment is
        // attached.
        inputMethodManager = ((InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE));
        // The helper taken here is released in onDestroy; if getDao throws, draftDao stays unset
        // and the error is only logged.
        this.databaseHelper = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
        try {
            draftDao = new PostDraftDao(databaseHelper.getDao(PostDraft.class));
        } catch (SQLException e) {
            Log.e("PostCommentFragment_", "Could not create DAO postDraftDao", e);
        }
        // Saved state is applied last, so it overrides the post and postId taken from the
        // arguments.
        restoreState(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound only after the parent's onViewCreated, once the hierarchy exists.
        onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any lookup can return null if the layout lacks that id; the listeners below are attached
        // only to views that were found.
        toolbarView = hasViews.findViewById(R.id.input_more);
        atBadge = ((BadgeView) hasViews.findViewById(R.id.attachment_record_badge));
        sendButton = ((Button) hasViews.findViewById(R.id.input_send_btn));
        recyclerView = ((RecyclerView) hasViews.findViewById(R.id.recyclerView));
        attachmentLayer = ((ViewGroup) hasViews.findViewById(R.id.attachment_content));
        countView = hasViews.findViewById(R.id.attachment_badge);
        replyHintView = hasViews.findViewById(R.id.attachment_photo);
        rootLayout = ((ViewGroup) hasViews.findViewById(R.id.root));
        footerContainer = hasViews.findViewById(R.id.refresh_layout_empty);
        mentionView = hasViews.findViewById(R.id.input_menu);
        refreshLayout = ((RefreshPtrFrameLayout) hasViews.findViewById(R.id.refresh_ptr_layout));
        contentInput = ((EditText) hasViews.findViewById(R.id.input_text));
        keyboardPanel = hasViews.findViewById(R.id.attachment_contrainer);
        fallbackFocusView = hasViews.findViewById(R.id.input_contrainer);
        tagBadge = ((BadgeView) hasViews.findViewById(R.id.attachment_photo_badge));
        footerView = hasViews.findViewById(R.id.input_face);
        container = ((FrameLayout) hasViews.findViewById(R.id.refresh_layout));
        emptyView = hasViews.findViewById(R.id.refresh_layout_load);
        toolbarLayer = ((ViewGroup) hasViews.findViewById(R.id.attachment_menu));
        View attachmentRecord = hasViews.findViewById(R.id.attachment_record);
        if (attachmentRecord != null) {
            attachmentRecord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PostCommentFragment_.this.onRecordClick(view);
                }
            });
        }
        if (contentInput != null) {
            contentInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PostCommentFragment_.this.onCloseClick(view);
                }
            });
        }
        if (footerView != null) {
            footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PostCommentFragment_.this.showFacePanel(view);
                }
            });
        }
        if (replyHintView != null) {
            replyHintView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PostCommentFragment_.this.showPhotoPanel(view);
                }
            });
        }
        View attachmentAt = hasViews.findViewById(R.id.attachment_at);
        if (attachmentAt != null) {
            attachmentAt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PostCommentFragment_.this.onMentionClick(view);
                }
            });
        }
        if (toolbarView != null) {
            toolbarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PostCommentFragment_.this.showToolbar(view);
                }
            });
        }
        if (sendButton != null) {
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PostCommentFragment_.this.onSendClick(view);
                }
            });
        }
        // Called after every field above is assigned, since list setup and input listeners use
        // them.
        setupRecyclerView();
        initInputListeners();
    }

    private void showRecordPanel() {
        // postId and post are each read only when present in the arguments.
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("postId")) {
                baseId = args.getLong("postId");
            }
            if (args.containsKey("post")) {
                post = ((Post) args.getSerializable("post"));
            }
        }
    }

    @Override
    public void onDestroy() {
        // Releases the helper taken in initFields before the parent's onDestroy clears the comment
        // list.
        OpenHelperManager.releaseHelper();
        databaseHelper = null;
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The "isAdmin" key holds inList, and restoreState reads it back under the same key.
        outState.putBoolean("isAdmin", inList);
        outState.putLong("postId", baseId);
        outState.putLong("barId", barId);
        outState.putSerializable("post", post);
        // The whole comment list is saved so it survives recreation.
        outState.putSerializable("commentList", comments);
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            inList = savedInstanceState.getBoolean("isAdmin");
            baseId = savedInstanceState.getLong("postId");
            barId = savedInstanceState.getLong("barId");
            post = ((Post) savedInstanceState.getSerializable("post"));
            // A missing key yields null here; loadData and the removal handler then return early
            // and the adapter counts zero comments.
            comments = ((ArrayList) savedInstanceState.getSerializable("commentList"));
        }
    }

}

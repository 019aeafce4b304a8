/*
 * Connects PostAllCommentFragment to its layout, views, drafts database and saved state. onCreate
 * installs a view-change notifier and reads the arguments and any saved bundle. It then opens a
 * database helper for drafts, all before the parent's onCreate runs. onViewCreated fires
 * onViewChanged, which looks up the input, attachment and list views and attaches click handlers.
 * Only after that does it set up the recycler view and input listeners. The helper taken in
 * onCreate is released in onDestroy, and postId, inList and barId round-trip through the instance
 * state bundle.
 */
package com.calnelor.app.ojiasns.bar.fragment;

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

public final class PostAllCommentFragment_ extends PostAllCommentFragment implements HasViews, OnViewChangedListener {

    private View rootView;
    private DatabaseHelper databaseHelper;
    private final OnViewChangedNotifier annotationState = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is swapped in only while initFields runs, so the listener registered there
        // attaches to it; the previous notifier is then put back.
        OnViewChangedNotifier savedState = OnViewChangedNotifier.replaceNotifier(annotationState);
        initFields(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(savedState);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so onViewChanged's null checks
        // skip those handlers.
        return ((rootView == null) ? null : rootView.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated here only when the parent supplies no view.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_bar_post_comment, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Cleared before super, so lookups stop returning views from the destroyed hierarchy.
        rootView = null;
        super.onDestroyView();
    }

    private void initFields(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        showRecordPanel();
        // getActivity is available here because a fragment is attached before onCreate runs.
        inputMethodManager = ((InputMethodManager) getActivity().getSystemService("input_method"));
        // Each getHelper call is paired with the releaseHelper call in onDestroy; OrmLite counts
        // these to decide when to close the database.
        databaseHelper = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
        try {
            draftDao = new PostDraftDao(databaseHelper.getDao(PostDraft.class));
        } catch (SQLException e) {
            // When the DAO cannot be created, the error is only logged and draftDao is left unset.
            Log.e("PostAllCommentFragment_", "Could not create DAO postDraftDao", e);
        }
        // Saved state is read after the arguments, so a restored postId replaces the argument
        // value.
        restoreState(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        annotationState.notifyViewChanged((HasViews) this);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // Any lookup can return null; listeners below are attached only to views that exist.
        tagBadge = (BadgeView) finder.findViewById(R.id.attachment_record_badge);
        attachmentLayer = (ViewGroup) finder.findViewById(R.id.attachment_content);
        footerContainer = finder.findViewById(R.id.refresh_layout_empty);
        replyHintView = finder.findViewById(R.id.attachment_photo);
        mentionView = finder.findViewById(R.id.input_menu);
        sendButton = ((Button) finder.findViewById(R.id.input_send_btn));
        toolbarView = finder.findViewById(R.id.input_more);
        refreshLayout = ((RefreshPtrFrameLayout) finder.findViewById(R.id.refresh_ptr_layout));
        countView = finder.findViewById(R.id.attachment_badge);
        container = ((FrameLayout) finder.findViewById(R.id.refresh_layout));
        recyclerView = ((RecyclerView) finder.findViewById(R.id.recyclerView));
        fallbackFocusView = finder.findViewById(R.id.input_contrainer);
        rootLayout = ((ViewGroup) finder.findViewById(R.id.root));
        keyboardPanel = finder.findViewById(R.id.attachment_contrainer);
        footerView = finder.findViewById(R.id.input_face);
        emptyView = finder.findViewById(R.id.refresh_layout_load);
        toolbarLayer = ((ViewGroup) finder.findViewById(R.id.attachment_menu));
        contentInput = ((EditText) finder.findViewById(R.id.input_text));
        atBadge = ((BadgeView) finder.findViewById(R.id.attachment_photo_badge));
        {
            View view = finder.findViewById(R.id.attachment_record);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PostAllCommentFragment_.this.onRecordClick(view);
                    }
                });
            }
        }
        {
            View view = finder.findViewById(R.id.attachment_at);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PostAllCommentFragment_.this.onMentionClick(view);
                    }
                });
            }
        }
        if (replyHintView != null) {
            replyHintView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PostAllCommentFragment_.this.showPhotoPanel(view);
                }
            });
        }
        if (toolbarView != null) {
            toolbarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PostAllCommentFragment_.this.showToolbar(view);
                }
            });
        }
        if (footerView != null) {
            footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PostAllCommentFragment_.this.showFacePanel(view);
                }
            });
        }
        if (sendButton != null) {
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PostAllCommentFragment_.this.onSendClick(view);
                }
            });
        }
        if (contentInput != null) {
            contentInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PostAllCommentFragment_.this.onCloseClick(view);
                }
            });
        }
        // Called last, after every view field above has been assigned.
        setupRecyclerView();
        initInputListeners();
    }

    /**
     * Reads the postId argument into baseId; a missing bundle or key leaves baseId unchanged.
     */
    private void showRecordPanel() {
        final Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey("postId")) {
                baseId = args_.getLong("postId");
            }
        }
    }

    @Override
    public void onDestroy() {
        // Balances the getHelper call in initFields.
        OpenHelperManager.releaseHelper();
        databaseHelper = null;
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // inList is stored under the key "isAdmin", and restoreState reads the same three keys
        // back.
        outState.putLong("postId", baseId);
        outState.putBoolean("isAdmin", inList);
        outState.putLong("barId", barId);
    }

    private void restoreState(Bundle savedInstanceState) {
        // Without a saved bundle, the argument values and field defaults stand.
        if (savedInstanceState!=null) {
            baseId = savedInstanceState.getLong("postId");
            inList = savedInstanceState.getBoolean("isAdmin");
            barId = savedInstanceState.getLong("barId");
        }
    }
}

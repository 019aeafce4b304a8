/*
 * Subclass of ChatFragment that binds its views from fragment_message_reply with
 * AndroidAnnotations and wires the chat row's click. onCreate registers the fragment with this
 * instance's notifier while that notifier is current. onViewCreated fires it, and onViewChanged
 * assigns the pull layout, avatar, nick, time and chat row, attaches the click listener and calls
 * setupPtr.
 */
package com.calnelor.app.ojiasns.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChatFragment_
    extends ChatFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes registerNotifier's registration land on onViewChangedNotifier_; the
        // earlier notifier is put back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        registerNotifier(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Lookups return null outside the window between onCreateView and onDestroyView.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Falls back to fragment_message_reply when the superclass returns no view, without
            // attaching it to the container.
            contentView_ = inflater.inflate(R.layout.fragment_message_reply, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        contentView_ = null;
        super.onDestroyView();
    }

    private View contentView_;

    private void registerNotifier(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        ptrLayout = ((PtrFrameLayout) hasViews.findViewById(R.id.message_refresh_ptr_layout));
        postTime = ((TextView) hasViews.findViewById(R.id.post_time));
        chatLayout = ((RelativeLayout) hasViews.findViewById(R.id.chat_layout));
        userHead = ((ImageView) hasViews.findViewById(R.id.user_head));
        userNick = ((TextView) hasViews.findViewById(R.id.user_nick));
        // The chat row may be missing from the layout; then no click handler is set, while
        // setupPtr still runs.
        if (chatLayout!= null) {
            chatLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ChatFragment_.this.onChatClick(view);
                }

            }
            );
        }
        // setupPtr dereferences ptrLayout, so it runs only after all fields are assigned.
        setupPtr();
    }

}

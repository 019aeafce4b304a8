/*
 * Subclass of ChatView that fills ChatView's view fields and click handlers through the
 * AndroidAnnotations notifier. The constructor registers this object as a view-changed listener on
 * its own notifier and fetches the input method manager. When inflation finishes, the notifier
 * fires once with findViewById, which runs onViewChanged to bind views and attach click listeners.
 * It calls afterViews last, so that method sees every field this class sets.
 */
package com.calnelor.app.ojiasns.common.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.calnelor.app.ojiasns.R;

public final class ChatView_ extends ChatView implements org.androidannotations.api.view.OnViewChangedListener {

    /**
     * Keeps the injection to the first onFinishInflate only.
     */
    private boolean injected = false;
    private final org.androidannotations.api.view.OnViewChangedNotifier injector = new org.androidannotations.api.view.OnViewChangedNotifier();

    public ChatView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnnotations();
    }

    @Override
    public void onFinishInflate() {
        if (!injected) {
            injected = true;
            // Runs before super.onFinishInflate, so the fields are already set when the parent's
            // version runs.
            injector.notifyViewChanged(this::findViewById);
        }
        super.onFinishInflate();
    }

    private void initAnnotations() {
        // The active notifier is swapped for this view's own only while registering, so the
        // registration lands on this view's injector. Whatever notifier was active before is
        // restored afterward.
        org.androidannotations.api.view.OnViewChangedNotifier previousInjector = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(injector);
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener((org.androidannotations.api.view.OnViewChangedListener) this);
        // "input_method" is the value of Context.INPUT_METHOD_SERVICE.
        inputMethodManager = (InputMethodManager) getContext().getSystemService("input_method");
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousInjector);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        // An id absent from the layout leaves its field null, and that view gets no click listener
        // below.
        inputVoice = hasViews.findViewById(R.id.input_voice);
        inputSwitcher = (ViewSwitcher) hasViews.findViewById(R.id.input_switcher);
        attachmentContainer = (ViewGroup) hasViews.findViewById(R.id.attachment_contrainer);
        inputSendBtn = (Button) hasViews.findViewById(R.id.input_send_btn);
        attachmentContent = (ViewGroup) hasViews.findViewById(R.id.attachment_content);
        inputText = (EditText) hasViews.findViewById(R.id.input_text);
        inputKeyboard = hasViews.findViewById(R.id.input_keyboard);
        contentLayout = (ChatFrameLayout) hasViews.findViewById(R.id.content_layout);
        inputContainer = (ViewGroup) hasViews.findViewById(R.id.input_contrainer);
        inputMore = hasViews.findViewById(R.id.input_more);
        recyclerView = (RecyclerView) hasViews.findViewById(R.id.recyclerView);
        inputVoiceBtn = (TextView) hasViews.findViewById(R.id.input_voice_btn);
        {
            // input_face has no field; it is looked up only to attach its click handler.
            View view = hasViews.findViewById(R.id.input_face);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ChatView_.this.onFaceClick(view);
                    }
                });
            }
        }
        if (inputMore != null) {
            inputMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChatView_.this.onMoreClick(view);
                }
            });
        }
        if (inputKeyboard != null) {
            inputKeyboard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChatView_.this.onKeyboardClick(view);
                }
            });
        }
        if (inputVoice != null) {
            inputVoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChatView_.this.onVoiceClick(view);
                }
            });
        }
        // Called after every field and click listener above is in place.
        afterViews();
    }

}

/*
 * Wires the chat input bar once its views are bound. afterViews sets the touch, click and layout
 * listeners, and the click handlers move the bar between three states: keyboard, the face or more
 * panel, and hold-to-talk. A press on the voice button starts an AudioRecorder. Releasing it stops
 * the recording and hands the file to OnVoiceListener if the clip is long enough. Faces picked
 * through ChatController come back through onFaceSelected and are inserted at the cursor.
 */
package com.calnelor.app.ojiasns.common.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.calnelor.app.ojiasns.bar.fragment.AttachmentFaceFragment;
import com.calnelor.app.ojiasns.common.AudioRecorder;
import com.calnelor.app.ojiasns.common.ChatController;

/**
 * Chat screen body: the message list above an input bar. The bar switches between the text box
 * and a hold-to-talk button, and opens a panel below it for faces or more attachments. Its views
 * are bound by ChatView_.
 */
public class ChatView extends LinearLayout implements AttachmentFaceFragment.OnFaceSelectedListener {
    /** Recordings shorter than this are dropped. */
    static final long MIN_AUDIO_MILLIS = 1000;

    /**
     * These view fields stay null until they are bound, so afterViews and the click handlers must
     * not run before binding.
     */
    View inputVoice;
    ViewSwitcher inputSwitcher;
    ViewGroup attachmentContainer;
    Button inputSendBtn;
    ViewGroup attachmentContent;
    EditText inputText;
    View inputKeyboard;
    ChatFrameLayout contentLayout;
    ViewGroup inputContainer;
    View inputMore;
    RecyclerView recyclerView;
    TextView inputVoiceBtn;
    InputMethodManager inputMethodManager;

    /**
     * Optional. Every use checks for null and, where it can, falls back to handling the panel
     * locally.
     */
    private ChatController chatController;
    private OnVoiceListener voiceListener;
    private OnLayoutChangeListener layoutChangeListener;
    private AudioRecorder recorder;

    public ChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChatController(ChatController chatController) {
        this.chatController = chatController;
    }

    public void setOnVoiceListener(OnVoiceListener listener) {
        this.voiceListener = listener;
    }

    public void setOnLayoutChangeListener(OnLayoutChangeListener listener) {
        this.layoutChangeListener = listener;
    }

    /**
     * Needs every bound view to be non-null, because it dereferences contentLayout, inputText,
     * recyclerView and inputVoiceBtn.
     */
    void afterViews() {
        // A touch on the message list closes the keyboard and the panel.
        contentLayout.setOnInterceptTouchEventListener(new RefreshPtrFrameLayout.InterceptTouchListener() {
            @Override
            public boolean onInterceptTouch(MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideKeyboard();
                    hidePanel();
                }
                // Returning false leaves the touch with the message list, so scrolling still works
                // while the input closes.
                return false;
            }
        });
        inputText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePanel();
            }
        });
        // The list got shorter (keyboard or panel opened): keep the last message in sight.
        recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Reacts only when the list's bottom edge moves up. A list that grows or stays the
                // same does not scroll.
                if (bottom < oldBottom && layoutChangeListener != null) {
                    layoutChangeListener.scrollToBottom(true);
                }
            }
        });
        inputVoiceBtn.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startRecording();
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    stopRecording();
                }
                // Consuming the down event keeps the following up or cancel coming to this
                // listener, so every recording that starts also gets stopped.
                return true;
            }
        });
    }

    /**
     * Shows both the container and its content area, then asks the controller to show the faces.
     * Because this view is passed as the listener, picked faces arrive in onFaceSelected.
     */
    void onFaceClick(View view) {
        if (chatController != null) {
            chatController.prepareWindowForInput();
        }
        hideKeyboard();
        attachmentContainer.setVisibility(VISIBLE);
        attachmentContent.setVisibility(VISIBLE);
        if (chatController != null) {
            chatController.showFaceFragment(this);
        }
    }

    /**
     * Opens the attachment panel without the faces, or closes it when it already shows that.
     */
    void onMoreClick(View view) {
        // The panel opens when it is hidden or when it is showing faces, and closes only when it
        // already shows the more panel. For example, with faces visible, a tap switches to more
        // and keeps the panel open.
        boolean open = attachmentContainer.getVisibility() != VISIBLE || attachmentContent.getVisibility() == VISIBLE;
        hideKeyboard();
        attachmentContent.setVisibility(GONE);
        attachmentContainer.setVisibility(open ? VISIBLE : GONE);
    }

    void onKeyboardClick(View view) {
        // Child 0 is the text box and child 1 the hold-to-talk button, which onVoiceClick selects.
        if (inputSwitcher.getDisplayedChild() != 0) {
            inputSwitcher.setDisplayedChild(0);
        }
        inputText.requestFocus();
        inputMethodManager.showSoftInput(inputText, 0);
        if (chatController != null) {
            chatController.hideViewAndRestoreInput(attachmentContainer);
        } else {
            hidePanel();
        }
    }

    void onVoiceClick(View view) {
        hideKeyboard();
        hidePanel();
        inputSwitcher.setDisplayedChild(1);
    }

    public void hidePanel() {
        if (attachmentContainer != null) {
            attachmentContainer.setVisibility(GONE);
        }
    }

    @Override
    public void onFaceSelected(String faceInfo) {
        if (faceInfo != null) {
            // getSelectionStart is -1 when the box has no cursor, so the face then goes in at the
            // start of the text.
            inputText.getText().insert(Math.max(inputText.getSelectionStart(), 0), faceInfo);
        }
    }

    private void hideKeyboard() {
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
        }
    }

    private void startRecording() {
        // Each press makes a new recorder that writes into the app cache directory.
        recorder = new AudioRecorder(getContext().getCacheDir().getAbsolutePath());
        try {
            recorder.start();
            inputVoiceBtn.setText("松开 发送");
        } catch (Exception e) {
            // When start fails, the recorder is cleared, so the matching release only resets the
            // label.
            recorder = null;
        }
    }

    private void stopRecording() {
        // The label is reset before the null check, so it returns to its idle text even after a
        // failed start.
        inputVoiceBtn.setText("按住 说话");
        if (recorder == null) {
            return;
        }
        long duration = recorder.stop();
        // Short clips are dropped: a 600 ms clip is not sent, while a 1000 ms clip is.
        if (duration >= MIN_AUDIO_MILLIS && voiceListener != null) {
            voiceListener.sendAudio(recorder.getOutputFile().getAbsolutePath(), duration);
        }
        recorder = null;
    }

    public interface OnVoiceListener {
        void sendAudio(String filePath, long time);
    }

    public interface OnLayoutChangeListener {
        void scrollToBottom(boolean animated);
    }
}

/*
 * Abstract base for a post or reply composer shown beneath a timeline list. It keeps a text input,
 * a panel sized to the soft keyboard's measured height, and attachment fragments (faces, photos,
 * voice record) that take the keyboard's place in that panel. Text is kept as a draft in draftDao,
 * keyed by the current target id and target uid, and is reloaded whenever the keyboard opens.
 * EventBus events update the badges, append picked mentions and stop voice animations, and the
 * proximity sensor switches the audio mode while a clip plays. Subclasses must assign the views,
 * inputMethodManager and draftDao before calling initInputListeners, and they supply submitPost.
 */
package com.calnelor.app.ojiasns.bar.base;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.activity.LoginActivity_;
import com.calnelor.app.ojiasns.model.Point2;
import com.calnelor.app.ojiasns.model.SwitchState;
import com.calnelor.app.ojiasns.model.TextValue;
import com.calnelor.app.ojiasns.model.UserBaseList;
import com.calnelor.app.ojiasns.bar.fragment.AtContactsSearchFragment;
import com.calnelor.app.ojiasns.bar.fragment.AttachmentFaceFragment;
import com.calnelor.app.ojiasns.bar.fragment.AttachmentPhotoFragment;
import com.calnelor.app.ojiasns.bar.fragment.AttachmentRecordFragment;
import com.calnelor.app.ojiasns.bar.model.UserBase;
import com.calnelor.app.ojiasns.base.fragment.BaseTimelineFragment;
import com.calnelor.app.ojiasns.common.AudioPlayer;
import com.calnelor.app.ojiasns.common.util.KeyboardVisibilityDetector;
import com.calnelor.app.ojiasns.common.util.PermissionUtil;
import com.calnelor.app.ojiasns.common.widget.BadgeView;
import com.calnelor.app.ojiasns.common.widget.RefreshPtrFrameLayout;
import com.calnelor.app.ojiasns.dao.PostDraftDao;
import com.calnelor.app.ojiasns.dao.model.PostDraft;
import com.calnelor.app.ojiasns.photoselector.model.PhotoModel;
import com.calnelor.app.ojiasns.session.UserPreferences;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brilavia.android.base.util.DensityUtil;
import com.brilavia.android.base.utils.Logger;
import com.brilavia.android.base.utils.ui.DialogHelper;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the proximity sensor listener registered in onResume, and as the face picker callback
 * that AttachmentFaceFragment.newInstance receives in showFacePanel.
 */
public abstract class PostBaseFragment extends BaseTimelineFragment
        implements SensorEventListener, AttachmentFaceFragment.OnFaceSelectedListener {
    protected ViewGroup rootLayout;
    protected View fallbackFocusView;
    protected View toolbarView;
    protected View keyboardPanel;
    protected EditText contentInput;
    protected View mentionView;
    protected InputMethodManager inputMethodManager;
    protected KeyboardVisibilityDetector keyboardHelper;
    protected BadgeView atBadge;
    protected BadgeView tagBadge;
    protected View countView;
    protected Button sendButton;
    protected View replyHintView;
    /**
     * Fallback value copied into targetId whenever targetId is still 0, in onShown, showFacePanel
     * and the mention-list event.
     */
    protected long baseId;
    /**
     * Together with targetUid, selects the draft row that loadDraft, saveDraft and deleteDraft act
     * on.
     */
    protected long targetId;
    protected long targetUid;
    /**
     * setReplyTarget compares this value, targetId and targetUid with the incoming values, and a
     * change in any of them resets the input.
     */
    protected long commentId;
    /**
     * Removed from the text when deciding whether send is enabled, and put back in front of
     * non-empty content on send.
     */
    protected String mentionPrefix;
    /**
     * Restored as the input hint by resetInput.
     */
    protected String defaultHint = "";
    protected ViewGroup toolbarLayer;
    protected ViewGroup attachmentLayer;
    protected View footerView;
    /**
     * Only checkInList writes this field, and it only ever sets it to true.
     */
    protected boolean inList;

    protected PostDraftDao draftDao;

    private AudioManager audioManager;
    private SensorManager sensorManager;
    private Sensor proximitySensor;


    /**
     * Finds the list row view tagged with the event's text and stops its playback animation.
     * Nothing happens if no such view is attached.
     */
    public void onEventMainThread(TextValue event) {
        if (recyclerView != null) {
            TextView statusTextView = (TextView) recyclerView.findViewWithTag(event.text);
            if (statusTextView != null) {
                AudioPlayer.stopAnimation(statusTextView);
            }
        }
    }

    /**
     * x carries the mention count and y the tag count. Example: x=2 and y=-1 with a tag badge at 0
     * gives a count of 2, so send is enabled and the count view is shown even with empty text.
     */
    public void onEventMainThread(Point2 event) {
        if (event.x != -1) {
            atBadge.setBadgeCount(event.x);
        }
        if (event.y != -1) {
            tagBadge.setBadgeCount(event.y);
        }
        // An x or y of -1 leaves that badge unchanged. The send button stays enabled while the
        // badge total or the typed text is nonzero; the count view follows the badge total.
        int count = atBadge.getBadgeCount() + tagBadge.getBadgeCount();
        sendButton.setEnabled(count != 0 || contentInput.length() != 0);
        countView.setVisibility(count == 0 ? View.GONE : View.VISIBLE);

    }

    public void onEventMainThread(SwitchState event) {
        showToolbar(null);
    }


    /**
     * Cached keyboard height in pixels. While it is 0, onShown measures the keyboard; once it is
     * non-zero, measuring is skipped for the rest of this instance.
     */
    private int keyboardHeight = 0;

    /**
     * Installs the keyboard, touch-intercept, text and focus listeners. It needs rootLayout,
     * refreshLayout, sendButton, contentInput and inputMethodManager to be non-null.
     */
    protected void initInputListeners() {
        keyboardHelper = new KeyboardVisibilityDetector(rootLayout);
        keyboardHelper.addListener(new KeyboardVisibilityDetector.KeyboardListener() {
            @Override
            public void onShown(int height) {
                // The detector can report after this fragment is detached, and then getResources
                // would fail.
                if (!isAdded()) return;
                if (targetId == 0) {
                    targetId = baseId;
                }
                // Each keyboard opening reloads the draft for the current target, so switching
                // reply targets swaps in that target's own text. The cursor is then placed at the
                // end.
                PostDraft draft = loadDraft(targetId, targetUid);
                if (draft != null) {
                    contentInput.setText(draft.content);
                } else {
                    contentInput.setText("");
                }
                contentInput.requestFocus();
                contentInput.setSelection(contentInput.getText().length());
                if (keyboardHeight != 0) return;

                if (keyboardPanel == null) {
                    return;
                }

                Rect r = new Rect();
                rootLayout.getWindowVisibleDisplayFrame(r);
                //获取屏幕的高度
                int screenHeight = rootLayout.getRootView().getHeight();
                //计算键盘高度
                int keyBoardHeight = screenHeight - (r.bottom - r.top);
                // Example: a root height of 1920 and a visible frame from 63 to 1100 give 1920 -
                // 1037 = 883, and subtracting a 63px status bar leaves 820.
                int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    //根据资源ID获取响应的尺寸值
                    int statusBarHeight = getResources().getDimensionPixelSize(resourceId);
                    keyBoardHeight -= statusBarHeight;
                }
                Log.d("onGlobalLayout", "keyBoardHeight: " + keyBoardHeight);
                //判断键盘高度发生变化的阈值
                boolean visible = (keyBoardHeight > 100);
                if (visible && keyBoardHeight != keyboardHeight) {
                    // Floors the panel at 240dp. Example: where 240dp is 720px, a measured 600
                    // becomes 720; a measured 820 stays 820.
                    keyboardHeight = Math.max(keyBoardHeight, DensityUtil.dp2px(240f));
                    // Sets the panel to full width and the cached height, using LinearLayout
                    // parameters.
                    LinearLayout.LayoutParams panelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, keyboardHeight);
                    keyboardPanel.setLayoutParams(panelParams);
                }
            }

            @Override
            public void onHidden() {
                if (!isAdded()) return;
                contentInput.clearFocus();
            }
        });

        refreshLayout.setOnInterceptTouchEventListener(new RefreshPtrFrameLayout.InterceptTouchListener() {

            @Override
            public boolean onInterceptTouch(MotionEvent ev) {
                // A touch-down on the refresh layout while the keyboard or the panel is up closes
                // both and returns true, which consumes that touch. Otherwise the touch passes
                // through.
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    if (keyboardHelper.isKeyboardShown() || (keyboardPanel != null && keyboardPanel.getVisibility() == View.VISIBLE)) {
                        if (keyboardPanel != null) {
                            keyboardPanel.setVisibility(View.GONE);
                        }
                        inputMethodManager.hideSoftInputFromWindow(contentInput.getWindowToken(), 0); //隐藏键盘
                        contentInput.clearFocus();
                        return true;
                    }
                }
                return false;
            }
        });


        // Send starts disabled; the watcher below and the Point2 handler are what enable it.
        sendButton.setEnabled(false);
        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String inputText = s.toString();
                // Example: with the prefix "@amy " and the text "@amy ", nothing is left after
                // stripping, so send stays disabled. The badge counts are not considered here.
                if (!TextUtils.isEmpty(mentionPrefix)) {
                    inputText = inputText.replace(mentionPrefix, "");
                }
                sendButton.setEnabled(inputText.length() != 0);
            }
        });
        contentInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus moves focus to fallbackFocusView and saves non-empty text as the
                // draft, or deletes the draft when the text is empty. Gaining focus closes the
                // attachment panel.
                if (!hasFocus) {
                    v.clearFocus();
                    if (fallbackFocusView != null) {
                        fallbackFocusView.requestFocus();
                    }
                    String content = contentInput.getText().toString();
                    if (!TextUtils.isEmpty(content)) {
                        saveDraft(targetId, targetUid, content);
                    } else {
                        deleteDraft(targetId, targetUid);
                    }

                } else {
                    hideKeyboardPanel();
                }

            }
        });
    }

    /**
     * Switching to ADJUST_NOTHING before hiding the IME stops the window from resizing while the
     * panel takes the keyboard's place. hideKeyboardPanel switches back to ADJUST_RESIZE.
     */
    private void showKeyboardPanel(int height) {
        if (keyboardPanel == null) return;
        Activity activity = getActivity();
        if (activity == null) return;
        Window window = activity.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        inputMethodManager.hideSoftInputFromWindow(contentInput.getWindowToken(), 0);
        if (keyboardPanel.getVisibility() != View.VISIBLE) {
            keyboardPanel.setVisibility(View.VISIBLE);
        }
    }

    protected void onCloseClick(View view) {
        hideKeyboardPanel();
    }

    /**
     * Also reached from the SwitchState event with a null view.
     */
    protected void showToolbar(View view) {
        attachmentLayer.setVisibility(View.GONE);
        toolbarLayer.setVisibility(View.VISIBLE);
        showKeyboardPanel(1);
    }

    protected abstract void submitPost(String content, Bundle bundle);

    /**
     * Reuses the fragment tagged "face" if the manager already holds it, otherwise adds a new one
     * into attachment_content. Every other fragment is hidden in the same transaction.
     */
    protected void showFacePanel(View view) {
        if (targetId == 0) {
            targetId = baseId;
        }

        attachmentLayer.setVisibility(View.VISIBLE);
        toolbarLayer.setVisibility(View.GONE);
        showKeyboardPanel(1);
        String tag = "face";
        FragmentManager fm = getFragmentManager();
        // Layer visibility and the panel have already changed by this point, even if no manager is
        // available.
        if (fm == null) return;

        Fragment fragment = fm.findFragmentByTag(tag);
        FragmentTransaction ft = fm.beginTransaction();
        if (fragment == null) {
            fragment = AttachmentFaceFragment.newInstance(this);
            ft.add(R.id.attachment_content, fragment, tag);
        }
        hideOtherFragments(fm, ft, fragment);
        ft.show(fragment);
        ft.commit();
    }

    protected void onSendClick(View view) {
        // Without a stored user id, the login screen opens and nothing is sent.
        if (!new UserPreferences(getContext()).id().exists()) {
            startActivity(new Intent(getActivity(), LoginActivity_.class));
            return;
        }
        Bundle bundle = buildAttachmentBundle();
        String content = contentInput.getText().toString().trim();

        // A bundle whose only key is "src" counts as empty. A photo fragment with no photos still
        // writes "src", so with no text this case shows the empty-content toast.
        if (TextUtils.isEmpty(content) && (bundle.isEmpty() || (bundle.size() == 1 && bundle.containsKey("src")))) {
            //提示内容为空
            DialogHelper.showCenterToast("发贴内容不能为空");
            return;
        }

        // The prefix is added only to non-empty text; an attachment-only post is submitted with
        // empty content.
        if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(mentionPrefix)) {
            content = mentionPrefix + content;
        }

        if (getActivity() == null) return;
        submitPost(content, bundle);
    }

    /**
     * After 100ms, hides the panel and restores ADJUST_RESIZE with STATE_VISIBLE, undoing what
     * showKeyboardPanel set.
     */
    private void hideKeyboardPanel() {
        if (keyboardPanel != null) {
            keyboardPanel.postDelayed(new Runnable() {
                @Override
                public void run() {
                    keyboardPanel.setVisibility(View.GONE);
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

                    }
                }
            }, 100);

        }

    }

    /**
     * getFragmentManager is the manager that also holds this fragment, so this fragment is
     * skipped. Otherwise it would hide itself along with the other attachment fragments.
     */
    private void hideOtherFragments(FragmentManager fm, FragmentTransaction ft, Fragment shownFragment) {
        List<Fragment> fragments = fm.getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null && !fragment.equals(shownFragment) && !fragment.equals(this)) {
                ft.hide(fragment);
            }
        }
    }

    /**
     * Unlike showFacePanel and showToolbar, this does not call showKeyboardPanel. It swaps the
     * layers, reuses or adds the "photo" fragment, and then calls openPickerIfEmpty on it.
     */
    protected void showPhotoPanel(View view) {
        FragmentManager fm = getFragmentManager();
        if (fm == null) return;
        attachmentLayer.setVisibility(View.VISIBLE);
        toolbarLayer.setVisibility(View.GONE);
        String tag = "photo";
        FragmentTransaction ft = fm.beginTransaction();
        AttachmentPhotoFragment fragment = (AttachmentPhotoFragment) fm.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = AttachmentPhotoFragment.newInstance(0);
            ft.add(R.id.attachment_content, fragment, tag);
        }
        hideOtherFragments(fm, ft, fragment);
        ft.show(fragment);
        ft.commit();
        fragment.openPickerIfEmpty();

    }

    /**
     * Request code 102 is matched in onRequestPermissionsResult. When no runtime permission check
     * is needed, the panel opens directly.
     */
    protected void onRecordClick(View view) {
        if (PermissionUtil.needsRuntimePermission()) {
            if (PermissionUtil.lacksPermission(getContext().getApplicationContext(), Manifest.permission.RECORD_AUDIO)) {
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 102);
            } else {
                showRecordPanel();
            }
        }else{
            showRecordPanel();
        }
    }
    private void showRecordPanel(){
        FragmentManager fm = getFragmentManager();
        if (fm == null) return;
        attachmentLayer.setVisibility(View.VISIBLE);
        toolbarLayer.setVisibility(View.GONE);
        String tag = "record";
        Fragment targetFragement = fm.findFragmentByTag(tag);
        FragmentTransaction ft = fm.beginTransaction();
        if (targetFragement == null) {
            targetFragement = AttachmentRecordFragment.newInstance();
            ft.add(R.id.attachment_content, targetFragement, tag);
        }
        hideOtherFragments(fm, ft, targetFragement);
        ft.show(targetFragement);
        ft.commit();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 102) {
            // An empty grant array, which can happen when the request is cancelled, is treated as
            // a denial and shows the toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showRecordPanel();
            } else {
                DialogHelper.showToast(getResources().getString(R.string.record_voice_permission_denied));
            }
        }
    }

    /**
     * When exactly one character is inserted and the text now ends in '@', that last character is
     * removed and contact search opens. Example: typing "@" after "hi" leaves "hi". The check
     * reads the end of the whole text, not the position where the character was inserted.
     */
    protected void addMentionWatcher() {
        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count == 1 && s.charAt(s.length() - 1) == '@') {
                    contentInput.setText(s.subSequence(0, s.length() - 1));
                    onMentionClick(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public void onEventMainThread(UserBaseList userBaseList) {
        if (userBaseList.users != null && !userBaseList.users.isEmpty()) {
            String inputText = contentInput.getText().toString();
            for (UserBase base : userBaseList.users) {
                inputText += String.format("@%s ", base.nick);
            }
            if (targetId == 0) {
                targetId = baseId;
            }
            saveDraft(targetId, targetUid, inputText);
            contentInput.setText(inputText);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    contentInput.requestFocus();
                    contentInput.setSelection(contentInput.getText().length());
                    inputMethodManager.showSoftInput(contentInput, InputMethodManager.SHOW_FORCED);

                }
            }, 500);
        }
    }

    protected void onMentionClick(View view) {
        // Without a stored user id, the login screen opens instead of contact search.
        if (!new UserPreferences(getContext()).id().exists()) {
            startActivity(new Intent(getActivity(), LoginActivity_.class));
            return;
        }
        AtContactsSearchFragment.start(getActivity(), null);
    }

    /**
     * The EventBus registration here is undone in onDestroy. The sensor is only looked up here; it
     * is registered in onResume.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        EventBus.getDefault().register(this);

        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);

        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);


    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        // Releases the player and clears the image loader's memory cache as the fragment is
        // destroyed.
        AudioPlayer.release();
        ImageLoader.getInstance().clearMemoryCache();
        if (keyboardHelper != null) {
            keyboardHelper = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (sensorManager != null) {
            // The listener is registered only between onResume and onPause, so sensor events
            // arrive only while the fragment is resumed.
            sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public void onPause() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        // Any playing clip is released when the fragment leaves the foreground.
        AudioPlayer.release();
        super.onPause();
    }


    @Override
    protected void initView() {

    }

    /**
     * The stored ids are compared as ",id," substrings. Example: ",12,34," matches bar 34 but not
     * bar 3. A stored value without the outer commas would miss the first and last ids.
     */
    protected void checkInList(long barId) {
        if (getActivity() == null) return;
        UserPreferences up = new UserPreferences(getActivity());
        if (up == null) return;
        String manageBarIds = up.manageBarIds().getOr("");
        if (manageBarIds.contains(String.format(",%d,", barId))) {
            inList = true;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Readings are ignored unless a clip is playing.
        if (!AudioPlayer.isPlaying()) return;
        float[] its = event.values;
        Logger.debug("onSensorChanged " + its[0]);
        // A reading equal to the sensor's maximum range selects MODE_NORMAL; any other reading
        // switches playback to MODE_IN_CALL.
        if (its[0] == proximitySensor.getMaximumRange()) {
            AudioPlayer.setAudioMode(AudioManager.MODE_NORMAL, audioManager);
        } else {
            AudioPlayer.setAudioMode(AudioManager.MODE_IN_CALL, audioManager);
        }


    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Appends the face name at the end of the text, not at the cursor, then saves the non-empty
     * text under the current target.
     */
    @Override
    public void onFaceSelected(String name) {
        contentInput.getText().append(name);

        String content = contentInput.getText().toString();
        if (!TextUtils.isEmpty(content)) {
            saveDraft(targetId, targetUid, content);
        }
    }

    /**
     * These three methods are the only access to draftDao in this class, and each of them keys the
     * draft by target id and target uid.
     */
    protected PostDraft loadDraft(long targetId, long targetUid) {
        return draftDao.getPostDraft(targetId, targetUid);
    }

    protected void saveDraft(long targetId, long targetUid, String content) {
        draftDao.savePostDraft(targetId, targetUid, content);
    }

    protected void deleteDraft(long targetId, long targetUid) {
        draftDao.delPostDraft(targetId, targetUid);
    }

    /**
     * A subclass hook can stop this method before anything changes. Otherwise it switches the
     * reply target, with the prefix taking precedence over mentionText as the hint, and forces the
     * keyboard open after 100ms.
     */
    protected void setReplyTarget(long targetId, UserBase user, long commentId, String mentionText, String mentionPrefix) {
        boolean isUserBarfollow = setupToolbarScrollToTop();
        if (isUserBarfollow) return;

        long uid = 0;
        if (user != null) {
            uid = user.uid;
        }
        // Example: moving from target 5 with uid 0 to target 5 with uid 9 resets the input.
        // resetInput(false) keeps the previous target's draft.
        if (this.targetId != targetId || this.targetUid != uid || this.commentId != commentId) {
            resetInput(false);
        }

        this.mentionPrefix = mentionPrefix;
        String hint = mentionText;
        if (!TextUtils.isEmpty(this.mentionPrefix)) {
            hint = this.mentionPrefix;
        }
        this.commentId = commentId;
        this.targetId = targetId;
        this.targetUid = uid;
        if (replyHintView != null) {
            // A non-zero commentId means a reply to a comment, so the reply hint is hidden; a
            // target-level reply shows it.
            if (this.commentId != 0) {
                replyHintView.setVisibility(View.GONE);
            } else {
                this.replyHintView.setVisibility(View.VISIBLE);
            }
        }
        // The mention view is hidden only for a top-level reply to a specific user.
        if (mentionView != null && user != null && commentId == 0) {
            mentionView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(hint))
            contentInput.setHint(hint);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                contentInput.requestFocus();
                inputMethodManager.showSoftInput(contentInput, InputMethodManager.SHOW_FORCED);

            }
        }, 100);

    }

    /**
     * Hook for subclasses; returning true makes setReplyTarget return before it changes anything.
     */
    protected boolean setupToolbarScrollToTop() {
        return false;
    }

    protected void clearInput() {
        resetInput(true);
    }

    /**
     * The draft is deleted before the ids are zeroed, so it is the previous target's draft that
     * goes. Everything after that returns the composer to its default target.
     */
    protected void resetInput(boolean clearDraft) {
        if (clearDraft)
            deleteDraft(targetId, targetUid);
        hideKeyboardPanel();
        if (countView != null) {
            countView.setVisibility(View.GONE);
        }
        this.commentId = 0;
        this.targetId = 0;
        this.targetUid = 0;
        this.mentionPrefix = "";
        contentInput.setText("");
        contentInput.setHint(defaultHint);
        if (replyHintView != null) {
            this.replyHintView.setVisibility(View.VISIBLE);
        }
        if (mentionView != null) {
            mentionView.setVisibility(View.VISIBLE);
        }
        // Removing the photo and record fragments drops their attachments, because
        // buildAttachmentBundle reads them from the manager. The face fragment is left in place.
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            FragmentTransaction ft = fm.beginTransaction();
            Fragment targetFragment = fm.findFragmentByTag("photo");
            if (targetFragment != null) {
                ft.remove(targetFragment);
            }
            targetFragment = fm.findFragmentByTag("record");
            if (targetFragment != null) {
                ft.remove(targetFragment);
            }
            ft.commit();

        }
        if (atBadge != null) {
            atBadge.setBadgeCount(0);
        }
        if (tagBadge != null) {
            tagBadge.setBadgeCount(0);
        }


    }

    private Bundle buildAttachmentBundle() {
        Bundle bundle = new Bundle();
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            List<Fragment> fragments = fm.getFragments();
            if (fragments != null && !fragments.isEmpty()) {
                for (Fragment fragment : fragments) {
                    if (fragment instanceof AttachmentPhotoFragment) {
                        ArrayList<PhotoModel> photos = ((AttachmentPhotoFragment) fragment).getPhotos();
                        for (int i = 0; i < photos.size(); i++) {
                            PhotoModel photoModel = photos.get(i);
                            bundle.putSerializable(String.format("img%02d", i + 1), new File(photoModel.originalPath.replaceAll("file://","")));
                        }
                        bundle.putBoolean("src", ((AttachmentPhotoFragment) fragment).isFromSource());
                    } else if (fragment instanceof AttachmentRecordFragment) {
                        File file = ((AttachmentRecordFragment) fragment).getRecordFile();
                        if (file != null && ((AttachmentRecordFragment) fragment).duration > 1000) {
                            bundle.putSerializable("audio", file);
                            bundle.putString("audioTime", String.valueOf(((AttachmentRecordFragment) fragment).duration));
                        }
                    }
                }
            }
        }
        return bundle;
    }

}

/*
 * Drives the reply/post input bar under a timeline: a text box, a send button and a bottom panel
 * that swaps with the soft keyboard to host face, photo and record attachment fragments. The setup
 * in getAdapter() wires keyboard, touch, text and focus listeners, so the views it touches must be
 * assigned before it runs. Text is kept per (threadId, replyId) as a draft through draftDao: it is
 * restored when the keyboard opens and saved or deleted when focus leaves. startReply() and
 * resetInput() switch the reply target. onSendClick() gathers text and attachments and hands them
 * to the subclass's sendContent(). EventBus events and the proximity sensor are bound to the
 * fragment lifecycle.
 */
package com.calnelor.app.ojiasns.bar.base;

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
import com.calnelor.app.ojiasns.base.fragment.BaseTimelineFragmentNoFooter;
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

public abstract class PostBaseFragmentNoFooter extends BaseTimelineFragmentNoFooter implements SensorEventListener, AttachmentFaceFragment.OnFaceSelectedListener{

    protected KeyboardVisibilityDetector keyboardHelper;

    protected String defaultHint = "";
    protected String mentionPrefix;

    protected long replyId;

    protected long parentId; 

    protected long threadId;

    protected long defaultPostId;

    protected boolean hasJoined;

    //输入文字区域
    protected EditText contentInput;
    //发送消息按钮
    protected Button sendButton;
    protected ViewGroup mainPanel;
    protected ViewGroup attachPanel;
    protected View topBar;

    protected BadgeView firstBadge;
    protected BadgeView secondBadge;
    protected View badgeContainer;

    protected PostDraftDao draftDao;

    protected InputMethodManager inputMethodManager;

    protected ViewGroup rootLayout;
    protected View focusHolder;
    protected View bottomPanel;
    protected View hintView;

    protected View emptyView2;
    protected View placeholderView;

    private AudioManager audioManager;
    private SensorManager sensorManager;
    private Sensor proximitySensor;

    @Override
    protected void initView() {

    }

    protected void checkFollowed(long id) {
        if (getActivity() != null) {
            UserPreferences prefs = new UserPreferences(getActivity());
            // Matching ",id," with both commas keeps an id such as 4 from matching inside ",42,",
            // so the stored list needs a comma at each end.
            if (prefs != null && prefs.manageBarIds().getOr("").contains(String.format(",%d,", id))) {
                hasJoined = true;
            }
        }
    }

    public void onEventMainThread(TextValue event) {
        if (recyclerView != null) {
            // The view tagged with the event text is stopped through AudioPlayer.stopAnimation;
            // nothing happens if no row with that tag is on screen.
            TextView textView = (TextView) recyclerView.findViewWithTag(event.text);
            if (textView != null) {
                AudioPlayer.stopAnimation(textView);
            }
        }
    }

    //更新红点未读数
    public void onEventMainThread(Point2 data) {
        // A value of -1 leaves that badge as it is; for example Point2(2, -1) sets the first badge
        // to 2 and keeps the second, and the total becomes 2 plus the second count.
        if (data.x != -1) {
            firstBadge.setBadgeCount(data.x);
        }
        if (data.y != -1) {
            secondBadge.setBadgeCount(data.y);
        }

        int total = firstBadge.getBadgeCount() + secondBadge.getBadgeCount();
        // Send is enabled when any attachment is counted or any text is present, so an
        // attachment-only post can be sent.
        sendButton.setEnabled(total != 0 || contentInput.length() != 0);
        badgeContainer.setVisibility(total == 0 ? View.GONE : View.VISIBLE);
    }

    public void onEventMainThread(SwitchState event) {
        onTextModeClick(null);
    }

    /**
     * Returns true when the call was used to close the open bottom panel, and false when nothing
     * was done.
     */
    protected boolean setupToolbarScrollToTop() {
        if (null != bottomPanel && bottomPanel.getVisibility() == View.VISIBLE) {
            hideBottomPanel();
            return true;
        }
        return false;
    }

    protected void getAdapter() {
        // Shadowing matters below: onShown's parameter is also named keyboardHeight, so the field
        // has to be reached as PostBaseFragmentNoFooter.this.keyboardHeight.
        keyboardHelper = new KeyboardVisibilityDetector(rootLayout);
        keyboardHelper.addListener(new KeyboardVisibilityDetector.KeyboardListener() {

            @Override
            public void onShown(int keyboardHeight) {
                if (!isAdded()) {
                    return;
                }

                // With no reply target set, drafts fall back to defaultPostId as the thread key,
                // the same fallback used by onFaceClick and the mention handler.
                if (threadId == 0) {
                    threadId = defaultPostId;
                }
                // Each time the keyboard opens, the text is replaced by the stored draft for the
                // current target, or cleared if there is none, and the cursor goes to the end.
                PostDraft draft = getDraft(threadId, replyId);
                if (null != draft) {
                    contentInput.setText(draft.content);
                } else {
                    contentInput.setText("");
                }
                contentInput.requestFocus();
                contentInput.setSelection(contentInput.getText().length());
                // The keyboard height is measured only once, while the field is still 0. Example:
                // root view 1920 px, visible frame 1100 px tall, status bar 60 px gives 760; that
                // is above the 100 px threshold, so the field becomes max(760, 240dp in px). The
                // bottom panel is then given that height so it fills the keyboard's space.
                if (PostBaseFragmentNoFooter.this.keyboardHeight == 0 && bottomPanel != null) {
                    Rect r = new Rect();
                    rootLayout.getWindowVisibleDisplayFrame(r);
                    int heightDiff = rootLayout.getRootView().getHeight() - (r.bottom - r.top);
                    // 扣除状态栏高度
                    int statusBarId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                    if (statusBarId > 0) {
                        heightDiff -= getResources().getDimensionPixelSize(statusBarId);
                    }
                    Log.d("onGlobalLayout", "keyBoardHeight: " + heightDiff);
                    if (heightDiff > 100) { // 如果高度差超过100, 说明输入法弹出了
                        if (heightDiff != PostBaseFragmentNoFooter.this.keyboardHeight) {
                            PostBaseFragmentNoFooter.this.keyboardHeight = Math.max(heightDiff, DensityUtil.dpToPx(240));
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PostBaseFragmentNoFooter.this.keyboardHeight);
                            bottomPanel.setLayoutParams(layoutParams);
                        }
                    }
                }

            }

            @Override
            public void onHidden() {
                if (!isAdded()) {
                    return;
                }
                contentInput.clearFocus();
            }
        });


        // A touch-down on the list while the keyboard or bottom panel is showing closes both and
        // returns true, so that touch is consumed instead of scrolling or refreshing the list.
        refreshLayout.setOnInterceptTouchEventListener(new RefreshPtrFrameLayout.InterceptTouchListener() {
            @Override
            public boolean onInterceptTouch(MotionEvent ev) {
                if (ev.getAction() == MotionEvent.ACTION_DOWN && 
                        (keyboardHelper.isKeyboardShown() || (bottomPanel != null && bottomPanel.getVisibility() == View.VISIBLE))) {
                    if (null != bottomPanel) {
                        bottomPanel.setVisibility(View.GONE);
                    }
                    inputMethodManager.hideSoftInputFromWindow(contentInput.getWindowToken(), 0);
                    contentInput.clearFocus();
                    return true;
                }
                return false;
            }
        });

        // Send stays disabled until the text watcher below sees text.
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
                String editString = s.toString();
                // The mention prefix is removed before counting, so a reply that holds only its
                // prefix cannot be sent. Example: prefix "@Ann " and text "@Ann " leave length 0
                // and the button is disabled.
                if (!TextUtils.isEmpty(mentionPrefix)) {
                    editString = editString.replace(mentionPrefix, "");
                }

                int len = editString.length();
                sendButton.setEnabled(len != 0);
            }
        });

        contentInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus stores the current text as the draft for (threadId, replyId), or
                // deletes that draft when the box is empty. Gaining focus closes the bottom panel
                // so the keyboard can take its place.
                if (!hasFocus) {
                    v.clearFocus();
                    if (focusHolder != null) {
                        focusHolder.requestFocus();
                    }

                    String editString = contentInput.getText().toString();
                    if (!TextUtils.isEmpty(editString)) {
                        saveDraft(threadId, replyId, editString);
                    } else {
                        deleteDraft(threadId, replyId);
                    }
                } else {
                    hideBottomPanel();
                }
            }
        });


    }

    protected void onCloseClick(View view) {
        hideBottomPanel();
    }

    /**
     * Also reached from the SwitchState event with a null view; it shows attachPanel in place of
     * mainPanel inside the bottom panel.
     */
    protected void onTextModeClick(View view) {
        mainPanel.setVisibility(View.GONE);
        attachPanel.setVisibility(View.VISIBLE);
        showBottomPanel(1);
    }

    protected void onFaceClick(View view) {
        if (threadId == 0) {
            threadId = defaultPostId;
        }
        mainPanel.setVisibility(View.VISIBLE);
        attachPanel.setVisibility(View.GONE);
        showBottomPanel(1);

        // The "face" fragment is created on first use and reused by its tag afterwards; every
        // other fragment in the manager except this one is hidden in the same transaction.
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            Fragment attachFragment = fm.findFragmentByTag("face");
            FragmentTransaction ft = fm.beginTransaction();
            if (attachFragment == null) {
                attachFragment = AttachmentFaceFragment.newInstance(this);
                ft.add(R.id.attachment_content, attachFragment, "face");
            }
            hideOtherFragments(fm, ft, attachFragment);
            ft.show(attachFragment);
            ft.commit();
        }
    }

    protected void onSendClick(View view) {
        if (new UserPreferences(getContext()).id().exists()) {
            Bundle attachments = buildAttachmentBundle();

            String content = contentInput.getText().toString().trim();
            // The "src" key is written whenever a photo fragment exists, even with no photos, so a
            // bundle holding only that flag counts as empty. Blank text with such a bundle is
            // rejected with a toast.
            if (TextUtils.isEmpty(content) && (attachments.isEmpty() || (attachments.size() == 1 && attachments.containsKey("src")))) {
                DialogHelper.showCenterToast("发贴内容不能为空");
                return;
            }

            // The prefix is added only to non-empty text, so a post made only of attachments
            // carries no mention.
            if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(mentionPrefix)) {
                content = mentionPrefix + content;
            }

            if (getActivity() != null) {
                sendContent(content, attachments);
            }


        } else {
            // Users without a stored id are sent to the login screen instead of posting.
            startActivity(new Intent(getActivity(), LoginActivity_.class));
        }
    }


    protected abstract void sendContent(String content, Bundle attachments);

    private Bundle buildAttachmentBundle() {
        Bundle attachments = new Bundle();
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            final List<Fragment> subFragments = fm.getFragments();
            if (subFragments != null && !subFragments.isEmpty()) {
                for (Fragment f : subFragments) {
                    if (f instanceof AttachmentPhotoFragment) {
                        ArrayList<PhotoModel> photos = ((AttachmentPhotoFragment) f).getPhotos();
                        for (int i = 0; i < photos.size(); i++) {
                            PhotoModel p = photos.get(i);
                            attachments.putSerializable(String.format("img%02d", i + 1), new File(p.originalPath.replaceAll("file://", "")));
                        }
                        attachments.putBoolean("src", ((AttachmentPhotoFragment) f).isFromSource());
                    } else if (f instanceof AttachmentRecordFragment) {
                        File audioFile = ((AttachmentRecordFragment) f).getRecordFile();
                        if (audioFile != null) {
                            long duration = ((AttachmentRecordFragment) f).duration;
                            if (duration > 1000) {
                                attachments.putSerializable("audio", audioFile);
                                attachments.putString("audioTime", String.valueOf(duration));
                            }
                        }
                    }
                }
            }
        }
        return attachments;
    }

    protected void onPhotoClick(View view) {
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            mainPanel.setVisibility(View.VISIBLE);
            attachPanel.setVisibility(View.GONE);
            FragmentTransaction ft = fm.beginTransaction();
            // The photo fragment is reused by tag. openPickerIfEmpty() is called after the
            // transaction is committed, on either the new or the reused fragment.
            AttachmentPhotoFragment attachFragment = (AttachmentPhotoFragment) fm.findFragmentByTag("photo");
            if (attachFragment == null) {
                attachFragment = AttachmentPhotoFragment.newInstance(0);
                ft.add(R.id.attachment_content, attachFragment, "photo");
            }
            hideOtherFragments(fm, ft, attachFragment);
            ft.show(attachFragment);
            ft.commit();
            attachFragment.openPickerIfEmpty();
        }
    }

    protected void onRecordClick(View view) {
        // On systems that need runtime permissions, a missing RECORD_AUDIO permission is requested
        // with code 102. The record panel then opens from onRequestPermissionsResult.
        if (PermissionUtil.needsRuntimePermission()) {
            Context context = getContext().getApplicationContext();
            if (PermissionUtil.lacksPermission(context, "android.permission.RECORD_AUDIO")) {
                // 102: 录音权限请求码
                requestPermissions(new String[]{"android.permission.RECORD_AUDIO"}, 102);
            } else {
                showRecordFragment();
            }
        } else {
            showRecordFragment();
        }
    }

    private void showRecordFragment() {
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            mainPanel.setVisibility(View.VISIBLE);
            attachPanel.setVisibility(View.GONE);
            Fragment attachFragment = fm.findFragmentByTag("record");
            FragmentTransaction ft = fm.beginTransaction();
            if (attachFragment == null) {
                attachFragment = AttachmentRecordFragment.newInstance();
                ft.add(R.id.attachment_content, attachFragment, "record");
            }
            hideOtherFragments(fm, ft, attachFragment);
            ft.show(attachFragment);
            ft.commit();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 102:
                // An empty result array, as well as a denial, shows the permission-denied toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showRecordFragment();
                } else {
                    DialogHelper.showToast(getResources().getString(R.string.record_voice_permission_denied));
                }
                break;
        }
    }

    protected void addMentionWatcher() {
        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This fires when one character was just added and the text now ends with '@'. The
                // '@' is removed and the contact search opens instead. The setText call runs this
                // watcher again with count equal to the whole new length, so it repeats only if
                // the remaining text is a single '@'.
                if (count == 1 && s.charAt(s.length() - 1) == '@') {// 输入时的增量
                    contentInput.setText(s.subSequence(0, s.length() - 1));
                    onAtClick(null);
                }
            }


            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public void onEventMainThread(UserBaseList event) {
        if (event.users != null && !event.users.isEmpty()) {
            String text = contentInput.getText().toString();
            // Each chosen user is appended as "@nick "; for example "hi" with users A and B
            // becomes "hi@A @B ". The draft is saved before setText so the stored text matches.
            for (UserBase user : event.users) {
                text += String.format("@%s ", user.nick);
            }
            if (threadId == 0) {
                threadId = defaultPostId;
            }
            saveDraft(threadId, replyId, text);
            contentInput.setText(text);

            // Focus, cursor and keyboard are restored after 500 ms, once the returning screen has
            // settled.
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

    protected void onAtClick(View view) {
        if (new UserPreferences(getContext()).id().exists()) {
            AtContactsSearchFragment.start(getActivity(), null);
        } else {
            startActivity(new Intent(getActivity(), LoginActivity_.class));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registered here and unregistered in onDestroy(), so events reach the fragment only while it is
        // attached.
        EventBus.getDefault().register(this);

        // audioManager is used by onSensorChanged to switch the player's audio mode.
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);

        // The proximity sensor is registered in onResume() and unregistered in onPause() and onDestroy(), so it only
        // listens between those calls.
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);

        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        // Playback is released and the image loader's memory cache is cleared when the fragment is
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
            sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public void onPause() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        // Playback stops whenever the fragment is paused, which is also when the proximity
        // listener stops.
        AudioPlayer.release();
        super.onPause();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Readings are acted on only while audio is playing. A reading equal to the sensor's
        // maximum range sets audio mode 0, and any other reading sets mode 2.
        if (AudioPlayer.isPlaying()) {
            float sensorValue = event.values[0];
            Logger.debug("onSensorChanged " + sensorValue);
            if (sensorValue == proximitySensor.getMaximumRange()) {
                AudioPlayer.setAudioMode(0, audioManager);
            } else {
                AudioPlayer.setAudioMode(2, audioManager);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onFaceSelected(String face) {
        // The face text is appended at the end, not at the cursor, and the draft is saved under
        // the current target right away.
        contentInput.getText().append(face);

        String editString = contentInput.getText().toString();
        if (!TextUtils.isEmpty(editString)) {
            saveDraft(threadId, replyId, editString);
        }
    }

    /**
     * Drafts are keyed by the (threadId, replyId) pair, so each thread and reply target keeps its
     * own text.
     */
    protected PostDraft getDraft(long threadId, long replyId) {
        return draftDao.getPostDraft(threadId, replyId);
    }

    protected void saveDraft(long threadId, long replyId, String content) {
        draftDao.savePostDraft(threadId, replyId, content);
    }

    protected void deleteDraft(long threadId, long replyId) {
        draftDao.delPostDraft(threadId, replyId);
    }

    protected void startReply(long threadId, UserBase user, long parentId, String hint, String mentionPrefix) {
        // When canReply() returns true, the call returns with no change; the base version returns
        // false, so it goes on.
        if (canReply()) {
            return;
        }

        long replyId = user != null ? user.id : 0;
        // A change of thread, replied user or parent clears the input with resetInput(false). This
        // keeps the old target's stored draft, so it comes back when that target is chosen again.
        if (this.threadId != threadId || this.replyId != replyId || this.parentId != parentId) {
            resetInput(false);
        }
        this.mentionPrefix = mentionPrefix;
        // A non-empty mention prefix replaces the given hint.
        if (!TextUtils.isEmpty(this.mentionPrefix)) {
            hint = this.mentionPrefix;
        }
        this.parentId = parentId;
        this.threadId = threadId;
        this.replyId = replyId;
        if (topBar != null) {
            // The top bar is hidden for replies under a parent post and shown for top-level input.
            if (this.parentId != 0) {
                topBar.setVisibility(View.GONE);
            } else {
                topBar.setVisibility(View.VISIBLE);
            }
        }

        if (hintView != null && user != null && parentId == 0) {
            hintView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(hint)) {
            contentInput.setHint(hint);
        }

        // Focus and keyboard are requested 100 ms later, after the hint and visibility changes are
        // in place.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                contentInput.requestFocus();
                inputMethodManager.showSoftInput(contentInput, InputMethodManager.SHOW_FORCED);
            }
        }, 100);
    }

    /**
     * Returns false here; subclasses can override it to make startReply return early.
     */
    protected boolean canReply() {
        return false;
    }

    protected void resetInputAndDraft() {
        resetInput(true);
    }

    protected void resetInput(boolean isDeleteDraft) {
        // The draft has to be deleted before the ids are set to 0 below, because it is looked up
        // by the current threadId and replyId.
        if (isDeleteDraft) {
            deleteDraft(threadId, replyId);
        }
        hideBottomPanel();
        if (badgeContainer != null) {
            badgeContainer.setVisibility(View.GONE);
        }

        replyId = 0;
        parentId = 0;
        threadId = 0;
        mentionPrefix = "";
        contentInput.setText("");
        contentInput.setHint(defaultHint);

        if (topBar != null) {
            topBar.setVisibility(View.VISIBLE);
        }

        if (hintView != null) {
            hintView.setVisibility(View.VISIBLE);
        }

        // The photo and record fragments are removed, so their attachments are gone from the next
        // send. The face fragment is kept because it holds no attachment.
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            FragmentTransaction ft = fm.beginTransaction();
            Fragment attachFragment = fm.findFragmentByTag("photo");
            if (attachFragment != null) {
                ft.remove(attachFragment);
            }
            attachFragment = fm.findFragmentByTag("record");
            if (attachFragment != null) {
                ft.remove(attachFragment);
            }
            ft.commit();
        }

        if (firstBadge != null) {
            firstBadge.setBadgeCount(0);
        }
        if (secondBadge != null) {
            secondBadge.setBadgeCount(0);
        }
    }

    /**
     * Stays 0 until the first keyboard measurement in onShown and keeps that value afterwards.
     */
    private int keyboardHeight = 0;

    /**
     * After 100 ms the panel is hidden and the window goes back to ADJUST_RESIZE with the keyboard
     * visible, undoing the ADJUST_NOTHING set by showBottomPanel.
     */
    private void hideBottomPanel() {
        if (null != bottomPanel) {
            bottomPanel.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bottomPanel.setVisibility(View.GONE);
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    }
                }
            }, 100);
        }
    }

    private void hideOtherFragments(FragmentManager fm, FragmentTransaction ft, Fragment attachFragment) {
        final List<Fragment> subFragments = fm.getFragments();
        for (Fragment f : subFragments) {
            // This fragment shares the manager with the attachment fragments, so it is excluded
            // here to avoid being hidden along with them.
            if (f != null && !f.equals(attachFragment) && !f.equals(this)) {
                ft.hide(f);
            }
        }
    }

    private void showBottomPanel(int type) {
        if (null != bottomPanel) {
            Activity activity = getActivity();
            if (activity != null) {
                // ADJUST_NOTHING is set before the keyboard is hidden so the window does not
                // resize as the keyboard goes away. The bottom panel, sized to the keyboard
                // height, takes its place.
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                inputMethodManager.hideSoftInputFromWindow(contentInput.getWindowToken(), 0);
                if (bottomPanel.getVisibility() != View.VISIBLE) {
                    bottomPanel.setVisibility(View.VISIBLE);
                }
            }
        }

    }
}

/*
 * Lets the user compose a new thread with a title, body text and attachments, then send it and
 * close with RESULT_OK. The photo, voice and face pages live in one AttachmentFragment inside a
 * panel that takes the place of the soft keyboard. Tapping or focusing an editor hides the panel
 * and brings the keyboard back, and each attachment button hides the keyboard and shows the panel.
 * initViews runs once the views are bound and sizes the panel from a single keyboard measurement.
 * EventBus delivers picked contacts and photo counts between onCreate and onDestroy. submitPost
 * validates the form and passes the collected attachments to publishPost, which sends them through
 * PostSender.
 */
package com.calnelor.app.ojiasns.bar;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.calnelor.app.ojiasns.LogEntry;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.account.PostSender;
import com.calnelor.app.ojiasns.model.Point2;
import com.calnelor.app.ojiasns.model.UserBaseList;
import com.calnelor.app.ojiasns.bar.fragment.AtContactsSearchFragment;
import com.calnelor.app.ojiasns.bar.fragment.AttachmentFaceFragment;
import com.calnelor.app.ojiasns.bar.fragment.AttachmentFragment;
import com.calnelor.app.ojiasns.bar.model.UserBase;
import com.calnelor.app.ojiasns.base.activity.BaseToolBarActivity;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.util.PermissionUtil;
import com.calnelor.app.ojiasns.common.widget.BadgeView;
import com.calnelor.app.ojiasns.common.widget.CommonAlertDialog;
import com.calnelor.app.ojiasns.model2.BaseModel;
import com.brilavia.android.base.AppStore;
import com.brilavia.android.base.util.DensityUtil;
import com.brilavia.android.base.utils.ui.DialogHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.androidannotations.annotations.UiThread;

public class PostActivity extends BaseToolBarActivity implements AttachmentFaceFragment.OnFaceSelectedListener {
    /**
     * When 0, the screen opens with focus in the title editor. Any other value opens the
     * attachment panel on page 0 at start.
     */
    int type;

    /**
     * Passed unchanged to PostSender.sendPost together with barId.
     */
    long mainPostId;

    long barId;

    /**
     * Used to hide the keyboard through the title editor's window token and to show it again for
     * the content editor.
     */
    InputMethodManager imm;

    LinearLayout rootLayout;

    /**
     * Hosts the AttachmentFragment. initViews gives it the measured keyboard height, so the panel
     * fills the space the keyboard used.
     */
    FrameLayout attachmentContainer;

    EditText titleEdit;

    /**
     * Updated only through setRecordBadgeCount.
     */
    BadgeView recordBadge;

    EditText contentEdit;

    /**
     * Updated from Point2 events posted on the EventBus.
     */
    BadgeView photoBadge;

    /**
     * Created on the first showAttachment call and reused after that through setPage. Cleared in
     * onDestroy.
     */
    AttachmentFragment attachmentFragment;
    /**
     * Disabled on each tap and enabled again on every validation return in submitPost and in
     * onFailure. It therefore stays disabled while a request is in flight.
     */
    Button postButton;


    /**
     * Must run after the views are bound, because it reads rootLayout, attachmentContainer and
     * titleEdit.
     */
    void initViews() {
        postButton = addMenuButton(R.string.bar_post, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button before submitPost runs stops a second tap from sending the
                // post twice.
                v.setEnabled(false);
                submitPost();
            }
        });


        // Measure the soft keyboard once and size the attachment panel to match it
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            @TargetApi(16)
            public void onGlobalLayout() {
                // The listener only measures while keyboardHeight is still 0. After a valid
                // reading it removes itself, so the measurement happens once.
                if (keyboardHeight == 0) {
                    Rect r = new Rect();
                    rootLayout.getWindowVisibleDisplayFrame(r);

                    int screenHeight = rootLayout.getRootView().getHeight();

                    int statusBarHeight = 0;
                    int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                    if (resourceId > 0) {
                        statusBarHeight = getResources().getDimensionPixelSize(resourceId);
                    }

                    // The root view height minus the visible frame height minus the status bar
                    // gives the keyboard height. Example: a root of 1920, a frame from 72 to 1100
                    // (1028 visible) and a 72 px status bar give 1920 - 1028 - 72 = 820.
                    int heightDifference = screenHeight - (r.bottom - r.top) - statusBarHeight;

                    Log.d("onGlobalLayout", "keyBoardHeight: " + heightDifference);

                    // A difference of 100 px or less is ignored, and the listener keeps waiting
                    // for a later layout pass. Because keyboardHeight is still 0 here, the second
                    // test always holds.
                    if (heightDifference > 100 && heightDifference != keyboardHeight) {

                        // The height never drops below 240dp. If 240dp is 720 px, a reading of 820
                        // stays 820, while a reading of 300 would be raised to 720.
                        keyboardHeight = Math.max(heightDifference, DensityUtil.dpToPx(240f));
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, keyboardHeight);
                        attachmentContainer.setLayoutParams(params);


                        // removeOnGlobalLayoutListener exists from API 16. Older platforms use the
                        // deprecated removeGlobalOnLayoutListener name for the same removal.
                        if (Build.VERSION.SDK_INT >= 16) {
                            rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                }
            }
        });

        if (type == 0) {
            titleEdit.requestFocus();
        } else {
            showAttachment(0);
        }
    }

    /**
     * 0 means the keyboard has not been measured yet, and the layout listener reads it as that.
     */
    private int keyboardHeight = 0;

    /**
     * Bound to clicks on both the title editor and the content editor.
     */
    void onEditorClick(View v) {
        hideAttachmentPanel();
    }

    /**
     * Called when either editor gains or loses focus, because the hasFocus flag is not passed on.
     */
    void onEditorFocusChange(View v) {
        hideAttachmentPanel();
    }

    void onPhotoClick(View v) {
        showAttachment(0);
        LogEntry.log("addpic");
    }

    /**
     * On platforms with runtime permissions and RECORD_AUDIO missing, it only requests the
     * permission with code 102. The voice page then opens from onRequestPermissionsResult. The
     * click is logged in every case.
     */
    void onVoiceClick(View v) {
        if (PermissionUtil.needsRuntimePermission()) {
            if (PermissionUtil.lacksPermission(this.getApplicationContext(), Manifest.permission.RECORD_AUDIO)) {
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},
                        102);
            } else {
                showAttachment(1);
            }
        } else {
            showAttachment(1);
        }
        LogEntry.log("addvoice");
    }

    void onFaceClick(View v) {
        showAttachment(2);
        LogEntry.log("addface");
    }

    /**
     * The contacts the user picks come back as a UserBaseList event, handled by onEventMainThread.
     */
    void onAtClick(View v) {
        AtContactsSearchFragment.start(getActivity(), null);

        imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
        LogEntry.log("addat");
    }

    public void onEventMainThread(UserBaseList userBases) {
        if (userBases.users != null && !userBases.users.isEmpty()) {
            String contents = contentEdit.getText().toString();
            for (UserBase user : userBases.users) {
                contents += String.format("@%s ", user.nick);
            }
            contentEdit.setText(contents);

            // Focus, caret and keyboard are deferred by 100 ms on a Handler bound to the current
            // thread's looper. The caret is moved to the end so typing continues after the
            // inserted mentions.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    contentEdit.requestFocus();
                    contentEdit.setSelection(contentEdit.getText().length());
                    imm.showSoftInput(contentEdit, InputMethodManager.SHOW_IMPLICIT);
                }
            }, 100);
        }
    }

    public void onEventMainThread(Point2 point2) {
        // The x field of the event is used as the photo badge count.
        photoBadge.setBadgeCount(point2.x);
    }

    public void setRecordBadgeCount(int count) {
        recordBadge.setBadgeCount(count);
    }

    /**
     * Restores SOFT_INPUT_STATE_VISIBLE with ADJUST_RESIZE, which undoes the ADJUST_PAN mode set
     * by showAttachment.
     */
    private void hideAttachmentPanel() {
        attachmentContainer.setVisibility(View.GONE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Callers use page 0 for photo, 1 for voice and 2 for face. ADJUST_PAN is set before the
     * keyboard is hidden, so the window pans instead of resizing while the panel replaces the
     * keyboard.
     */
    private void showAttachment(int toPage) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
        if (attachmentContainer.getVisibility() != View.VISIBLE) {
            attachmentContainer.setVisibility(View.VISIBLE);
        }

        // The first call commits a new fragment that opens at toPage. Later calls only switch its
        // page.
        if (this.attachmentFragment == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            this.attachmentFragment = AttachmentFragment.newInstance(toPage);
            transaction.replace(R.id.attachment_contrainer, this.attachmentFragment);
            transaction.commit();
        } else {
            this.attachmentFragment.setPage(toPage);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Only request 102, the RECORD_AUDIO request from onVoiceClick, is handled. A grant
            // opens the voice page. A denial, or an empty result array from a cancelled request,
            // shows a toast.
            case 102: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showAttachment(1);
                } else {
                    DialogHelper.showToast(getResources().getString(R.string.record_voice_permission_denied));
                }
            }
        }
    }

    @Override
    public void onFaceSelected(String faceName) {
        if (contentEdit != null) {
            // The face name is appended to the end of the text, not inserted at the cursor.
            contentEdit.getEditableText().append(faceName);
        }
    }

    @Override
    public void onBackPressed() {
        // Any text, whitespace included, in either editor triggers a confirmation. Its first
        // button finishes the activity and its second button only closes the dialog. An empty form
        // leaves at once.
        if (titleEdit.getText().length() > 0 ||
                contentEdit.getText().length() > 0) {
            CommonAlertDialog dialog = new CommonAlertDialog(getActivity());
            dialog.setMessage("放弃发表主题？");
            dialog.setFirstButton("放弃", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            dialog.setSecondButton("不，点错了", null);
            dialog.show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The title is trimmed but the content is not. Empty fields pass the length checks (title at
     * most 80 characters, content at most 20000) and are rejected only when both are empty.
     * Example: an 81-character title shows a toast and re-enables the button.
     */
    void submitPost() {
        LogEntry.log("postthreadsucess");
        String title = titleEdit.getText().toString().trim();
        if (TextUtils.isEmpty(title) ? false : title.length() > 80) {
            DialogHelper.showCenterToast("标题长度(0-80)字");
            postButton.setEnabled(true);
            return;
        }
        String content = contentEdit.getText().toString();
        if (TextUtils.isEmpty(content) ? false : content.length() > 20000) {
            DialogHelper.showCenterToast("内容长度(0-2万)字");
            postButton.setEnabled(true);
            return;
        }
        Bundle resultAttachments = null;
        if (attachmentFragment != null) {
            // Attachments are collected before the emptiness check, so attachments alone do not
            // make the post valid.
            resultAttachments = attachmentFragment.collectResults();
        }
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content)) {
            DialogHelper.showCenterToast("请输入标题或内容后再发布");
            postButton.setEnabled(true);
            return;
        }
        // publishPost reads the editors again rather than taking the validated strings.
        publishPost(resultAttachments);
    }

    @UiThread
    void publishPost(final Bundle attachments) {
        PostSender.sendPost(this,
                barId,
                mainPostId,
                titleEdit.getText().toString().trim(),
                contentEdit.getText().toString(),
                attachments,
                new BaseJsonListener<BaseModel>() {
                    @Override
                    public void onResult(int code, BaseModel result) {
                        DialogHelper.showToast("发送成功");
                        // Counts only entries whose value is a File, grouped by key prefix.
                        // Example: keys img0, img1 and audio0 give img=2 and audio=1. Other keys
                        // and non-File values are skipped.
                        int imgCount = 0;
                        int voiceCount = 0;
                        if (attachments != null) {
                            Set<String> keys = attachments.keySet();
                            for (String key : keys) {
                                Object obj = attachments.get(key);
                                if (!TextUtils.isEmpty(key) && obj != null && obj instanceof File) {
                                    if (key.startsWith("img")) {
                                        imgCount++;
                                        MobclickAgent.onEvent(AppStore.application, "2000_send_img_total");
                                    } else if (key.startsWith("audio")) {
                                        voiceCount++;
                                        MobclickAgent.onEvent(AppStore.application, "2000_send_voice");
                                    }
                                }
                            }
                        }
                        final HashMap<String, String> map = new HashMap<String, String>();
                        map.put("img", String.valueOf(imgCount));
                        map.put("audio", String.valueOf(voiceCount));
                        MobclickAgent.onEvent(AppStore.application, "2000_topic_new", map);
                        long id = result.id;
                        // Tells the caller the thread was created before this screen closes.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFailure(int errorCode, VolleyError error) {
                        // The base listener handles the error first. The button is then enabled
                        // again if it still exists, so the user can retry.
                        super.onFailure(errorCode, error);
                        if (postButton != null) {
                            postButton.setEnabled(true);
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result on to all fragments in the support manager, including the attachment
        // fragment.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null && !fragments.isEmpty()) {
            for (Fragment fragment : fragments) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister call in onDestroy, so events reach this activity only during
        // its lifetime.
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistering first keeps events from reaching views while the activity tears down.
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        super.onDestroy();
        attachmentFragment = null;
        imm.hideSoftInputFromWindow(titleEdit.getApplicationWindowToken(), 0);
    }
}

/*
 * Helps a chat screen switch between the soft keyboard and a face attachment panel. The
 * package-private activity and inputMethodManager fields are filled in by ChatController.
 * showFaceFragment adds or re-shows the panel, and prepareWindowForInput stops the window from
 * resizing. hideViewAndRestoreInput hides a view after a delay and restores resize mode with the
 * keyboard visible.
 */
package com.calnelor.app.ojiasns.common;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.bar.fragment.AttachmentFaceFragment;
import com.calnelor.app.ojiasns.base.activity.BaseActivity;
import com.calnelor.app.ojiasns.common.widget.ChatView;

import org.androidannotations.annotations.EBean;

@EBean
public class ChatInputHelper {
    Activity activity;

    InputMethodManager inputMethodManager;


    /**
     * activity must be a BaseActivity, or the cast fails. The fragment is tagged "face", so later
     * calls find and show it again instead of adding a second copy into R.id.attachment_content.
     */
    public void showFaceFragment(ChatView chatView) {
        BaseActivity ba = (BaseActivity) activity;
        FragmentManager sfm = ba.getSupportFragmentManager();
        if (sfm != null) {
            FragmentTransaction ft = sfm.beginTransaction();
            Fragment fragment = sfm.findFragmentByTag("face");
            if (fragment == null) {
                fragment = AttachmentFaceFragment.newInstance(chatView);
                ft.add(R.id.attachment_content, fragment, "face");
            }
            ft.show(fragment);
            ft.commit();
        }
    }

    public void hideViewAndRestoreInput(final View view) {
        if (view != null) {
            // The view is hidden 100 ms later on its own message queue, and only then is the soft
            // input mode set to resize with the keyboard visible.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.GONE);
                    if (activity != null) {
                        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                                | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    }
                }
            }, 100L);
        }
    }

    public void prepareWindowForInput() {
        if (activity != null) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            try {
                // Blocks the calling thread for 100 ms right after the soft input mode change.
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}

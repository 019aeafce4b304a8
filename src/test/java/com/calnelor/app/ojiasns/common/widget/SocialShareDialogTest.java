/*
 * Shows SocialShareDialog under a plain Application and checks that all five platform buttons are
 * disabled in the test environment. A click on one of them is still handed to the given listener
 * with its view id, and the dialog closes.
 */
package com.calnelor.app.ojiasns.common.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.common.SocialAuthManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SocialShareDialogTest {
    @Test
    public void platformsNotInstalledAreOffAndAClickIsHandedOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the anonymous listener write the clicked id.
        final int[] clicked = {0};
        SocialShareDialog dialog = new SocialShareDialog(activity, new SocialAuthManager(activity),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clicked[0] = v.getId();
                    }
                });
        dialog.show();
        ViewGroup group = (ViewGroup) dialog.findViewById(R.id.social_group);
        assertEquals(5, group.getChildCount());
        for (int i = 0; i < group.getChildCount(); i++) {
            assertFalse(group.getChildAt(i).isEnabled());
        }

        // performClick calls the click listener without checking whether the view is enabled, so
        // the disabled qzone button still reaches the handed-on listener.
        dialog.findViewById(R.id.social_qzone).performClick();
        assertEquals(R.id.social_qzone, clicked[0]);
        assertFalse(dialog.isShowing());
    }
}

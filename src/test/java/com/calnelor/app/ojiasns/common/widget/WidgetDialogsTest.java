/*
 * Drives four of the app's dialogs in a plain activity. CommonAlertDialog's second button stays
 * hidden until it is given a listener. VerifyCodeDialog reports the chosen view id, while cancel
 * reports nothing. PhotoMenuDialog starts the single picker, or the multi picker once a source
 * count is set. PostManagerDialog's ban, with the first choice confirmed, ends in a silences row
 * on the rule's server. The activity and the calls list are fields, so JUnit's new instance per
 * test gives each test fresh ones.
 */
package com.calnelor.app.ojiasns.common.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.brilavia.android.base.BaseApplication;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.account.AccountServerRule;
import com.calnelor.app.ojiasns.photoselector.PhotoSelectorActivity_;
import com.calnelor.app.ojiasns.photoselector.PhotoSingleSelectorActivity;
import com.calnelor.app.ojiasns.server.AccountEndpoints;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class WidgetDialogsTest {
    @Rule
    public AccountServerRule api = new AccountServerRule();

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<Object> calls = new ArrayList<>();

    @Test
    public void alertButtonsCallTheirListenersAndClose() {
        CommonAlertDialog dialog = new CommonAlertDialog(activity);
        dialog.setMessage("放弃发表主题？");
        dialog.setPositiveButton("放弃", (d, which) -> calls.add("first"));
        dialog.show();
        View second = dialog.findViewById(R.id.common_dialog_btn_cancel);
        assertEquals(View.GONE, second.getVisibility());

        // Setting the negative button on a dialog that is already showing makes the hidden button
        // visible.
        dialog.setNegativeButton(R.string.dialog_btn_cancel, (d, which) -> calls.add("second"));
        assertEquals(View.VISIBLE, second.getVisibility());
        second.performClick();
        // Only the negative listener ran; the positive one was never clicked.
        assertEquals(List.of("second"), calls);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void verifyCodeChoicesReportTheirIdsAndCancelReportsNothing() {
        VerifyCodeDialog dialog = new VerifyCodeDialog(activity, (d, which) -> calls.add(which));
        dialog.show();
        dialog.findViewById(R.id.call).performClick();
        assertEquals(List.of(R.id.call), calls);
        assertFalse(dialog.isShowing());

        dialog = new VerifyCodeDialog(activity, (d, which) -> calls.add(which));
        dialog.show();
        dialog.findViewById(R.id.cancel).performClick();
        // Cancel closes the dialog without calling the listener, so calls still holds only the
        // earlier id.
        assertEquals(1, calls.size());
    }

    @Test
    public void albumOpensTheSingleOrTheMultiPicker() {
        PhotoMenuDialog single = new PhotoMenuDialog(activity);
        single.show();
        single.findViewById(R.id.album).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PhotoSingleSelectorActivity.class.getName(), started.intent.getComponent().getClassName());
        // With no photo source set, the album starts the single picker for a result with request
        // code 50001.
        assertEquals(50001, started.requestCode);

        PhotoMenuDialog multi = new PhotoMenuDialog(activity);
        // Setting 9 switches the album to the multi picker and passes 9 as maxSelect.
        multi.setPhotoSource(9);
        multi.show();
        multi.findViewById(R.id.album).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PhotoSelectorActivity_.class.getName(), intent.getComponent().getClassName());
        assertEquals(9, intent.getIntExtra("maxSelect", 0));
        assertFalse(multi.isShowing());
    }

    @Test
    public void aPermanentBanIsSentAs999AfterConfirming() throws Exception {
        long target = AccountEndpoints.signUp(api.server.store, "13800000002", "secret", "他");
        // Listing bar 1 in manageBarIds makes the signed-in user a bar manager before the dialog
        // opens.
        api.server.store.one("users", u -> u.get("id").equals(api.me)).put("manageBarIds", List.of(1L)); // a bar's manager
        PostManagerDialog dialog = new PostManagerDialog(activity, target, 5);
        dialog.show();
        dialog.findViewById(R.id.manager_ban).performClick();
        AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
        // The ban first shows a list of choices; the first item is picked, then the confirm button
        // of the dialog that follows is pressed.
        shadowOf(choices).clickOnItem(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_btn).performClick();

        // The dialog closes only after the server has answered, so the test waits for that before
        // reading the store.
        AccountServerRule.waitUntil(() -> !dialog.isShowing());
        assertFalse(dialog.isShowing());
        // The uid is read through Number, so the match holds whether the store kept it boxed as
        // Integer or Long.
        Map<String, Object> silence = api.server.store.one("silences", s -> ((Number) s.get("uid")).longValue() == target);
        // For the first choice the stored silence lasts until Long.MAX_VALUE.
        assertEquals(Long.MAX_VALUE, silence.get("until"));
    }
}

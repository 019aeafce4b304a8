/*
 * Edits the signed-in user's portrait and gender on the profile edit screen. It checks both the
 * users row on the rule's server and what the app stores or shows. open seeds id and nick, starts
 * the screen through startWithTransition from a bare activity, and builds it from that intent.
 * answer plays the part of a screen started for a result: it checks which activity was started and
 * feeds a result back. The sign-up test reuses it.
 */
package com.calnelor.app.ojiasns.activity;

import static com.calnelor.app.ojiasns.account.AccountServerRule.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.account.AccountServerRule;
import com.calnelor.app.ojiasns.photoselector.PhotoClipActivity_;
import com.calnelor.app.ojiasns.photoselector.PhotoSingleSelectorActivity;
import com.calnelor.app.ojiasns.photoselector.model.PhotoModel;
import com.calnelor.app.ojiasns.session.UserPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AccountProfileEditTest {

    @Rule
    public AccountServerRule rule = new AccountServerRule();

    private Map<String, Object> me() {
        return rule.server.store.one("users", u -> u.get("id").equals(rule.me));
    }

    /**
     * The user is seeded as signed in with nick 我 before the screen is built, so it opens on a
     * known profile.
     */
    private ProfileEditActivity_ open() {
        new UserPreferences(RuntimeEnvironment.getApplication()).edit().id().put(rule.me).nick().put("我").apply();
        Activity mine = Robolectric.buildActivity(Activity.class).setup().get();
        // startWithTransition needs a view to share, and a new View on the bare activity gives it
        // one.
        ProfileEditActivity.startWithTransition(mine, new View(mine));
        return Robolectric.buildActivity(ProfileEditActivity_.class, shadowOf(mine).getNextStartedActivity()).setup().get();
    }

    /** Answers the screen the activity started for a result, as that screen does when the user is done. */
    static void answer(Activity activity, Class<?> expected, Intent result) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(expected.getName(), started.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
    }

    @Test
    public void aNewPortraitIsUploadedAndShown() throws Exception {
        ProfileEditActivity_ activity = open();
        File photo = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 40 by 40 PNG is written, so the bytes the server serves can later be compared
            // with the file.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        activity.findViewById(R.id.portrait_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.album).performClick();
        ArrayList<PhotoModel> picked = new ArrayList<>();
        picked.add(new PhotoModel(photo.getPath()));
        answer(activity, PhotoSingleSelectorActivity.class, new Intent().putExtra("photoList", picked));
        answer(activity, PhotoClipActivity_.class, new Intent().putExtra("imagePath", photo.getPath()));
        UserPreferences saved = new UserPreferences(activity);
        // A stored but empty head does not count, so the wait needs a non-empty value.
        waitUntil(() -> saved.head().exists() && !saved.head().get().isEmpty());

        String head = (String) me().get("head");
        // The app keeps the same URL the server wrote, and fetching it returns the file's exact
        // bytes.
        assertEquals(head, saved.head().get());
        try (InputStream in = new URL(head).openStream()) {
            assertArrayEquals(Files.readAllBytes(photo.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void aPickedGenderIsSavedAndShown() throws Exception {
        ProfileEditActivity_ activity = open();

        activity.findViewById(R.id.gender_layout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the gender list is saved as gender 1 and shown as 女, as the following asserts
        // require.
        shadowOf(dialog).clickOnItem(1);
        // The server row and the label each get their own wait, since the label can change after
        // the row does.
        waitUntil(() -> Integer.valueOf(1).equals(me().get("gender")));

        assertEquals(1, me().get("gender"));
        waitUntil(() -> "女".contentEquals(((TextView) activity.findViewById(R.id.gender_txt)).getText()));
        assertEquals("女", ((TextView) activity.findViewById(R.id.gender_txt)).getText().toString());
    }
}

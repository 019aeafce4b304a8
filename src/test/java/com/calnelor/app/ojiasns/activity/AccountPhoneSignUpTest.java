/*
 * Signs up a new phone number through the code request, code entry, password, nick and portrait
 * screens, and ends signed in. The code screen is opened with an empty thirdValues bundle and
 * fillMobileNo set. The portrait pick is simulated by answering the album and clip results with a
 * three-byte file. The checks read back the new users row, its password digest and nick, and the
 * id and token the app stored. They also fetch the head URL and compare its bytes with the file.
 */
package com.calnelor.app.ojiasns.activity;

import static com.calnelor.app.ojiasns.account.AccountServerRule.next;
import static com.calnelor.app.ojiasns.account.AccountServerRule.type;
import static com.calnelor.app.ojiasns.account.AccountServerRule.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static com.calnelor.app.ojiasns.activity.AccountProfileEditTest.answer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brilavia.android.base.AppStore;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.account.AccountServerRule;
import com.calnelor.app.ojiasns.photoselector.PhotoClipActivity_;
import com.calnelor.app.ojiasns.photoselector.PhotoSingleSelectorActivity;
import com.calnelor.app.ojiasns.photoselector.model.PhotoModel;
import com.calnelor.app.ojiasns.server.AccountEndpoints;
import com.calnelor.app.ojiasns.session.UserPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AccountPhoneSignUpTest {

    @Rule
    public AccountServerRule rule = new AccountServerRule();


    @Test
    public void aNewPhoneSignsUpWithPasswordNickAndPortraitAndIsSignedIn() throws Exception {
        AppStore.setUid("");
        AppStore.setToken("");
        // as the login screen starts it when a third-party sign-in needs a phone number (215)
        Intent start = new Intent(Robolectric.buildActivity(Activity.class).get(), GetCodeActivity_.class)
                .putExtra("thirdValues", new Bundle()).putExtra("fillMobileNo", true);
        GetCodeActivity_ getCode = Robolectric.buildActivity(GetCodeActivity_.class, start).setup().get();
        type(getCode, R.id.mobile, "13700000005");
        getCode.findViewById(R.id.submit).performClick();

        VerifyCodeActivity_ verify = next(getCode, VerifyCodeActivity_.class);
        // This is the code the server recorded for this number, so the verify screen accepts it.
        Map<String, Object> sms = rule.server.store.one("codes", c -> "13700000005".equals(c.get("mobile")));
        type(verify, R.id.code, (String) sms.get("code"));
        verify.findViewById(R.id.submit).performClick();

        RegisterPasswdActivity_ passwd = next(verify, RegisterPasswdActivity_.class);
        type(passwd, R.id.passwd, "secret2");
        passwd.findViewById(R.id.submit).performClick();
        ProfileFillActivity_ profile = next(passwd, ProfileFillActivity_.class);
        type(profile, R.id.nick, "新书友");
        File photo = new File(profile.getCacheDir(), "portrait.png");
        // The bytes need not be a real image here: the check only compares them with what the head
        // URL returns.
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        profile.findViewById(R.id.portrait_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.album).performClick();
        ArrayList<PhotoModel> picked = new ArrayList<>();
        picked.add(new PhotoModel(photo.getPath()));
        // answer comes from AccountProfileEditTest and takes the next intent started for a result.
        // The album answer must therefore come before the clip answer, in the order the screen
        // starts them.
        answer(profile, PhotoSingleSelectorActivity.class, new Intent().putExtra("photoList", picked));
        answer(profile, PhotoClipActivity_.class, new Intent().putExtra("imagePath", photo.getPath()));
        profile.findViewById(R.id.submit).performClick();
        waitUntil(profile::isFinishing);

        Map<String, Object> user = rule.server.store.one("users", u -> "13700000005".equals(u.get("mobile")));
        assertNotNull(user);
        assertEquals(AccountEndpoints.md5("secret2"), user.get("pwd"));
        assertEquals("新书友", user.get("nick"));
        // The new user is found by mobile and its id read as a Number. The stored id and the
        // token's owner must both equal it, so signing up also signs in.
        long id = ((Number) user.get("id")).longValue();
        assertEquals(id, (long) new UserPreferences(profile).id().get());
        assertEquals(id, (long) rule.server.store.tokens.get(AppStore.getToken()));
        // The head value is a URL the test server serves, so reading it back shows the portrait
        // was uploaded byte for byte.
        try (InputStream in = new URL((String) user.get("head")).openStream()) {
            assertArrayEquals(new byte[] {1, 2, 3}, in.readAllBytes());
        }
    }
}

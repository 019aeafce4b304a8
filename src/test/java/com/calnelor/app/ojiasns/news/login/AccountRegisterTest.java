/*
 * Drives registration from the login screen under Robolectric against the in-process account
 * server that AccountServerRule provides, then checks both the server's stored row and what the
 * app kept. The register helper taps the login screen's register button, builds RegisterActivity_
 * from the captured intent, fills nick, account and password, and submits. The first test follows
 * a successful sign-up: the row is found by the md5 of the account, the same id appears in
 * UserPreferences and in the server's token map under AppStore's token, and the login screen
 * closes. The second shows an over-long account rejected with a toast while the screen stays open.
 */
package com.calnelor.app.ojiasns.news.login;

import static com.calnelor.app.ojiasns.account.AccountServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.brilavia.android.base.AppStore;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.account.AccountServerRule;
import com.calnelor.app.ojiasns.activity.LoginActivity_;
import com.calnelor.app.ojiasns.server.AccountEndpoints;
import com.calnelor.app.ojiasns.session.UserPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AccountRegisterTest {

    @Rule
    public AccountServerRule rule = new AccountServerRule();

    @Test
    public void registeringFromTheLoginScreenSignsTheNewUserIn() throws Exception {
        // Blanking uid and token starts the test signed out, so any token present afterwards can
        // only come from this registration.
        AppStore.setUid("");
        AppStore.setToken("");
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        RegisterActivity_ screen = register(login, "reader01");
        // Registration completes asynchronously; the register screen finishing is the signal that
        // the server answered and the session was stored.
        waitUntil(screen::isFinishing);

        // The server keys accounts by their md5, so the lookup hashes "reader01" before comparing.
        Map<String, Object> user = rule.server.store.one("users",
                u -> AccountEndpoints.md5("reader01").equals(u.get("account")));
        assertNotNull(user);
        assertEquals("新来的读者", user.get("nick"));
        assertEquals(AccountEndpoints.md5("secret1"), user.get("pwd"));
        long id = ((Number) user.get("id")).longValue();
        assertEquals(id, (long) new UserPreferences(screen).id().get());
        // AppStore's token must map to the new id in the server's token table, which ties the
        // stored token to this user.
        assertEquals(id, (long) rule.server.store.tokens.get(AppStore.getToken()));
        // the login screen closes once a user is signed in
        assertTrue(login.isFinishing());
    }

    @Test
    public void anAccountLongerThanTwentyIsRefused() throws Exception {
        AppStore.setUid("");
        AppStore.setToken("");
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        // This account has 22 characters, two over the 20 limit, so it is refused before any
        // sign-up completes.
        RegisterActivity_ screen = register(login, "reader0123456789abcdef");

        assertEquals("请输入6-20位非纯数字的账号", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    private RegisterActivity_ register(LoginActivity_ login, String account) {
        login.findViewById(R.id.register).performClick();
        // Robolectric records started activities instead of launching them, so the intent is taken
        // from the shadow and the screen is built with it.
        Intent started = shadowOf(login).getNextStartedActivity();
        RegisterActivity_ screen = Robolectric.buildActivity(RegisterActivity_.class, started).setup().get();

        ((EditText) screen.findViewById(R.id.nick)).setText("新来的读者");
        ((EditText) screen.findViewById(R.id.account)).setText(account);
        ((EditText) screen.findViewById(R.id.password)).setText("secret1");
        screen.findViewById(R.id.register).performClick();
        return screen;
    }
}

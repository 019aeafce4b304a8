/*
 * Covers signing in and out as seen from the main screen's mine tab. When no one is signed in, the
 * tab starts the login screen; when someone is, it starts nothing. The first test signs in through
 * the login form, then checks the stored id, the server token, the selected tab, and that the head
 * fragment's followed-bars page lists the seeded bar. The second test clears the server's tokens
 * so a stored id is rejected; the third signs out from settings. Both rebuild main from the intent
 * started on the application and expect the tab to lead to login.
 */
package com.calnelor.app.ojiasns.activity;

import static com.calnelor.app.ojiasns.account.AccountServerRule.frames;
import static com.calnelor.app.ojiasns.account.AccountServerRule.shows;
import static com.calnelor.app.ojiasns.account.AccountServerRule.waitUntil;
import static com.calnelor.app.ojiasns.server.Store.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.brilavia.android.base.AppStore;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.account.AccountServerRule;
import com.calnelor.app.ojiasns.news.head.HeadFragment;
import com.calnelor.app.ojiasns.session.UserPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {

    @Rule
    public AccountServerRule rule = new AccountServerRule();

    /** The mine tab's click: what it starts, or null. */
    private static Intent mineTab(MainActivity_ main) {
        main.findViewById(R.id.tab_mine).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void signingInWithPhoneAndPasswordOpensMineAndListsTheFollowedBars() throws Exception {
        // Seeds a follow of bar 3 by the user, so the followed-bars page has a row to list.
        rule.server.store.insert("barFans", row("uid", rule.me, "barId", 3L, "time", 1L));
        // A blank uid and token make main treat the user as signed out, so the mine tab leads to
        // login.
        AppStore.setUid("");
        AppStore.setToken("");
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();

        Intent login = mineTab(main);
        assertEquals(LoginActivity_.class.getName(), login.getComponent().getClassName());
        LoginActivity_ screen = Robolectric.buildActivity(LoginActivity_.class, login).setup().get();
        ((EditText) screen.findViewById(R.id.account)).setText("13800000001");
        ((EditText) screen.findViewById(R.id.passwd)).setText("secret");
        screen.findViewById(R.id.login).performClick();
        // The login screen can finish before the profile reply is stored, so the wait also needs
        // the nick to exist.
        waitUntil(() -> screen.isFinishing() && new UserPreferences(main).nick().exists());

        assertEquals(rule.me, (long) new UserPreferences(main).id().get());
        // The token the app now holds maps to rule.me in the server's tokens table, so app and
        // server share one session.
        assertEquals(rule.me, (long) rule.server.store.tokens.get(AppStore.getToken()));
        assertNull(mineTab(main));
        assertEquals(R.id.tab_mine, ((RadioGroup) main.findViewById(R.id.tab_group)).getCheckedRadioButtonId());

        main.findViewById(R.id.tab_ojia).performClick();
        Fragment head = null;
        // Picks the HeadFragment among main's fragments; if there are several, the last match
        // wins.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HeadFragment) {
                head = fragment;
            }
        }
        head.getView().findViewById(R.id.myLayout).performClick();
        frames(head.getView().findViewById(R.id.viewpager));
        waitUntil(() -> shows(main.getWindow().getDecorView(), "出版书"));
        assertTrue("我的吧 lists the followed bar", shows(main.getWindow().getDecorView(), "出版书"));
    }

    @Test
    public void aLoginTheServerNoLongerKnowsSignsTheUserOut() throws Exception {
        new UserPreferences(RuntimeEnvironment.getApplication()).edit().id().put(rule.me).apply();
        // With an empty tokens table, whatever token the app sends is unknown to the server.
        rule.server.store.tokens.clear();
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();

        // The stored id makes main treat the user as signed in, so the tab starts nothing; the
        // sign-out only follows the server's rejection.
        assertNull(mineTab(main));
        waitUntil(() -> !new UserPreferences(main).id().exists());

        assertEquals("please sign in again", ShadowToast.getTextOfLatestToast());
        assertEquals("", AppStore.getUid());
        // The restarted main is started on the application rather than on an activity, so its
        // intent is read from the application's shadow.
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity_.class.getName(), home.getComponent().getClassName());
        MainActivity_ again = Robolectric.buildActivity(MainActivity_.class, home).setup().get();
        assertEquals(LoginActivity_.class.getName(), mineTab(again).getComponent().getClassName());
    }

    @Test
    public void signingOutInTheSettingsSendsTheMineTabToLoginAgain() {
        new UserPreferences(RuntimeEnvironment.getApplication()).edit().id().put(rule.me).apply();
        Activity settings = Robolectric.buildActivity(SettingActivity_.class).setup().get();

        settings.findViewById(R.id.logout).performClick();

        // Logout finishes settings and starts main from the application, as the next lines check.
        assertTrue(settings.isFinishing());
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity_.class.getName(), home.getComponent().getClassName());
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class, home).setup().get();
        assertEquals(LoginActivity_.class.getName(), mineTab(main).getComponent().getClassName());
    }
}

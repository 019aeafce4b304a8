/*
 * Tests sign-in, registration and sign-out in AccountHelper against the in-process server that
 * AccountServerRule starts before each test, with user rule.me signed up under phone 13800000001
 * and password "secret". Requests answer through Volley on the main looper. Each test therefore
 * hands a Got listener to a call and then uses await, which pumps the looper until a result or a
 * failure message arrives. The sign-in test first seeds server tables owned by rule.me. It then
 * checks that onLogin copies them into the local ORMLite tables and sets the preferences and
 * AppStore.
 */
package com.calnelor.app.ojiasns.account;

import static com.calnelor.app.ojiasns.account.AccountServerRule.waitUntil;
import static com.calnelor.app.ojiasns.server.Store.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.volley.VolleyError;
import com.brilavia.android.base.AppStore;
import com.calnelor.app.ojiasns.activity.MainActivity_;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.dao.DatabaseHelper;
import com.calnelor.app.ojiasns.dao.UserFollowDao;
import com.calnelor.app.ojiasns.dao.UserShieldDao;
import com.calnelor.app.ojiasns.dao.model.BookReadProgress;
import com.calnelor.app.ojiasns.dao.model.UserFollow;
import com.calnelor.app.ojiasns.dao.model.UserShield;
import com.calnelor.app.ojiasns.model2.UserToken;
import com.calnelor.app.ojiasns.news.bean.ProtectExist;
import com.calnelor.app.ojiasns.server.AccountEndpoints;
import com.calnelor.app.ojiasns.server.Store;
import com.calnelor.app.ojiasns.session.UserPreferences;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountHelperTest {

    /**
     * Before each test, the rule gives a fresh server, a signed-up rule.me, and AppStore's uid and
     * token set to that user.
     */
    @Rule
    public AccountServerRule rule = new AccountServerRule();

    /**
     * Built for each test instance. The AccountHelper calls take it as their context, and the
     * sign-in test waits for it to finish.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void close() {
        // Runs after every test. It balances the OpenHelperManager.getHelper call in the sign-in
        // test, since that helper is handed out with a use count.
        OpenHelperManager.releaseHelper();
    }

    /** Collects results and failure messages. */
    private static class Got<T extends java.io.Serializable> extends BaseJsonListener<T> {
        final List<Object> all = new ArrayList<>();

        @Override
        public void onResult(int status, T t) {
            all.add(t);
        }

        @Override
        public void onFailure(int errorCode, VolleyError error) {
            all.add(error.getMessage());
        }
    }

    /**
     * Waits at most 10 s through waitUntil, then casts the first entry to whatever the caller
     * expects. If nothing arrived, get(0) throws. A failure message where a model was expected
     * shows up as a ClassCastException at the caller's assignment, not here.
     */
    private static <T> T await(Got<?> got) throws Exception {
        waitUntil(() -> !got.all.isEmpty());
        @SuppressWarnings("unchecked") T t = (T) got.all.get(0);
        return t;
    }

    private UserToken login(String phone, String password) throws Exception {
        // The empty body makes an anonymous subclass, whose generic superclass records UserToken
        // at runtime; a plain new Got<UserToken>() would keep only the type variable.
        Got<UserToken> got = new Got<UserToken>() { };
        AccountHelper.login(activity, phone, password, got);
        return await(got);
    }

    @Test
    public void signingInKeepsTheUserAndPullsTheirRelationsAndReadingRecords() throws Exception {
        Store store = rule.server.store;
        // A second user for rule.me to follow. signUp returns the new user's id.
        long author = AccountEndpoints.signUp(store, "13800000002", "pw", "作者");
        // Seeds rows owned by rule.me that signing in should pull down: a follow of author, a
        // shield of uid 99, and a reading record at chapter 102 of book 1.
        store.insert("follows", row("uid", rule.me, "targetUid", author));
        store.insert("shields", row("uid", rule.me, "targetUid", 99L));
        store.insert("readingRecords", row("uid", rule.me, "bookId", 1L, "chapterId", 102L));
        // Starts signed out, so the uid and token checked below can only have been set by this
        // sign-in.
        AppStore.setUid("");
        AppStore.setToken("");

        UserToken token = login("13800000001", "secret");
        // login only fetches the token; onLogin stores the user and pulls their relations and
        // records. The wait below shows that it also ends by finishing the activity.
        AccountHelper.onLogin(activity, token);
        DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        RuntimeExceptionDao<BookReadProgress, Long> progress = helper.getRuntimeExceptionDao(BookReadProgress.class);
        // Waits for both conditions, since a finished activity alone doesn't mean the pulled
        // reading records are stored yet.
        waitUntil(() -> activity.isFinishing() && progress.countOf() > 0);

        UserPreferences prefs = new UserPreferences(context);
        assertEquals(rule.me, (long) prefs.id().get());
        assertEquals("我", prefs.nick().get());
        assertEquals(String.valueOf(rule.me), AppStore.getUid());
        // store.tokens maps each issued token to its uid, so the token AppStore keeps must be one
        // the server gave rule.me.
        assertEquals(rule.me, (long) store.tokens.get(AppStore.getToken()));
        assertTrue(new UserFollowDao(helper.getDao(UserFollow.class)).isFollow(author));
        assertTrue(new UserShieldDao(helper.getDao(UserShield.class)).isUserShield(99));
        // Local progress is keyed by book id 1 and holds the server's chapter 102.
        assertEquals(102, progress.queryForId(1L).chapterId);
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        Got<UserToken> got = new Got<UserToken>() { };
        AccountHelper.login(activity, "13800000001", "wrong", got);

        // The refusal arrives through onFailure, so await yields the server's message string
        // rather than a token.
        assertEquals("账号或密码错误", await(got));
    }

    @Test
    public void registeringNeedsTheCodeSentToThePhone() throws Exception {
        String phone = "13900000009";
        // The listener's answer is not used. The code is read straight from the server's codes
        // table, polling until a row for this phone exists.
        AccountHelper.sendVerifyCode(activity, phone, new Got<ProtectExist>() { });
        waitUntil(() -> !rule.server.store.find("codes", c -> phone.equals(c.get("mobile"))).isEmpty());
        String code = (String) rule.server.store.find("codes", c -> phone.equals(c.get("mobile"))).get(0).get("code");
        Got<ProtectExist> wrong = new Got<ProtectExist>() { };
        // The "x" prefix guarantees a mismatch whatever the code is.
        AccountHelper.checkVerifyCode(activity, phone, "x" + code, wrong);
        Got<ProtectExist> right = new Got<ProtectExist>() { };
        AccountHelper.checkVerifyCode(activity, phone, code, right);
        // Both checks were sent before either await, and each has its own listener, so their
        // answers can arrive in any order.
        assertFalse(AccountHelperTest.<ProtectExist>await(wrong).result);
        assertTrue(AccountHelperTest.<ProtectExist>await(right).result);

        Got<UserToken> registered = new Got<UserToken>() { };
        AccountHelper.register(activity, "新人", null, 1, 0, phone, code, "pass1", registered);
        UserToken token = await(registered);

        assertEquals("新人", token.nick);
        // Signing in with the new phone and password gives the same id, so the account was kept
        // with that password.
        assertEquals(token.id, login(phone, "pass1").id);
    }

    @Test
    public void signingOutForgetsTheUserAndGoesHome() {
        // Saves an id so that logout has something to clear.
        new UserPreferences(context).edit().id().put(rule.me).apply();

        AccountHelper.logout(context);

        assertFalse(new UserPreferences(context).id().exists());
        assertEquals("", AppStore.getUid());
        // Logout starts the home screen from the application, so the started intent is read from
        // the application's shadow, not the activity's.
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity_.class.getName(), home.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK must be set, so the screens already in the task are removed
        // rather than left behind home.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}

/*
 * Exercises the single-field edit screen, opened with a title and a profile key that picks the
 * field: nick or desc. Valid input is sent to the server and the screen finishes; tests check this
 * through the users row and local storage. Invalid input only shows a toast and sends nothing.
 * Sleeps before submits keep each toast from being dropped by the toast throttle.
 */
package com.calnelor.app.ojiasns.activity;

import static com.calnelor.app.ojiasns.account.AccountServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.brilavia.android.base.BaseApplication;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.account.AccountServerRule;
import com.calnelor.app.ojiasns.common.util.PrefUtil;
import com.calnelor.app.ojiasns.session.UserPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class AccountUserEditTest {

    @Rule
    public AccountServerRule rule = new AccountServerRule();

    /**
     * The screen is built straight from an intent carrying the title and profile extras, with no
     * screen before it.
     */
    private UserEditActivity_ open(String profile) {
        Intent intent = new Intent().putExtra("title", "修改").putExtra("profile", profile);
        return Robolectric.buildActivity(UserEditActivity_.class, intent).setup().get();
    }

    private Map<String, Object> me() {
        return rule.server.store.one("users", u -> u.get("id").equals(rule.me));
    }

    @Test
    public void nickChangeIsSavedAndShown() throws Exception {
        // Seeds the current nick, so the screen shows it before any editing.
        new UserPreferences(RuntimeEnvironment.getApplication()).edit().nick().put("我").apply();
        UserEditActivity_ activity = open("nick");
        assertEquals("我", ((TextView) activity.findViewById(R.id.nick)).getText().toString());

        ((EditText) activity.findViewById(R.id.new_nick)).setText("新的昵称");
        activity.findViewById(R.id.submit).performClick();
        waitUntil(activity::isFinishing);

        assertTrue(activity.isFinishing());
        assertEquals("新的昵称", me().get("nick"));
        assertEquals("新的昵称", new UserPreferences(activity).nick().get());
    }

    @Test
    public void nickOutsideTwoToFourteenGbkBytesIsNotSent() throws Exception {
        UserEditActivity_ activity = open("nick");
        EditText input = (EditText) activity.findViewById(R.id.new_nick);

        // "a" is one GBK byte, below the two-byte minimum the test name gives, so it is refused as
        // too short.
        input.setText("a");
        Thread.sleep(450); // DialogHelper drops a toast within 400 ms of the last one
        activity.findViewById(R.id.submit).performClick();
        assertEquals("昵称太短了", ShadowToast.getTextOfLatestToast());

        // Eight Chinese characters take sixteen GBK bytes, above fourteen, so this nick is refused
        // as too long.
        input.setText("八个汉字的长昵称");
        Thread.sleep(450);
        activity.findViewById(R.id.submit).performClick();
        assertEquals("昵称太长了", ShadowToast.getTextOfLatestToast());

        assertFalse(activity.isFinishing());
        // The users row still holds 我 after both refusals, so nothing reached the server.
        assertEquals("我", me().get("nick"));
    }

    @Test
    public void signChangeIsSavedAndEmptyOneRefused() throws Exception {
        UserEditActivity_ activity = open("desc");
        EditText input = (EditText) activity.findViewById(R.id.desc);

        // Submitting with the field left empty must be refused with a toast.
        Thread.sleep(450);
        activity.findViewById(R.id.submit).performClick();
        assertEquals("请输入新的签名", ShadowToast.getTextOfLatestToast());
        // The absence of a mySign key shows the empty submit wrote nothing on the server.
        assertFalse(me().containsKey("mySign"));

        input.setText("每天读一章");
        activity.findViewById(R.id.submit).performClick();
        waitUntil(activity::isFinishing);

        assertEquals("每天读一章", me().get("mySign"));
        // The sign is also kept under PrefUtil's sign key, which the next open reads as its
        // starting text.
        assertEquals("每天读一章", PrefUtil.get(activity, "sign", ""));
        // the next edit starts from the saved sign
        assertEquals("每天读一章", ((EditText) open("desc").findViewById(R.id.desc)).getText().toString());
    }
}

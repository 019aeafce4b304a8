/*
 * Walks the mobile binding flow from settings to the account screen, through the code request and
 * code entry screens, and back to account. It then checks the number both in the server's users
 * table and on screen. Setup signs the rule's user in by id and opens the account screen from the
 * intent that the settings account row starts. sendCode ends on the verify screen after
 * submitting. backToAccount then takes the intent that screen starts and delivers it to the
 * account controller, which later reads go through.
 */
package com.calnelor.app.ojiasns.activity;

import static com.calnelor.app.ojiasns.account.AccountServerRule.next;
import static com.calnelor.app.ojiasns.account.AccountServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.account.AccountServerRule;
import com.calnelor.app.ojiasns.session.UserPreferences;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AccountBindMobileTest {

    @Rule
    public AccountServerRule rule = new AccountServerRule();

    /**
     * Kept in a field because backToAccount either reuses or replaces it, and shownMobile reads
     * whichever is current.
     */
    private ActivityController<AccountActivity_> account;

    @Before
    public void openTheAccountScreen() {
        new UserPreferences(RuntimeEnvironment.getApplication()).edit().id().put(rule.me).apply();
        Activity settings = Robolectric.buildActivity(SettingActivity_.class).setup().get();
        settings.findViewById(R.id.account).performClick();
        account = Robolectric.buildActivity(AccountActivity_.class, shadowOf(settings).getNextStartedActivity()).setup();
    }

    private Map<String, Object> me() {
        // This is the users row for rule.me; the asserts read its mobile field after the flow.
        return rule.server.store.one("users", u -> u.get("id").equals(rule.me));
    }


    /** Sends the phone number, then types the code the server replacement sent to it. */
    private VerifyCodeActivity_ sendCode(GetCodeActivity_ getCode, String mobile) throws Exception {
        ((EditText) getCode.findViewById(R.id.mobile)).setText(mobile);
        getCode.findViewById(R.id.submit).performClick();
        VerifyCodeActivity_ verify = next(getCode, VerifyCodeActivity_.class);
        // Reads the code from the server's codes table for this number, so the typed code is the
        // one the server will check.
        Map<String, Object> sms = rule.server.store.one("codes", c -> mobile.equals(c.get("mobile")));
        ((EditText) verify.findViewById(R.id.code)).setText((String) sms.get("code"));
        verify.findViewById(R.id.submit).performClick();
        return verify;
    }

    /** Hands the account screen the intent started for it: to the open one where its launch mode says so. */
    private void backToAccount(Activity from) throws Exception {
        // The next screen is started after an asynchronous server reply, so the test waits for the
        // intent before taking it.
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(AccountActivity_.class.getName(), intent.getComponent().getClassName());
        ActivityInfo info = from.getPackageManager().getActivityInfo(intent.getComponent(), 0);
        // A singleTask account screen that is already open gets the intent as a new intent and
        // resumes. Otherwise a fresh controller is built, as the platform would create a new
        // instance.
        if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
            account.newIntent(intent).resume();
        } else {
            account = Robolectric.buildActivity(AccountActivity_.class, intent).setup();
        }
    }

    private String shownMobile() {
        return ((TextView) account.get().findViewById(R.id.mobile)).getText().toString();
    }

    @Test
    public void aPhoneNumberIsBoundWithTheCodeSentToIt() throws Exception {
        assertEquals("未绑定", shownMobile());
        account.get().findViewById(R.id.mobile_layout).performClick();
        VerifyCodeActivity_ verify = sendCode(next(account.get(), GetCodeActivity_.class), "13900000003");
        backToAccount(verify);

        assertEquals("13900000003", me().get("mobile"));
        assertEquals("13900000003", shownMobile());
    }

    @Test
    public void theBoundNumberIsChangedAfterTheOldOneIsVerified() throws Exception {
        // Storing a mobile and then pausing and resuming lets the screen treat the number as
        // bound. The click then opens a dialog instead of going straight to the code screen.
        new UserPreferences(account.get()).edit().mobile().put("13800000001").apply();
        account.pause().resume();
        account.get().findViewById(R.id.mobile_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_btn).performClick(); // 更换手机号

        backToAccount(sendCode(next(account.get(), GetCodeActivity_.class), "13800000001"));
        // After the old number's verification returns to the account screen, that screen starts
        // the code screen again by itself for the new number. That is why no click comes before
        // this second round.
        backToAccount(sendCode(next(account.get(), GetCodeActivity_.class), "13900000004"));

        assertEquals("13900000004", me().get("mobile"));
        assertEquals("13900000004", shownMobile());
    }
}

/*
 * Resets a forgotten password from the login screen through the code request, code entry and
 * new-password screens. It then checks that the users row holds AccountEndpoints.md5 of the new
 * password. The typed code is read from the server's codes table for the number. Uid and token are
 * blanked first so the login screen opens signed out.
 */
package com.calnelor.app.ojiasns.activity;

import static com.calnelor.app.ojiasns.account.AccountServerRule.next;
import static com.calnelor.app.ojiasns.account.AccountServerRule.type;
import static com.calnelor.app.ojiasns.account.AccountServerRule.waitUntil;
import static org.junit.Assert.assertEquals;


import com.brilavia.android.base.AppStore;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.account.AccountServerRule;
import com.calnelor.app.ojiasns.server.AccountEndpoints;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AccountPasswordResetTest {

    @Rule
    public AccountServerRule rule = new AccountServerRule();


    @Test
    public void aForgottenPasswordIsResetWithTheCodeSentToThePhone() throws Exception {
        AppStore.setUid("");
        AppStore.setToken("");
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        login.findViewById(R.id.fotget).performClick();

        // Each next call takes the screen the previous one started, so the screens must be reached
        // in this order.
        GetCodeActivity_ getCode = next(login, GetCodeActivity_.class);
        type(getCode, R.id.mobile, "13800000001");
        getCode.findViewById(R.id.submit).performClick();
        VerifyCodeActivity_ verify = next(getCode, VerifyCodeActivity_.class);

        // the text message the server replacement sent
        Map<String, Object> sms = rule.server.store.one("codes", c -> "13800000001".equals(c.get("mobile")));
        type(verify, R.id.code, (String) sms.get("code"));
        verify.findViewById(R.id.submit).performClick();
        ForgetPwdActivity_ reset = next(verify, ForgetPwdActivity_.class);
        type(reset, R.id.passwd, "newpass1");
        type(reset, R.id.repasswd, "newpass1");
        reset.findViewById(R.id.submit).performClick();
        // The screen finishes once the reset is accepted, so the users row is read only after
        // that.
        waitUntil(reset::isFinishing);

        Map<String, Object> me = rule.server.store.one("users", u -> u.get("id").equals(rule.me));
        // The stored pwd is compared with AccountEndpoints.md5 of the typed password, the form the
        // server keeps it in.
        assertEquals(AccountEndpoints.md5("newpass1"), me.get("pwd"));
    }
}

/*
 * Walks the full path for a forgotten payment password. The test stores a user id and mobile in
 * UserPreferences and starts PasswdGetCodeActivity with type 2 and a return Intent for
 * BalanceActivity. It requests a code, reads that code from the server's "codes" table, submits
 * it, and then sets a new password on the PasswdInputActivity that the code screen started. Back
 * at the end must start BalanceActivity.
 */
package com.calnelor.app.ojiasns.wallet;

import static com.calnelor.app.ojiasns.account.AccountServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brilavia.android.base.BaseApplication;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.account.AccountServerRule;
import com.calnelor.app.ojiasns.session.UserPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class WalletPasswordCodeTest {

    @Rule
    public AccountServerRule rule = new AccountServerRule();

    @Test
    public void aForgottenPasswordIsSetAgainThroughTheCodeSentToThePhone() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The code screen sends to the mobile stored here, and the prompt below must name it.
        new UserPreferences(from).edit().id().put(rule.me).mobile().put("13800000001").apply();
        // The third argument is BalanceActivity's Intent flattened to a URI string; the last
        // assertion shows that this is where Back leads once the password is set.
        PasswdGetCodeActivity.start(from, 2, new Intent(from, BalanceActivity_.class).toUri(0));
        PasswdGetCodeActivity_ getCode = Robolectric.buildActivity(PasswdGetCodeActivity_.class,
                shadowOf(from).getNextStartedActivity()).setup().get();

        getCode.findViewById(R.id.phone).performClick();
        TextView prompt = (TextView) getCode.findViewById(R.id.prompt);
        waitUntil(() -> prompt.getText().toString().equals("验证码已发送至 13800000001"));
        // The code is read back from the server's store, where the request left it for this
        // mobile.
        String code = (String) rule.server.store.one("codes", c -> c.get("mobile").equals("13800000001")).get("code");
        ((EditText) getCode.findViewById(R.id.code)).setText(code);
        getCode.findViewById(R.id.submit).performClick();
        // On a correct code, the screen starts the next activity and finishes itself.
        waitUntil(() -> shadowOf(getCode).peekNextStartedActivity() != null);
        assertTrue(getCode.isFinishing());

        // Building the input screen from the started Intent means it gets whatever the code screen
        // passed on, rather than extras the test chose.
        PasswdInputActivity_ input = Robolectric.buildActivity(PasswdInputActivity_.class,
                shadowOf(getCode).getNextStartedActivity()).setup().get();
        // The first child of pswView is the single EditText that takes all six digits.
        EditText digits = (EditText) ((ViewGroup) input.findViewById(R.id.pswView)).getChildAt(0);
        digits.setText("135790");
        // The second entry confirms the first; the password is only saved when both match.
        digits.setText("135790");
        waitUntil(() -> input.findViewById(R.id.succ).getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, input.findViewById(R.id.succ).getVisibility());
        assertEquals("135790", rule.server.store.one("payPasswords", p -> p.get("userId").equals(rule.me)).get("pwd"));
        // Back on the success view starts the activity given by the URI passed to start.
        input.onBackPressed();
        assertEquals(BalanceActivity_.class.getName(), shadowOf(input).getNextStartedActivity().getComponent().getClassName());
    }
}

/*
 * Opens PasswdInputActivity directly with a "type" and "vCode" extra and types six-digit entries
 * into its single EditText. It covers type 2, which saves a new password using a code seeded in
 * the server's "codes" table and clears that table. It covers type 1, which must check the stored
 * password first, and type 3, where two different entries reset the screen and nothing is saved.
 */
package com.calnelor.app.ojiasns.wallet;

import static com.calnelor.app.ojiasns.account.AccountServerRule.waitUntil;
import static com.calnelor.app.ojiasns.server.Store.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brilavia.android.base.BaseApplication;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.account.AccountServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class WalletPasswordTest {

    @Rule
    public AccountServerRule rule = new AccountServerRule();

    /**
     * The type picks the flow, and vCode is the code sent along with the new password; it is null
     * when changing a known password.
     */
    private PasswdInputActivity_ open(int type, String vCode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PasswdInputActivity_.class)
                .putExtra("type", type).putExtra("vCode", vCode);
        return Robolectric.buildActivity(PasswdInputActivity_.class, intent).setup().get();
    }

    /** Types six digits into the password boxes. */
    private static void type(PasswdInputActivity_ activity, String password) {
        ((EditText) ((ViewGroup) activity.findViewById(R.id.pswView)).getChildAt(0)).setText(password);
    }

    private static String text(PasswdInputActivity_ activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the pwd of the payPasswords row whose userId is the signed-in user.
     */
    private String savedPassword() {
        return (String) rule.server.store.one("payPasswords", p -> p.get("userId").equals(rule.me)).get("pwd");
    }

    @Test
    public void aForgottenPasswordIsSetAgainWithTheSmsCode() throws Exception {
        // The seeded code matches the vCode the screen is opened with, so the server accepts it;
        // the last assertion checks that the row is gone afterwards.
        rule.server.store.insert("codes", row("mobile", "13800000001", "code", "246810"));
        PasswdInputActivity_ activity = open(2, "246810");

        type(activity, "135790");
        // The move to the confirmation prompt happens on the device, so no wait is needed after
        // the first entry.
        assertEquals("请再输一次新的支付密码", text(activity, R.id.label));
        type(activity, "135790");
        waitUntil(() -> activity.findViewById(R.id.succ).getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.succ).getVisibility());
        assertEquals("135790", savedPassword());
        assertTrue(rule.server.store.table("codes").isEmpty());
    }

    @Test
    public void aChangeNeedsTheOldPasswordFirst() throws Exception {
        rule.server.store.insert("payPasswords", row("userId", rule.me, "pwd", "111111"));
        PasswdInputActivity_ activity = open(1, null);

        // A wrong old password is only known after the server answers, so the error label is
        // polled.
        type(activity, "222222");
        waitUntil(() -> activity.findViewById(R.id.error_label).getVisibility() == View.VISIBLE);
        assertEquals("支付密码错误", text(activity, R.id.error_label));

        type(activity, "111111");
        // The right old password moves the screen on to asking for a new one.
        waitUntil(() -> text(activity, R.id.label).equals("请设置新的示例支付密码"));
        type(activity, "333333");
        type(activity, "333333");
        waitUntil(() -> activity.findViewById(R.id.succ).getVisibility() == View.VISIBLE);
        assertEquals("333333", savedPassword());
    }

    @Test
    public void twoDifferentEntriesStartOverAndSendNothing() {
        // Type 3 is used here to show the mismatch path without any stored password.
        PasswdInputActivity_ activity = open(3, "246810");

        type(activity, "123456");
        // Two different entries show the mismatch error and restore the first prompt, all before
        // anything is sent to the server.
        type(activity, "654321");

        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_label).getVisibility());
        assertEquals("两次输入的密码不一样", text(activity, R.id.error_label));
        assertEquals("请设置新的示例支付密码", text(activity, R.id.label));
        type(activity, "123456");
        // After the reset, the next entry counts as the first one again.
        assertEquals("请再输一次新的支付密码", text(activity, R.id.label));
        assertTrue(rule.server.store.table("payPasswords").isEmpty());
    }
}

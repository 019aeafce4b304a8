/*
 * Robolectric tests of the password-protection screens against AccountServerRule's server store.
 * One sets a question and answer and checks the user's row; the other answers a stored question
 * wrongly, then rightly, and resets the password. Toasts, dialogs and the store's user row with id
 * rule.me are checked after each step.
 */
package com.calnelor.app.ojiasns.news.login;

import static com.calnelor.app.ojiasns.account.AccountServerRule.type;
import static com.calnelor.app.ojiasns.account.AccountServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brilavia.android.base.BaseApplication;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.account.AccountServerRule;
import com.calnelor.app.ojiasns.server.AccountEndpoints;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class AccountProtectTest {

    @Rule
    public AccountServerRule rule = new AccountServerRule();

    private Map<String, Object> me() {
        // The user row whose id is rule.me.
        return rule.server.store.one("users", u -> u.get("id").equals(rule.me));
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void questionAndAnswerAreSetThenTheOverviewShows() throws Exception {
        PassProtectActivity_ activity = Robolectric.buildActivity(PassProtectActivity_.class,
                new Intent().putExtra("type", 2)).setup().get();

        type(activity, R.id.answer, "北京");
        Thread.sleep(450); // DialogHelper drops a toast within 400 ms of the last one
        // Submitting with an answer but no question chosen gives the choose-question toast.
        click(activity, R.id.over);
        assertEquals("请选择问题", ShadowToast.getTextOfLatestToast());

        // the picker lists the server's questions once they have arrived
        waitUntil(() -> {
            click(activity, R.id.question);
            return ShadowDialog.getLatestDialog().findViewById(R.id.content) != null;
        });
        ((View) ShadowDialog.getLatestDialog().findViewById(R.id.content).getParent()).performClick();
        assertEquals("你的出生地是？", ((TextView) activity.findViewById(R.id.question)).getText().toString());

        click(activity, R.id.over);
        // After the question and answer are saved, the screen shows a change button.
        waitUntil(() -> activity.findViewById(R.id.change) != null);

        // The first question has id 1 in the user's row.
        assertEquals(1, me().get("protectQuestionId"));
        assertEquals("北京", me().get("protectAnswer"));
        assertNotNull(activity.findViewById(R.id.change));
    }

    @Test
    public void forgottenPasswordIsResetWithTheRightAnswer() throws Exception {
        me().put("protectQuestionId", 2);
        me().put("protectAnswer", "张三");
        PassForgetActivity_ activity = Robolectric.buildActivity(PassForgetActivity_.class,
                new Intent().putExtra("type", 0).putExtra("account", "13800000001")).setup().get();
        TextView question = (TextView) activity.findViewById(R.id.question);
        // The question loads asynchronously and is shown once the text is non-empty.
        waitUntil(() -> question.getText().length() > 0);
        assertEquals("你母亲的名字是？", question.getText().toString());

        type(activity, R.id.answer, "李四");
        Thread.sleep(450);
        click(activity, R.id.over);
        // A wrong answer gives an error toast and keeps the screen on the question.
        waitUntil(() -> "请输入正确的密保答案".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("请输入正确的密保答案", ShadowToast.getTextOfLatestToast());

        type(activity, R.id.answer, "张三");
        click(activity, R.id.over);
        // The right answer brings up the new-password field.
        waitUntil(() -> activity.findViewById(R.id.pass) != null);

        type(activity, R.id.pass, "12345");
        Thread.sleep(450);
        click(activity, R.id.over);
        // Five characters is below the 6-20 range, so a toast is shown and the screen stays open.
        assertEquals("请输入6-20位密码", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        type(activity, R.id.pass, "newpass1");
        click(activity, R.id.over);
        waitUntil(activity::isFinishing);

        assertTrue(activity.isFinishing());
        // The server stores the new password as its MD5, not as plain text.
        assertEquals(AccountEndpoints.md5("newpass1"), me().get("pwd"));
    }
}

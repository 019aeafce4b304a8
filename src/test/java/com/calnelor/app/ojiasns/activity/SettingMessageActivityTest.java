/*
 * Robolectric test of the message-settings screen with two toggles: one is saved both on the fake
 * server and in UserPreferences, the other is saved locally and hides the voice row.
 */
package com.calnelor.app.ojiasns.activity;

import static com.calnelor.app.ojiasns.account.AccountServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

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

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class SettingMessageActivityTest {

    @Rule
    public AccountServerRule rule = new AccountServerRule();

    @Test
    public void aToggleIsSavedOnTheServerAndLocally() throws Exception {
        SettingMessageActivity activity = Robolectric.buildActivity(SettingMessageActivity_.class).setup().get();
        UserPreferences prefs = new UserPreferences(activity);
        Map<String, Object> me = rule.server.store.byId("users", rule.me);

        // The reciver preference goes from unset (read as 1 here) to 2. The wait watches the local
        // value, and once it ends the user's server row must hold the same 2.
        activity.findViewById(R.id.reciver).performClick();
        waitUntil(() -> prefs.reciver().getOr(1) == 2);
        assertEquals(2, me.get("reciver"));

        // This toggle is checked without a wait: right after the click the preference is false and
        // the voice layout is GONE.
        activity.findViewById(R.id.notify_message).performClick();
        assertFalse(prefs.notifyMessage().getOr(true));
        assertEquals(View.GONE, activity.findViewById(R.id.notify_message_voice_layout).getVisibility());
    }
}

/*
 * Registers the test on EventBus's default bus to collect the AuthData posted by
 * WXEntryActivity.onResp. Each call feeds onResp a successful SendAuth.Resp carrying code "c0de"
 * and a chosen state. A state of "login_" plus the app's package must give socialType 0 and the
 * code, while any other state must give no code and an "auth fail: " message holding the state.
 */
package com.calnelor.app.ojiasns.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.brilavia.android.base.BaseApplication;
import com.calnelor.app.ojiasns.common.AuthData;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class AccountWXEntryTest {

    /**
     * Each posted AuthData is added here in arrival order.
     */
    private final List<AuthData> answers = new ArrayList<>();

    @Before
    public void listen() {
        // Registration happens before each test and is undone after it, so that no test receives
        // events left from another.
        EventBus.getDefault().register(this);
    }

    @After
    public void stop() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus in this package finds subscribers by the method name onEvent and its parameter
     * type.
     */
    public void onEvent(AuthData data) {
        answers.add(data);
    }

    private AuthData answer(String state) {
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = "c0de";
        resp.state = state;
        activity.onResp(resp);
        // Returns the latest event; this relies on onResp having posted it before it returns, and
        // it throws if nothing was posted.
        return answers.get(answers.size() - 1);
    }

    @Test
    public void weChatSignInAnswerCarriesTheCodeOnlyWhenMeantForThisApp() {
        AuthData mine = answer("login_com.calnelor.app.ojiasns");
        assertEquals(0, mine.socialType);
        assertEquals("c0de", mine.data.getString("code"));

        AuthData other = answer("login_other.app");
        assertNull(other.data.getString("code"));
        assertEquals("auth fail: login_other.app", other.data.getString("ex"));
    }
}

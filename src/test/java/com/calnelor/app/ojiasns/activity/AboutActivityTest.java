/*
 * Drives the about screen under Robolectric against the rule's local server. One test reads the
 * version and title text the screen fills in. The other clicks update twice, raising the stored
 * appVersion row between the clicks, and checks which toast each click ends with.
 */
package com.calnelor.app.ojiasns.activity;

import static com.calnelor.app.ojiasns.account.AccountServerRule.waitUntil;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.brilavia.android.base.BaseApplication;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.account.AccountServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class AboutActivityTest {

    @Rule
    public final AccountServerRule rule = new AccountServerRule();

    @Test
    public void showsTheAppNameAndVersionUnderItsTitle() {
        // setup runs create, start and resume, so the views are filled before the asserts read
        // them.
        AboutActivity activity = Robolectric.buildActivity(AboutActivity_.class).setup().get();

        String expected = activity.getString(R.string.app_name) + " V1.0";
        assertEquals(expected, ((TextView) activity.findViewById(R.id.version)).getText().toString());
        assertEquals(activity.getString(R.string.mine_about),
                ((TextView) activity.findViewById(R.id.toolbar_title_name)).getText().toString());
    }

    @Test
    public void theUpdateButtonTellsWhetherTheServerHoldsANewerVersion() throws Exception {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity_.class).setup().get();

        activity.findViewById(R.id.update).performClick();
        // The version check answers after the click returns, so the test waits for a toast before
        // reading it.
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());

        // After this change the second click reports a new version, so a versionCode of 2 is above
        // the app's own.
        rule.server.store.table("appVersion").get(0).put("versionCode", 2);
        Thread.sleep(500); // DialogHelper shows at most one toast in 400 ms
        activity.findViewById(R.id.update).performClick();
        // The first toast is still the latest one, so this wait matches on the new text rather
        // than on any toast being present.
        waitUntil(() -> "有新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("有新版本", ShadowToast.getTextOfLatestToast());
    }
}

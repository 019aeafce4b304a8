/*
 * Checks that the feedback screen refuses whitespace-only text without storing anything, and
 * finishes once the trimmed text is stored in the server's "feedbacks" table.
 */
package com.calnelor.app.ojiasns.activity;

import static com.calnelor.app.ojiasns.account.AccountServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brilavia.android.base.BaseApplication;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.account.AccountServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class FeedbackActivityTest {

    @Rule
    public AccountServerRule rule = new AccountServerRule();

    @Test
    public void sendsTheTrimmedTextAndRefusesBlankText() throws Exception {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity_.class).setup().get();

        activity.contentEdit.setText("   ");
        activity.findViewById(R.id.submit).performClick();
        // The blank check runs before any request, so no row is stored and the screen stays open.
        assertTrue(rule.server.store.table("feedbacks").isEmpty());
        assertFalse(activity.isFinishing());

        activity.contentEdit.setText("  书架打不开 ");
        activity.findViewById(R.id.submit).performClick();
        // Finishing is the signal that the send completed; the stored text has its leading and
        // trailing spaces removed.
        waitUntil(activity::isFinishing);
        assertEquals("书架打不开", rule.server.store.table("feedbacks").get(0).get("content"));
    }
}

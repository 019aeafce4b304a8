/*
 * Follows and unfollows a second user through RelationApi and checks the follows table after each
 * change. toggleFollow takes the current state, returns the new one at once, and later passes the
 * new state to its callback once the server answers. The test checks the returned value, the
 * callback values in order and the server rows.
 */
package com.calnelor.app.ojiasns.account;

import static com.calnelor.app.ojiasns.account.AccountServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brilavia.android.base.BaseApplication;
import com.calnelor.app.ojiasns.server.AccountEndpoints;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class RelationApiTest {

    @Rule
    public AccountServerRule rule = new AccountServerRule();

    @Test
    public void toggleFollowFollowsThenCancels() throws Exception {
        long other = AccountEndpoints.signUp(rule.server.store, "13800000002", "pw", "作者");
        List<Integer> states = new ArrayList<>();

        // Current state 0 gives 1 right away; the callback gets 1 after the follow row exists.
        assertEquals(1, RelationApi.toggleFollow(other, 0, states::add));
        waitUntil(() -> states.size() == 1);
        assertEquals(1, rule.server.store.find("follows", f -> f.get("targetUid").equals(other)).size());

        // Current state 1 gives 0, and the server's row for that target is removed.
        assertEquals(0, RelationApi.toggleFollow(other, 1, states::add));
        waitUntil(() -> states.size() == 2);
        assertEquals(List.of(1, 0), states);
        assertTrue(rule.server.store.find("follows", f -> f.get("targetUid").equals(other)).isEmpty());
    }

    @Test
    public void setAttentionFollowsTheUser() throws Exception {
        long other = AccountEndpoints.signUp(rule.server.store, "13800000002", "pw", "作者");
        List<Boolean> results = new ArrayList<>();

        // With false as the second argument, the callback receives true and a follow row from
        // rule.me to other is stored.
        RelationApi.setAttention(other, false, results::add);
        waitUntil(() -> !results.isEmpty());

        assertEquals(List.of(true), results);
        assertEquals(1, rule.server.store.find("follows", f -> f.get("uid").equals(rule.me)
                && f.get("targetUid").equals(other)).size());
    }
}

/*
 * Checks that a message to a user who shields the sender is reported through EventBus as in
 * progress and then as failed, and that the server stores no chat. The test object is itself the
 * subscriber: onEvent records each Message's state in states, and waitUntil polls until two have
 * arrived. Setup points the push preferences' "server" at the rule's in-process server, signs in
 * as rule.me, signs up a friend, and inserts a shields row with the friend as uid and the current
 * user as target.
 */
package com.calnelor.app.ojiasns.service;

import static com.calnelor.app.ojiasns.account.AccountServerRule.waitUntil;
import static com.calnelor.app.ojiasns.server.Store.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calnelor.app.ojiasns.account.AccountServerRule;
import com.calnelor.app.ojiasns.bar.model.UserBase;
import com.calnelor.app.ojiasns.message.entity.Message;
import com.calnelor.app.ojiasns.server.AccountEndpoints;
import com.calnelor.app.ojiasns.session.UserPreferences;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushConfigFactoryTest {

    @Rule
    public AccountServerRule rule = new AccountServerRule();

    private final List<Integer> states = new ArrayList<>();

    /**
     * EventBus calls this public onEvent method for every Message posted while the test is
     * registered.
     */
    public void onEvent(Message message) {
        states.add(message.state);
    }

    @After
    public void close() {
        EventBus.getDefault().unregister(this);
        // Releases the OrmLite helper shared through OpenHelperManager, which closes its database
        // once the use count reaches zero.
        OpenHelperManager.releaseHelper();
    }

    @Test
    public void aMessageToAUserWhoShieldsUsIsShownSendingThenFailed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("OJIA_PUSH", Context.MODE_PRIVATE).edit()
                .putString("server", rule.server.baseUrl()).commit();
        new UserPreferences(context).edit().id().put(rule.me).nick().put("我").apply();
        UserBase friend = new UserBase();
        friend.id = AccountEndpoints.signUp(rule.server.store, "13800000002", "pw", "朋友");
        // The row reads as the friend shielding rule.me, the sender of the message below.
        rule.server.store.insert("shields", row("uid", friend.id, "targetUid", rule.me));
        // Registered only after setup, so the recorded states come from sendMessage alone.
        EventBus.getDefault().register(this);

        PushConfigFactory.getInstance(context).sendMessage(friend, "在吗", Message.CONTENT_TYPE_TEXT, null);
        // The wait stops at two states, so a later third event would not be seen by the assertion.
        waitUntil(() -> states.size() == 2);

        assertEquals(List.of(Message.STATE_PROGRESS, Message.STATE_FAIL), states);
        // A refused message leaves the chats table empty on the server.
        assertTrue(rule.server.store.table("chats").isEmpty());
    }
}

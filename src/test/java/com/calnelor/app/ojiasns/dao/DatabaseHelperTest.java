/*
 * Robolectric tests for the app's ORMLite database helper and for the DAOs built on its Dao
 * objects. They cover table creation, one draft per post and user, follow and shield flags,
 * per-user message sessions with unread counts, nobility records handed out by bar, and task
 * flags. Each test opens a helper in open() and releases it in close(). The static helpers at the
 * bottom build the users, messages, JSON records and tasks that the DAOs are fed. The session test
 * depends on the signed-in user id kept in UserPreferences, and it switches that id between 1 and
 * 2.
 */
package com.calnelor.app.ojiasns.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.calnelor.app.ojiasns.bar.model.UserBase;
import com.calnelor.app.ojiasns.dao.model.NobilityRecord;
import com.calnelor.app.ojiasns.dao.model.PostDraft;
import com.calnelor.app.ojiasns.dao.model.UserFollow;
import com.calnelor.app.ojiasns.dao.model.UserShield;
import com.calnelor.app.ojiasns.message.entity.Message;
import com.calnelor.app.ojiasns.message.entity.Session;
import com.calnelor.app.ojiasns.model2.Task;
import com.calnelor.app.ojiasns.session.UserPreferences;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private DatabaseHelper helper;

    @Before
    public void open() {
        // not the helper of an earlier test's screens, with their data
        OpenHelperManager.setHelper(null);
        // Opening the helper on a fresh Robolectric application creates the schema that the first
        // test checks.
        helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
    }

    @After
    public void close() {
        // Each getHelper must be matched by releaseHelper, so the manager's usage count drops back
        // and the helper is closed between tests.
        OpenHelperManager.releaseHelper();
    }

    @Test
    public void aFreshInstallHasEveryTable() {
        List<String> tables = new ArrayList<>();
        // sqlite_master lists every schema object, and the filter keeps only tables. The check
        // uses containsAll, so tables beyond the listed ones do not fail it.
        try (Cursor cursor = helper.getReadableDatabase().rawQuery("select name from sqlite_master where type = 'table'", null)) {
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
        }
        assertTrue(tables.containsAll(Arrays.asList("book_read_progress", "book_properties", "book_shelf",
                "message_session", "message_message", "post_draft", "nobility_record", "activity_task",
                "user_follow", "user_shield")));
    }

    @Test
    public void oneDraftIsKeptPerPostAndUser() throws Exception {
        PostDraftDao drafts = new PostDraftDao(helper.getDao(PostDraft.class));

        drafts.savePostDraft(5, 1, "写了一半");
        // A second save for the same post 5 and user 1 replaces the content instead of adding a
        // row. That is why three saves leave two rows.
        drafts.savePostDraft(5, 1, "写完了");
        drafts.savePostDraft(5, 2, "别人的");

        assertEquals(2, drafts.countOf());
        assertEquals("写完了", drafts.getPostDraft(5, 1).content);
        // Deleting post 5's draft for user 1 leaves user 2's draft for the same post untouched.
        drafts.delPostDraft(5, 1);
        assertNull(drafts.getPostDraft(5, 1));
        assertEquals("别人的", drafts.getPostDraft(5, 2).content);
    }

    @Test
    public void followsAndShieldsAreKeptPerUser() throws Exception {
        UserFollowDao follows = new UserFollowDao(helper.getDao(UserFollow.class));
        UserShieldDao shields = new UserShieldDao(helper.getDao(UserShield.class));

        // In these calls the return value equals the state just set: true when following or
        // shielding, false when undoing it.
        assertTrue(follows.follow(7, 1));
        assertTrue(shields.shield(8, true));
        assertTrue(follows.isFollow(7));
        assertFalse(follows.isFollow(8));
        assertTrue(shields.isUserShield(8));

        assertFalse(follows.follow(7, 0));
        assertFalse(shields.shield(8, false));
        assertFalse(follows.isFollow(7));
        assertFalse(shields.isUserShield(8));
    }

    @Test
    public void sessionsArePerPeerOfTheSignedInUserAndCountTheirUnreadMessages() throws Exception {
        // createSession and the one-argument query overloads read the signed-in user from this
        // preference, so user 1 owns the first three sessions.
        new UserPreferences(context).edit().id().put(1L).apply();
        SessionDao sessions = new SessionDao(helper.getDao(Session.class));
        MessageDao messages = new MessageDao(helper.getDao(Message.class));
        Session withA = sessions.createSession(context, user(10, "甲"));
        Session withB = sessions.createSession(context, user(20, "乙"));
        Session empty = sessions.createSession(context, user(30, "丙"));
        // The same peer, 10, under the same user returns the existing session even with a new
        // nick.
        assertEquals(withA.id, sessions.createSession(context, user(10, "甲改名")).id);
        new UserPreferences(context).edit().id().put(2L).apply();
        // Under user 2, the same peer 10 gets a separate session.
        Session otherUsers = sessions.createSession(context, user(10, "甲"));
        assertNotEquals(withA.id, otherUsers.id);

        receive(messages, sessions, withA, 100, 0);
        receive(messages, sessions, withA, 300, 0);
        receive(messages, sessions, withB, 200, 0);
        receive(messages, sessions, withB, 250, 1);
        receive(messages, sessions, otherUsers, 400, 0);

        // After five receives, each taking maxId() as its new id, maxId reads 5.
        assertEquals(5, messages.maxId());
        // User 1's list has two entries. The session with peer 30 has no message and is absent,
        // and user 2's session is excluded. A comes first because its last update, 300, is later
        // than B's, 250.
        List<Session> listed = sessions.find(context, 1);
        assertEquals(2, listed.size());
        assertEquals(withA.id, listed.get(0).id);
        assertEquals(withB.id, listed.get(1).id);
        // B has one unread message (time 200) and one read message (time 250), giving 1.
        assertEquals(1, sessions.unreadCount(context, 1, withB.id));
        assertEquals(1, sessions.unreadCount(context, 2, otherUsers.id));
        new UserPreferences(context).edit().id().put(1L).apply();
        // Without a user id, the count covers the signed-in user 1: A's two unread plus B's one
        // makes 3.
        assertEquals(3, sessions.unreadCount(context));
        List<Session> filled = sessions.findAndFillUnread(context);
        // The filled list keeps the same order, A then B, with their own unread counts.
        assertEquals(2, filled.get(0).unread);
        assertEquals(1, filled.get(1).unread);
    }

    @Test
    public void aNobilityRecordIsKeptOnceADayAndHandedOutOnce() throws Exception {
        // Five inserts leave four rows because the second insert is identical to the first and is
        // not stored twice.
        NobilityRecordDao records = new NobilityRecordDao(helper.getDao(NobilityRecord.class));

        records.insert(record(3, 10, 7, 100));
        records.insert(record(3, 10, 7, 100));
        records.insert(record(3, 10, 8, 101));
        records.insert(record(3, 20, 7, 102));
        records.insert(record(4, 50, 7, 103));
        assertEquals(4, records.countOf());

        // Each find returns a single record and removes it from the table, so the count drops from
        // 4 to 3.
        List<NobilityRecord> first = records.find(3);
        assertEquals(1, first.size());
        assertEquals(10, first.get(0).nobilityId);
        assertEquals(3, records.countOf());
        // ranks above 40 count only in their own bar
        assertEquals(10, records.find(3).get(0).nobilityId);
        // Bar 3's records come out as 10, 10, then 20, after which the bar is empty. Bar 4's
        // record is not touched by finds on bar 3.
        assertEquals(20, records.find(3).get(0).nobilityId);
        assertTrue(records.find(3).isEmpty());
        assertEquals(50, records.find(4).get(0).nobilityId);
    }

    @Test
    public void aTaskIsFlaggedWhenNewOrRaisedAndClearedWhenSeen() throws Exception {
        ActivityTaskDao tasks = new ActivityTaskDao(helper.getDao(Task.class));

        // Task a is marked seen. Only b stays flagged.
        tasks.insert(task("a", 1));
        tasks.insert(task("b", 1));
        tasks.update("a");
        assertEquals(1, tasks.countFlag());
        // Re-inserting a with the same flag 1 does not raise it again.
        tasks.insert(task("a", 1));
        assertEquals(1, tasks.countFlag());
        // Inserting a with a higher flag, 2, marks it again, so two tasks are flagged.
        tasks.insert(task("a", 2));
        assertEquals(2, tasks.countFlag());
    }

    private static UserBase user(long id, String nick) {
        UserBase user = new UserBase();
        user.id = id;
        user.nick = nick;
        return user;
    }

    /**
     * The session's last message and update time are set after the message is stored. The sessions
     * list orders by this update time.
     */
    private static void receive(MessageDao messages, SessionDao sessions, Session session, long time, int isRead) {
        Message message = new Message();
        // The id is taken before create, so each message uses the maxId value read just before it
        // is stored.
        message.id = messages.maxId();
        message.session = session;
        message.type = Message.TYPE_FROM;
        message.content = "你好";
        message.createTime = time;
        message.isRead = isRead;
        messages.create(message);
        session.message = message;
        session.updateTime = time;
        sessions.update(session);
    }

    /**
     * Builds the JSON record that insert consumes: bar id, nobility id and author id at the top
     * level, plus a nested user with id and nick.
     */
    private static JSONObject record(long barId, long nobilityId, long userId, long authorId) throws Exception {
        return new JSONObject().put("barId", barId).put("nobilityId", nobilityId).put("authorId", authorId)
                .put("user", new JSONObject().put("id", userId).put("nick", "用户" + userId));
    }

    private static Task task(String id, long flag) {
        Task task = new Task();
        task.item_id = id;
        task.item_flag = flag;
        return task;
    }
}

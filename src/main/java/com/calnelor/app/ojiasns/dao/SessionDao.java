/*
 * Stores chat sessions between the signed-in user and other users, and counts unread messages with
 * raw SQL that joins message_message to message_session. The signed-in user's id comes from
 * UserPreferences. createSession creates or refreshes a session and find lists the sessions that
 * have a message. findAndFillUnread and the unreadCount overloads count messages with is_read 0,
 * per session or in total.
 */
package com.calnelor.app.ojiasns.dao;

import android.content.Context;

import com.calnelor.app.ojiasns.bar.model.UserBase;
import com.calnelor.app.ojiasns.message.entity.Session;
import com.calnelor.app.ojiasns.session.UserPreferences;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.List;

public class SessionDao extends RuntimeExceptionDao<Session, Long> {

    public SessionDao(Dao<Session, Long> dao) {
        super(dao);
    }

    /**
     * Looks up the session by the other user's id and the signed-in user's id, then reuses the
     * first match or starts a new one. It copies in the other user's nick and head so that stored
     * names stay current. Returns null for a null user.
     */
    public Session createSession(Context context, UserBase user) {
        Session session = null;
        if (user != null) {
            long uId = (Long) (new UserPreferences(context)).id().get();

            List<Session> sessionList = null;
            try {
                sessionList = queryBuilder().where().eq("session_id", user.id).and().eq("user_id", uId).query();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            if (sessionList != null && !sessionList.isEmpty()) {
                session = sessionList.get(0);
            } else {
                session = new Session();
            }

            session.uId = uId;
            session.sId = user.id;
            session.name = user.nick;
            session.head = user.head;
            createOrUpdate(session);
        }
        return session;
    }

    /**
     * Only sessions with a message are listed, newest update_time first.
     */
    public List<Session> find(Context context, long userId) {
        List<Session> sessionList = null;
        try {
            sessionList = queryBuilder().orderBy("update_time", false).where().eq("user_id", userId).
                    and().isNotNull("message_id").query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return sessionList;
    }

    /**
     * Runs one grouped query instead of one count per session, then matches rows to sessions by
     * comparing ids as strings. Example: the row ["12", "3"] sets unread to 3 on session 12.
     * Sessions with no unread row keep their current unread value.
     */
    public List<Session> findAndFillUnread(Context context) {
        List<Session> sessionList = null;
        UserPreferences preferences = new UserPreferences(context);
        if (preferences != null) {
            sessionList = this.find(context, (Long) preferences.id().get());
            if (sessionList != null && !sessionList.isEmpty()) {
                // Parameters are bound as strings, so is_read is compared with "0".
                GenericRawResults<String[]> result = this.queryRaw("select m.session_id, count(m.id) from message_message m " +
                        "join message_session s on s.id = m.session_id where m.is_read = ? and s.user_id = ? group by m.session_id",
                        "0", String.valueOf(preferences.id().get()));
                if (result != null) {
                    for (String[] values : result) {
                        for (Session session : sessionList) {
                            if (String.valueOf(session.id).equals(values[0])) {
                                session.unread = Long.parseLong(values[1]);
                                break;
                            }
                        }
                    }
                }
            }
        }
        return sessionList;
    }

    /**
     * Total unread messages across all of the signed-in user's sessions. Returns 0 when the result
     * cannot be read.
     */
    public long unreadCount(Context context) {
        long count = 0;
        UserPreferences preferences = new UserPreferences(context);
        if (preferences != null) {
            GenericRawResults<String[]> result = this.queryRaw("select count(m.id) from message_message m " +
                    "join message_session s on s.id = m.session_id  where m.is_read = ? and s.user_id = ?",
                    "0", String.valueOf(preferences.id().get()));
            if (result != null) {
                try {
                    // count returns one row even when nothing matches, so the first result always
                    // holds the number.
                    return Long.parseLong(result.getFirstResult()[0]);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        return count;
    }

    /**
     * The same count, limited to one session of the given user.
     */
    public long unreadCount(Context context, long userId, long sessionId) {
        GenericRawResults<String[]> result = this.queryRaw("select count(m.id) from message_message m " +
                        "join message_session s on s.id = m.session_id  where m.is_read = ? " +
                        "and s.user_id = ? and s.id = ?",
                "0", String.valueOf(userId), String.valueOf(sessionId));
        if (result != null) {
            try {
                return Long.parseLong(result.getFirstResult()[0]);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }
}

/*
 * DAO for chat messages that also reports the next id after the highest stored one.
 */
package com.calnelor.app.ojiasns.dao;

import com.calnelor.app.ojiasns.message.entity.Message;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;

public class MessageDao extends RuntimeExceptionDao<Message, Long> {

    public MessageDao(Dao<Message, Long> dao) {
        super(dao);
    }

    public long maxId() {
        // Example: when the highest stored id is 41, this returns 42.
        return queryRawValue("select max(id) + 1 from message_message");
    }
}

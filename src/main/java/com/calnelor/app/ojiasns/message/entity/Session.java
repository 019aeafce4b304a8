/*
 * Stores one conversation in the message_session table: the id in sId with its name and head, an
 * unread count, an update time, and a foreign link to the latest Message. getUser() turns the id,
 * name and head into a UserBase.
 */
package com.calnelor.app.ojiasns.message.entity;

import com.calnelor.app.ojiasns.bar.model.UserBase;
import com.calnelor.app.ojiasns.dao.model.DaoModel;
import com.j256.ormlite.table.DatabaseTable;
import com.j256.ormlite.field.DatabaseField;

@DatabaseTable(tableName = "message_session")
public class Session extends DaoModel {
    /**
     * session见id，即用户id
     */
    @DatabaseField(columnName = "session_id")
    public long sId;
    @DatabaseField(columnName = "user_id")
    public long uId;
    @DatabaseField(columnName = "name")
    public String name;
    @DatabaseField(columnName = "head")
    public String head;
    @DatabaseField(columnName = "unread")
    public long unread;
    @DatabaseField(columnName = "update_time")
    public long updateTime;
    /**
     * Nullable foreign key in column message_id. It is refreshed automatically when the session is
     * loaded.
     */
    @DatabaseField(columnName = "message_id", canBeNull = true, foreignAutoRefresh = true, foreign = true)
    public Message message;// 最后一条聊天记录
    @DatabaseField(columnName = "last_view_id")
    public long last_view_id;

    /**
     * Builds a new UserBase on each call and uses sId, not uId, as its id, so edits to the result
     * do not reach the session.
     */
    public UserBase getUser() {
        UserBase user = new UserBase();
        user.id = sId;
        user.nick = name;
        user.head = head;
        return user;
    }
}

package com.calnelor.app.ojiasns.message.entity;

import com.calnelor.app.ojiasns.bar.model.UserBase;
import com.calnelor.app.ojiasns.dao.model.DaoModel;
import com.j256.ormlite.d.a;
import com.j256.ormlite.field.d;

@a(a = "message_session")
public class Session extends DaoModel {
    /**
     * session见id，即用户id
     */
    @d(a = "session_id")
    public long sId;
    @d(a = "user_id")
    public long uId;
    @d(a = "name")
    public String name;
    @d(a = "head")
    public String head;
    @d(a = "unread")
    public long unread;
    @d(a = "update_time")
    public long updateTime;
    @d(a = "message_id", e = true, u = true, i = true)
    public Message message;// 最后一条聊天记录
    @d(a = "last_view_id")
    public long last_view_id;

    /**
     * Builds a new UserBase on every call, so edits to it are not written back. Its id comes from
     * sId, not uId.
     */
    public UserBase getUser() {
        UserBase user = new UserBase();
        user.id = sId;
        user.nick = name;
        user.head = head;
        return user;
    }
}

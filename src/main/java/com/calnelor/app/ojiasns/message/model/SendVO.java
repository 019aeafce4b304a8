/*
 * Turns a chat Message into an outgoing payload. build() copies the send id and content type, sets
 * the receiver from the message's session, and fills the sender from the logged-in user's stored
 * preferences.
 */
package com.calnelor.app.ojiasns.message.model;

import com.calnelor.app.ojiasns.message.entity.Message;
import com.calnelor.app.ojiasns.session.UserPreferences;
import com.brilavia.android.base.AppStore;

import java.io.Serializable;

public class SendVO implements Serializable {
    public String msgId;
    public long receiver;
    public SimpleUser sender;
    public long senderUid;
    public int msgType;// 1:用户消息 3:会话消息 a七牛上传
    public String contentType;
    public String content;

    public static SendVO build(Message message) {
        SendVO vo = new SendVO();
        vo.msgId = message.sendId;
        vo.msgType = 1;
        // Requires message.session to be set, because the receiver comes from the session's sId.
        vo.receiver = message.session.sId;
        vo.contentType = message.contentType;
        // Text messages send content. Every other content type, image and audio included, sends
        // contentExtra.
        if (Message.CONTENT_TYPE_TEXT.equals(message.contentType))
            vo.content = message.content;
        else
            vo.content = message.contentExtra;

        // 当前登录用户作为发送者
        UserPreferences preferences = new UserPreferences(AppStore.application);
        // The sender's id, nick and head are read from preferences on each call, so they reflect
        // whoever is logged in when build runs.
        SimpleUser sender = new SimpleUser();
        sender.uid = preferences.id().get();
        sender.nick = preferences.nick().get();
        sender.head = preferences.head().get();
        vo.sender = sender;
        return vo;
    }
}

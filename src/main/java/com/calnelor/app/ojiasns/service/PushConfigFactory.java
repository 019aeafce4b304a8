/*
 * Sends and receives private messages over the push client. Outgoing messages pass from
 * sendMessage or resend to send, which stores and announces them as in progress. A new thread then
 * uploads any image or audio, posts the message to the push server's HTTP send endpoint, and
 * stores and announces the final state. Incoming pushes reach the registered Receiver, which
 * parses them and calls receive to store the message and possibly notify. The static client and
 * singleton are built lazily under synchronized getters, and each state change is posted as the
 * Message itself on the default EventBus.
 */
package com.calnelor.app.ojiasns.service;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.calnelor.app.ojiasns.OjiaApplication;
import com.calnelor.app.ojiasns.account.MediaUploader;
import com.calnelor.app.ojiasns.bar.model.UserBase;
import com.calnelor.app.ojiasns.common.request.ApiRequest;
import com.calnelor.app.ojiasns.dao.DatabaseHelper;
import com.calnelor.app.ojiasns.dao.MessageDao;
import com.calnelor.app.ojiasns.dao.SessionDao;
import com.calnelor.app.ojiasns.message.MessageListActivity_;
import com.calnelor.app.ojiasns.message.entity.Message;
import com.calnelor.app.ojiasns.message.entity.Session;
import com.calnelor.app.ojiasns.message.model.SendVO;
import com.brilavia.android.base.ApiHost;
import com.brilavia.android.base.AppStore;
import com.brilavia.android.base.util.NetworkUtil;
import com.calnelor.push.AbstractPushMessageReceiver;
import com.calnelor.push.PushClient;
import com.calnelor.push.PushPrefs;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 推送客户端与私信收发: 消息先存入本地(发送中), 上传图片/语音后经推送服务器发出, 再存为成功或失败;
 * 推送客户端收到的私信存为收到的消息, 聊天未打开时按会话发通知. 每次变化都以 Message 事件通知聊天界面.
 */
public class PushConfigFactory {

    /**
     * Written under the appId key in the OJIA_PUSH preferences before the client is built.
     */
    private static final String APP_ID = "ojia";

    /**
     * Built once per process and shared by every caller of getClient, including OjiaService.
     */
    private static PushClient client;
    private static PushConfigFactory instance;

    private final Context context;
    private final SessionDao sessionDao;
    private final MessageDao messageDao;

    /**
     * Opens both DAOs from the OrmLite helper. The getClient call ensures the Receiver that feeds
     * receive is registered once this singleton exists.
     */
    private PushConfigFactory(Context context) throws SQLException {
        this.context = context;
        DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        sessionDao = new SessionDao(helper.getDao(Session.class));
        messageDao = new MessageDao(helper.getDao(Message.class));
        getClient(context);
    }

    /**
     * 推送客户端所需的应用 id 与服务器地址 (系统属性 "push.host" 指向别处时用它, 否则是 PushPrefs 的默认),
     * 收到的消息交给 receive.
     */
    public static synchronized PushClient getClient(Context context) {
        // Preferences are written and the Receiver registered only on the first call. A later
        // change to push.host has no effect while the process lives.
        if (client == null) {
            Context app = context.getApplicationContext();
            SharedPreferences.Editor prefs = app.getSharedPreferences("OJIA_PUSH", Context.MODE_PRIVATE).edit();
            prefs.putString("appId", APP_ID);
            // Without the property, no server key is written, so any value already stored stays.
            if (System.getProperty("push.host") != null) {
                prefs.putString("server", System.getProperty("push.host"));
            }
            // commit writes synchronously, so the values are in place before PushClient is
            // constructed.
            prefs.commit();
            IntentFilter filter = new IntentFilter("com.calnelor.push.AbstractPushMessageReceiver.MESSAGE");
            if (Build.VERSION.SDK_INT >= 26) {
                app.registerReceiver(new Receiver(), filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                app.registerReceiver(new Receiver(), filter);
            }
            client = new PushClient();
        }
        return client;
    }

    public static synchronized PushConfigFactory getInstance(Context context) {
        if (instance == null) {
            try {
                // The application context is kept, since this singleton outlives whatever screen
                // called it.
                instance = new PushConfigFactory(context.getApplicationContext());
            } catch (SQLException e) {
                // A database failure becomes unchecked, so callers of getInstance see an
                // IllegalStateException.
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    public boolean isConnected() {
        // Reports only whether the device has a network, not whether the push client is connected.
        return NetworkUtil.isNetworkAvailable();
    }

    public void reconnect(Context context) {
        getClient(context).refresh(context);
    }

    /**
     * type: text, image (media "img" 文件) 或 audio (media "audio" 文件, "audioTime").
     */
    public void sendMessage(UserBase targetUser, String content, String type, Bundle media) {
        Session session = sessionDao.createSession(context, targetUser);
        Message message = new Message();
        // The id is taken from messageDao.maxId(); receive does the same for incoming messages.
        message.id = messageDao.maxId();
        // A fresh random UUID per outgoing message; incoming messages store the sender's msgId
        // here instead.
        message.sendId = UUID.randomUUID().toString();
        message.session = session;
        message.type = Message.TYPE_TO;
        message.mType = Message.M_TYPE_NORMAL;
        message.contentType = type;
        message.content = content;
        // The user's own messages count as read from the start.
        message.isRead = 1;
        message.createTime = message.sendTime = System.currentTimeMillis();
        if (media != null && media.get("img") != null) {
            message.image = "file://" + ((File) media.get("img")).getAbsolutePath();
        }
        if (media != null && media.get("audio") != null) {
            message.audio = ((File) media.get("audio")).getAbsolutePath();
            // The duration arrives as a string under audioTime; a missing value counts as 0.
            message.audioTime = Integer.parseInt(media.getString("audioTime", "0"));
        }
        // Stored before any network work, so the message appears in the chat even if sending
        // fails.
        messageDao.create(message);
        session.message = message;
        session.updateTime = message.createTime;
        // The conversation shows this message as its latest and is timestamped with its creation
        // time.
        sessionDao.update(session);
        send(message);
    }

    public void resend(UserBase targetUser, long messageId) {
        Message message = messageDao.queryForId(messageId);
        // Only failed messages are sent again; an in-progress or delivered message is ignored, so
        // a second tap cannot send it twice.
        if (message != null && message.state == Message.STATE_FAIL) {
            send(message);
        }
    }

    private void send(final Message message) {
        // The in-progress state is saved and posted on the caller's thread before the worker
        // starts.
        message.state = Message.STATE_PROGRESS;
        messageDao.update(message);
        EventBus.getDefault().post(message);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The && short-circuits: if an image upload returns no URL, deliver never runs and
                // the state becomes failed. contentExtra stays empty, so a resend uploads again.
                message.state = upload(message) && deliver(message) ? Message.STATE_OK : Message.STATE_FAIL;
                messageDao.update(message);
                // Posted from the worker thread, so subscribers that touch views must switch to
                // the main thread themselves.
                EventBus.getDefault().post(message);
            }
        }).start();
    }

    /** 图片和语音先上传, 地址放进 contentExtra. */
    private boolean upload(Message message) {
        // Text messages skip uploading, as does media whose contentExtra is already set, for
        // example a resend after an upload that succeeded but a delivery that failed.
        if (!Message.CONTENT_TYPE_TEXT.equals(message.contentType) && android.text.TextUtils.isEmpty(message.contentExtra)) {
            boolean image = Message.CONTENT_TYPE_IMAGE.equals(message.contentType);
            String path = image ? message.image.replace("file://", "") : message.audio;
            // The endpoint and form field name both follow the type: images go to /post/uploadImg
            // as img, audio to /post/uploadAudio as audio.
            String url = new MediaUploader().uploadFile(ApiHost.getBaseUrl() + (image ? "/post/uploadImg" : "/post/uploadAudio"),
                    image ? "img" : "audio", new File(path));
            // A null or empty URL counts as a failed upload.
            if (url == null || url.isEmpty()) {
                return false;
            }
            message.contentExtra = url;
        }
        return true;
    }

    private boolean deliver(Message message) {
        ApiRequest request = new ApiRequest(Request.Method.POST,
                PushPrefs.getServerUrl(context).replaceFirst("^ws", "http") + "/push/send");
        request.addParam("msg", JSON.toJSONString(SendVO.build(message)));
        try {
            // Success means the reply is JSON with status "0"; any other status, a non-JSON body
            // or any exception gives false.
            return "0".equals(new JSONObject(request.executeSync()).optString("status"));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 收到的私信 (发给当前登录用户的): 存入发送者的会话 (新发送者则新建会话), 发 Message 事件,
     * 该会话的聊天未打开时发通知, 点开即进入聊天.
     */
    void receive(SendVO vo) {
        // Compared as strings, so receiver 42 matches uid "42". A message without a sender, or
        // addressed to anyone else, is dropped.
        if (vo.sender == null || !String.valueOf(vo.receiver).equals(AppStore.getUid())) {
            return;
        }
        // Builds just enough of a UserBase from the sender's id, nick and head to find or create
        // the conversation.
        UserBase sender = new UserBase();
        sender.id = vo.sender.uid;
        sender.nick = vo.sender.nick;
        sender.head = vo.sender.head;
        Session session = sessionDao.createSession(context, sender);
        Message message = new Message();
        message.id = messageDao.maxId();
        message.sendId = vo.msgId;
        message.session = session;
        message.type = Message.TYPE_FROM;
        message.mType = Message.M_TYPE_NORMAL;
        message.contentType = vo.contentType;
        // For image and audio, the content is the remote address, stored both in the media field
        // and in contentExtra.
        if (Message.CONTENT_TYPE_IMAGE.equals(vo.contentType)) {
            message.image = message.contentExtra = vo.content;
        } else if (Message.CONTENT_TYPE_AUDIO.equals(vo.contentType)) {
            message.audio = message.contentExtra = vo.content;
        } else {
            message.content = vo.content;
        }
        // Incoming messages are stored as already succeeded and never pass through send.
        message.state = Message.STATE_OK;
        message.createTime = message.sendTime = System.currentTimeMillis();
        messageDao.create(message);
        session.message = message;
        session.updateTime = message.createTime;
        sessionDao.update(session);
        EventBus.getDefault().post(message);
        // A notification is shown unless OjiaApplication.lastActiveTime equals this conversation's
        // id.
        if (OjiaApplication.lastActiveTime != session.id) {
            Intent intent = new Intent(context, MessageListActivity_.class).putExtra("sessionId", session.id);
            // The id comes from the conversation id as a string, so a new message replaces that
            // conversation's earlier notification.
            NotificationHelper.showNotification(context, NotificationHelper.notificationId(String.valueOf(session.id)),
                    session.name, message.title(), intent);
        }
    }

    /** 推送客户端的消息: 内容为私信 (SendVO) 的交给 receive, 其余不是私信. */
    static class Receiver extends AbstractPushMessageReceiver {
        @Override
        public void onMessage(Context context, String content, String custom) {
            // Parse errors drop the push quietly, as does a null result.
            SendVO vo;
            try {
                vo = JSON.parseObject(content, SendVO.class);
            } catch (RuntimeException e) {
                return;
            }
            if (vo != null) {
                // May create the singleton here, opening the database on first use.
                getInstance(context).receive(vo);
            }
        }

        /**
         * Binding, unbinding and notification taps are ignored; only onMessage does any work.
         */
        @Override
        public void onBind(Context context, int status, String os, String appId, String userId, String data, String extra) {
        }

        @Override
        public void onUnbind(Context context, int status, String os, String appId, String userId, String extra) {
        }

        @Override
        public void onNotificationClicked(Context context, String title, String content, String custom) {
        }
    }
}

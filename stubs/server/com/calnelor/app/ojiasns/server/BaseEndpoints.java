// Part of the API server replacement: the base library's endpoints. Uploaded files (sent by
// MultipartRequest) are kept in memory and served back as they are at https URLs (the app's picture
// lists fetch pictures over https only); the push server that PushClient binds to and polls hands
// each bound device the messages queued in the "push" table (rows content, custom) for it (pushId)
// or for the user last signed in on it (uid, "deviceUsers"): a user's message reaches each of their
// devices once.
package com.calnelor.app.ojiasns.server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import static com.calnelor.app.ojiasns.server.Store.row;

public class BaseEndpoints {

    static void register(ApiServer server) {
        Map<String, byte[]> files = new ConcurrentHashMap<>();
        AtomicInteger uploads = new AtomicInteger();
        ApiServer.Endpoint upload = call -> {
            if (call.files.isEmpty()) {
                throw new ApiError("no file sent");
            }
            Map.Entry<String, byte[]> file = call.files.entrySet().iterator().next();
            String name = uploads.incrementAndGet() + "_" + file.getKey();
            files.put(name, file.getValue());
            return row("url", server.httpsUrl() + "/file?name=" + name);
        };
        server.on("/post/uploadImg", upload);
        server.on("/post/uploadAudio", upload);
        server.on("/file", call -> {
            byte[] data = files.get(call.param("name"));
            if (data == null) {
                throw new ApiError("no such file");
            }
            return data;
        });

        server.on("/push/bind", call -> {
            String pushId = call.param("pushId");
            server.store.delete("pushDevices", d -> pushId.equals(d.get("pushId")));
            server.store.insert("pushDevices", row("pushId", pushId, "appId", call.param("appId", "")));
            return null;
        });
        server.on("/push/poll", call -> {
            String pushId = call.param("pushId");
            if (server.store.one("pushDevices", d -> pushId.equals(d.get("pushId"))) == null) {
                throw new ApiError("not bound");
            }
            Map<String, Object> user = server.store.one("deviceUsers", d -> pushId.equals(d.get("pushId")));
            Object uid = user != null ? user.get("uid") : null;
            List<Map<String, Object>> queued = server.store.find("push", m -> pushId.equals(m.get("pushId"))
                    || uid != null && uid.equals(m.get("uid")) && reached(m).add(pushId));
            server.store.delete("push", m -> m.get("pushId") != null && queued.contains(m));
            if (queued.isEmpty()) {
                return null;
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> m : queued) {
                list.add(row("content", m.get("content"), "custom", m.get("custom")));
            }
            JSONObject message = new JSONObject(true);
            message.put("code", "message");
            message.put("msgList", list);
            return message.toJSONString();
        });
    }

    /** The devices a user's message has reached. */
    @SuppressWarnings("unchecked")
    private static Set<String> reached(Map<String, Object> message) {
        return (Set<String>) message.computeIfAbsent("reached", k -> new HashSet<String>());
    }
}

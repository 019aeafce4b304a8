// Part of the API server replacement: the base library's endpoints. Uploaded files (sent by
// MultipartRequest) are kept in memory and served back as they are at https URLs (the app's picture
// lists fetch pictures over https only); the push server that PushClient binds to and polls hands
// each bound device the messages queued for it in the "push" table (rows pushId, content, custom).
package com.calnelor.app.ojiasns.server;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;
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
            List<Map<String, Object>> queued = server.store.find("push", m -> pushId.equals(m.get("pushId")));
            server.store.delete("push", queued::contains);
            if (queued.isEmpty()) {
                return null;
            }
            JSONObject message = new JSONObject(true);
            message.put("code", "message");
            message.put("msgList", queued);
            return message.toJSONString();
        });
    }
}

// Part of the API server replacement: the app's newest version, one row of the "appVersion" table
// (versionCode, versionName; seeded with the app's own version, since no screen releases one, and a
// test may raise it), and the check of the version the app runs ("ver") against it.
package com.calnelor.app.ojiasns.server;

import java.util.LinkedHashMap;
import java.util.Map;

import static com.calnelor.app.ojiasns.server.AccountEndpoints.id;
import static com.calnelor.app.ojiasns.server.Store.row;

public class VersionEndpoints {

    static void register(ApiServer server) {
        Store store = server.store;
        store.insert("appVersion", row("versionCode", 1, "versionName", "1.0"));

        server.on("/app/version", call -> {
            Map<String, Object> newest = new LinkedHashMap<>(store.table("appVersion").get(0));
            newest.put("haveNewVersion", id(newest, "versionCode") > call.longParam("ver", 0) ? 1 : 0);
            return newest;
        });
    }
}

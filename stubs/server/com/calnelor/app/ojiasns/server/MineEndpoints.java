// Part of the API server replacement: the mine tab, its settings and the message lists. My home data,
// favourites ("favorites": uid, postId; no app screen adds one), feedback, message settings, the
// users someone follows, the shield list, the privileges of paid nobility orders, and the message
// lists, read from what others did: trends (threads and floors of the users I follow), replies
// (floors on my threads, comments on my posts), ticks (comments that name me in uids) and system
// messages ("userMessages": uid, text, createTime; no app screen sends one). The mine tab's task rows
// ("tasks", shaped as the app's Task) are a small seed: no app screen makes one.
package com.calnelor.app.ojiasns.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static com.calnelor.app.ojiasns.server.AccountEndpoints.id;
import static com.calnelor.app.ojiasns.server.Store.row;

public class MineEndpoints {

    static void register(ApiServer server) {
        Store store = server.store;

        server.on("/myData/info", call -> {
            Map<String, Object> me = AccountEndpoints.me(store, call);
            long uid = id(me);
            return row("id", uid, "head", me.get("head"), "nick", me.get("nick"), "sign", me.get("mySign"),
                    "user", user(store, uid), "mentionExt", me.getOrDefault("mentionExt", 1),
                    "reciver", me.getOrDefault("reciver", 1),
                    "postCount", store.find("posts", p -> uid == id(p, "uid") && id(p, "mainPostId") == 0).size(),
                    "followCount", store.find("follows", f -> uid == id(f, "uid")).size(),
                    "fansCount", store.find("follows", f -> uid == id(f, "targetUid")).size(),
                    "attentionBarCount", store.find("barFans", f -> uid == id(f, "uid")).size());
        });
        server.on("/user/setting", call -> {
            Map<String, Object> me = AccountEndpoints.me(store, call);
            String name = call.param("settingName");
            if (!name.equals("mentionExt") && !name.equals("reciver")) {
                throw new ApiError("no such setting " + name);
            }
            me.put(name, call.intParam("settingValue", 1));
            return row("state", 1);
        });
        server.on("/feedback/add", call -> {
            store.insert("feedbacks", row("uid", call.uidOrGuest(), "content", call.param("content"),
                    "createTime", System.currentTimeMillis()));
            return row("state", 1);
        });

        // the mine tab's task rows, each leading to a screen of the app
        store.insert("tasks", row("item_id", "bar", "item_name", "逛逛书吧", "item_icon", "",
                "item_url", "ouj://toBarIndex?barId=1", "item_flag", 1));
        store.insert("tasks", row("item_id", "book", "item_name", "今日好书", "item_icon", "",
                "item_url", "ouj://toBookInfo?bookId=1", "item_flag", 1));
        server.on("/activity/settingItems", call -> store.table("tasks"));

        // favourites, 10 a page from page 0
        server.on("/myData/favorites", call -> {
            long uid = call.uid();
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> f : newestFirst(store.find("favorites", f -> uid == id(f, "uid")))) {
                Map<String, Object> p = store.byId("posts", id(f, "postId"));
                if (p != null) {
                    rows.add(row("post", post(store, p), "user", user(store, id(p, "uid"))));
                }
            }
            int size = call.intParam("count", 10);
            int current = Math.max(0, call.intParam("p", 0));
            int from = Math.min(rows.size(), current * size);
            return row("posts", rows.subList(from, Math.min(rows.size(), from + size)), "page", row("currentPage", current,
                    "totalPage", (rows.size() + size - 1) / size, "maxResults", size, "totalRecords", rows.size()));
        });
        server.on("/postFavorite/cancle", call -> {
            long uid = call.uid();
            long postId = call.longParam("postId", 0);
            return row("state", store.delete("favorites", f -> uid == id(f, "uid") && postId == id(f, "postId")) > 0 ? 1 : 0);
        });

        // the users targetUid follows, as /relationship/followers lists its fans
        server.on("/relationship/followings", call -> {
            long uid = call.longParam("targetUid", 0);
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> f : store.find("follows", f -> uid == id(f, "uid"))) {
                long target = id(f, "targetUid");
                rows.add(row("id", target, "following", BarEndpoints.follows(store, target, uid) ? 1 : 0,
                        "user", user(store, target)));
            }
            int size = call.intParam("count", 20);
            int current = Math.max(0, call.intParam("page", 0));
            int from = Math.min(rows.size(), current * size);
            return row("list", rows.subList(from, Math.min(rows.size(), from + size)), "page", row("currentPage", current,
                    "totalPage", Math.max(0, (rows.size() - 1) / size), "maxResults", size, "totalRecords", rows.size()));
        });
        server.on("/userShield/getMy", call -> {
            long uid = call.uid();
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> s : newestFirst(store.find("shields", s -> uid == id(s, "uid")))) {
                rows.add(user(store, id(s, "targetUid")));
            }
            return timeline(call, "timeline", rows, "users");
        });

        // nobilities: per author the highest paid nobility order
        server.on("/myData/privilege", call -> {
            Map<String, Object> me = AccountEndpoints.me(store, call);
            long uid = id(me);
            Map<Long, Map<String, Object>> tops = new java.util.LinkedHashMap<>();
            for (Map<String, Object> o : store.find("orders", o -> uid == id(o, "uid") && id(o, "state") == 4)) {
                tops.merge(id(o, "authorId"), o, (x, y) -> id(y, "nobilityId") > id(x, "nobilityId") ? y
                        : id(y, "nobilityId") == id(x, "nobilityId") && id(y, "expireTime") > id(x, "expireTime") ? y : x);
            }
            List<Map<String, Object>> nobilities = new ArrayList<>();
            for (Map<String, Object> top : tops.values()) {
                long authorId = id(top, "authorId");
                Map<String, Object> author = store.one("users", u -> authorId == id(u, "authorId"));
                Map<String, Object> nobility = store.byId("nobilities", id(top, "nobilityId"));
                nobilities.add(row("authorId", authorId, "authorName", author == null ? "" : author.get("nick"),
                        "nobilityId", nobility.get("id"), "nobilityName", nobility.get("name"),
                        "topNobilityId", nobility.get("id"), "topNobilityName", nobility.get("name"),
                        "nobilityExpireTime", id(top, "expireTime"), "coolDay", 0));
            }
            return row("vipLevel", me.getOrDefault("vipLevel", 1), "vipExperience", me.getOrDefault("vipExperience", 0),
                    "currentVipExperience", 0, "nextVipExperience", 100, "myNobilities", nobilities);
        });

        // message lists, newest first
        server.on("/message/trends", call -> timeline(call, "timeLine", trends(store, call.uid()), "trends"));
        server.on("/message/lastTrends", call -> {
            List<Map<String, Object>> trends = trends(store, call.uid());
            return trends.isEmpty() ? null : trends.get(0).get("trendsPost");
        });
        server.on("/message/reply", call -> {
            long uid = call.uid();
            List<Map<String, Object>> replies = new ArrayList<>();
            for (Map<String, Object> f : store.find("posts", f -> uid != id(f, "uid") && id(f, "mainPostId") != 0)) {
                Map<String, Object> thread = store.byId("posts", id(f, "mainPostId"));
                if (thread != null && uid == id(thread, "uid")) {
                    replies.add(row("createTime", id(f, "createTime"), "replyPost", mainPost(store, f), "mainPost", post(store, thread)));
                }
            }
            for (Map<String, Object> c : store.find("comments", c -> uid != id(c, "uid"))) {
                Map<String, Object> p = store.byId("posts", id(c, "postId"));
                if (p != null && uid == id(p, "uid")) {
                    replies.add(row("createTime", id(c, "createTime"), "replyPost", mainPost(store, c), "mainPost", post(store, p)));
                }
            }
            return timeline(call, "timeLine", latestFirst(replies), "replies");
        });
        server.on("/message/tick", call -> {
            long uid = call.uid();
            List<Map<String, Object>> ticks = new ArrayList<>();
            for (Map<String, Object> c : store.find("comments", c -> Arrays.asList(
                    String.valueOf(c.get("uids")).split("[^0-9]+")).contains(String.valueOf(uid)))) {
                ticks.add(mainPost(store, c));
            }
            return timeline(call, "timeLine", latestFirst(ticks), "ticks");
        });
        server.on("/userMessage/view", call -> {
            long uid = call.uid();
            List<Map<String, Object>> messages = new ArrayList<>();
            for (Map<String, Object> m : newestFirst(store.find("userMessages", m -> uid == id(m, "uid")))) {
                messages.add(row("id", id(m), "type", 0, "text", m.get("text"), "createTime", m.get("createTime")));
            }
            return timeline(call, "timeline", messages, "messages");
        });
    }

    /** Threads (type 1) and floors (type 2) of the users uid follows. */
    private static List<Map<String, Object>> trends(Store store, long uid) {
        List<Map<String, Object>> trends = new ArrayList<>();
        for (Map<String, Object> p : store.find("posts", p -> BarEndpoints.follows(store, uid, id(p, "uid")))) {
            Map<String, Object> thread = id(p, "mainPostId") == 0 ? p : store.byId("posts", id(p, "mainPostId"));
            if (thread != null) {
                trends.add(row("createTime", id(p, "createTime"), "type", thread == p ? 1 : 2,
                        "mainPost", mainPost(store, thread), "trendsPost", mainPost(store, p)));
            }
        }
        return latestFirst(trends);
    }

    /** A post or comment row with its writer, as the app's MainPostModel. */
    private static Map<String, Object> mainPost(Store store, Map<String, Object> p) {
        return row("post", post(store, p), "user", user(store, id(p, "uid")));
    }

    /** A post (or comment) row as the app's Post. */
    private static Map<String, Object> post(Store store, Map<String, Object> p) {
        long postId = id(p);
        return row("id", postId, "postId", postId, "barId", p.get("barId"), "uid", p.get("uid"), "title", p.get("title"),
                "content", p.get("content"), "pics", p.get("pics"), "audio", p.get("audio"), "audioTime", p.get("audioTime"),
                "createTime", p.get("createTime"), "lastReplyTime", p.getOrDefault("lastReplyTime", p.get("createTime")),
                "supportCount", store.find("supports", s -> postId == id(s, "postId")).size(),
                "commentCount", store.find("comments", c -> postId == id(c, "postId")).size());
    }

    /** The user as the app's UserBase, with its id. */
    private static Map<String, Object> user(Store store, long uid) {
        Map<String, Object> user = AccountEndpoints.userBase(store, uid);
        user.put("id", uid);
        return user;
    }

    private static List<Map<String, Object>> newestFirst(List<Map<String, Object>> rows) {
        rows.sort(Comparator.comparingLong((Map<String, Object> r) -> id(r)).reversed());
        return rows;
    }

    private static List<Map<String, Object>> latestFirst(List<Map<String, Object>> rows) {
        rows.sort(Comparator.comparingLong((Map<String, Object> r) -> id(r, "createTime")).reversed());
        return rows;
    }

    /** One page of rows under key from the offset in param, with hasmore, next (1: more) and the next offset. */
    private static Map<String, Object> timeline(Call call, String param, List<Map<String, Object>> rows, String key) {
        int from = Math.min(rows.size(), Math.max(0, call.intParam(param, 0)));
        int to = Math.min(rows.size(), from + call.intParam("count", 20));
        boolean more = to < rows.size();
        return row(key, new ArrayList<>(rows.subList(from, to)), "hasmore", more, "next", more ? 1 : 0,
                "timeline", String.valueOf(to));
    }
}

// Part of the API server replacement: the home tab. Bars (table "bars", shaped as the app's MyBar)
// and the head banners are a small seed, since no screen creates them; fans and posts counts and
// the follow flag come from the "barFans" and "posts" tables. Recommended, hot and new bars, bars
// by category, the user's followed bars, and the timeline of suggested posts.
package com.calnelor.app.ojiasns.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static com.calnelor.app.ojiasns.server.AccountEndpoints.id;
import static com.calnelor.app.ojiasns.server.Store.row;

public class HomeEndpoints {

    static final int PAGE_SIZE = 20;
    static final String[] CATEGORIES = {"小说", "杂志", "出版书", "漫画"};

    static void register(ApiServer server) {
        Store store = server.store;
        seed(server);

        server.on("/bar/getBan", call -> row("bans", store.table("banners")));
        server.on("/bar/guide", call -> {
            long uid = call.uidOrGuest();
            List<Map<String, Object>> categories = new ArrayList<>();
            for (int i = 0; i < CATEGORIES.length; i++) {
                categories.add(row("id", i + 1, "name", CATEGORIES[i], "icon", ""));
            }
            return row("recommendArr", bars(store, uid, b -> Boolean.TRUE.equals(b.get("recommend")), null, 3),
                    "hotArr", bars(store, uid, b -> true, HOT, 3),
                    "freshArr", bars(store, uid, b -> true, NEW, 3),
                    "categoryArr", categories);
        });
        server.on("/bar/list/recommend", call -> page(call, "p", bars(store, call.uidOrGuest(),
                b -> Boolean.TRUE.equals(b.get("recommend")), null, 0)));
        server.on("/bar/list/hot", call -> page(call, "p", bars(store, call.uidOrGuest(), b -> true, HOT, 0)));
        server.on("/bar/list/fresh", call -> page(call, "p", bars(store, call.uidOrGuest(), b -> true, NEW, 0)));
        server.on("/bar/list/category", call -> {
            long category = call.longParam("p", 0);
            return page(call, "page", bars(store, call.uidOrGuest(), b -> id(b, "category") == category, null, 0));
        });
        server.on("/bar/list/attention", call -> {
            long uid = call.uid();
            return page(call, "p", bars(store, uid, b -> follows(store, uid, id(b)), null, 0));
        });
        server.on("/bar/list/attentionNoPage", call -> {
            long uid = call.uid();
            return row("bars", bars(store, uid, b -> follows(store, uid, id(b)), null, 0));
        });
        server.on("/bar/random/recommend", call -> {
            long uid = call.uidOrGuest();
            List<Map<String, Object>> others = bars(store, uid, b -> !follows(store, uid, id(b)), null, 0);
            Collections.shuffle(others);
            return row("bars", others.subList(0, Math.min(3, others.size())));
        });
        server.on("/post/homepage", call -> {
            long uid = call.uidOrGuest();
            long before = call.longParam("timeline", Long.MAX_VALUE);
            List<Map<String, Object>> posts = store.find("posts",
                    p -> id(p, "mainPostId") == 0 && id(p, "lastReplyTime") < before);
            posts.sort(Comparator.comparingLong((Map<String, Object> p) -> id(p, "lastReplyTime")).reversed());
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> post : posts.subList(0, Math.min(PAGE_SIZE, posts.size()))) {
                long postId = id(post);
                Map<String, Object> bar = store.byId("bars", id(post, "barId"));
                Map<String, Object> shown = row("id", postId, "uid", post.get("uid"), "barId", post.get("barId"),
                        "barName", bar == null ? "" : bar.get("name"), "title", post.get("title"),
                        "content", post.get("content"), "audio", post.get("audio"), "audioTime", post.get("audioTime"),
                        "supportCount", post.getOrDefault("supportCount", 0),
                        "commentCount", post.getOrDefault("commentCount", 0),
                        "lastReplyTime", post.get("lastReplyTime"), "createTime", post.get("createTime"));
                list.add(row("id", postId, "userInfo", post.get("user"), "barName", shown.get("barName"),
                        "ispoint", store.one("supports", s -> uid == id(s, "uid") && postId == id(s, "postId")) != null,
                        "postArr", row("post", shown, "picarr", post.get("pics"), "bigarr", post.get("bigPics"))));
            }
            boolean more = posts.size() > list.size();
            String timeline = list.isEmpty() ? null : String.valueOf(id(posts.get(list.size() - 1), "lastReplyTime"));
            return row("list", list, "hasmore", more, "timeline", timeline);
        });
    }

    static final Comparator<Map<String, Object>> HOT =
            Comparator.comparingLong((Map<String, Object> b) -> id(b, "fansCount") + id(b, "postCount")).reversed();
    static final Comparator<Map<String, Object>> NEW =
            Comparator.comparingLong((Map<String, Object> b) -> id(b, "createTime")).reversed();

    static boolean follows(Store store, long uid, long barId) {
        return store.one("barFans", f -> uid == id(f, "uid") && barId == id(f, "barId")) != null;
    }

    /** The bars that pass where, as MyBar for the user uid (0: a guest), in order, at most limit (0: all). */
    static List<Map<String, Object>> bars(Store store, long uid, java.util.function.Predicate<Map<String, Object>> where,
                                          Comparator<Map<String, Object>> order, int limit) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> bar : store.find("bars", where)) {
            long barId = id(bar);
            Map<String, Object> shown = row("id", barId, "barId", barId, "name", bar.get("name"), "intro", bar.get("intro"),
                    "cover", bar.get("cover"), "createTime", bar.get("createTime"),
                    "fansCount", store.find("barFans", f -> barId == id(f, "barId")).size(),
                    "postCount", store.find("posts", p -> barId == id(p, "barId") && id(p, "mainPostId") == 0).size(),
                    "isAttention", uid != 0 && follows(store, uid, barId) ? 1 : 0);
            found.add(shown);
        }
        if (order != null) {
            found.sort(order);
        }
        return limit > 0 && found.size() > limit ? new ArrayList<>(found.subList(0, limit)) : found;
    }

    /** The page (from 1) named by the parameter pageParam, as the app's CategoryBar: bars and the page info. */
    static Map<String, Object> page(Call call, String pageParam, List<Map<String, Object>> rows) {
        int current = Math.max(1, call.intParam(pageParam, 1));
        int total = (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        int from = Math.min(rows.size(), (current - 1) * PAGE_SIZE);
        return row("bars", rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE)),
                "page", row("currentPage", current, "totalPage", total, "maxResults", PAGE_SIZE,
                        "firstResult", from, "totalRecords", rows.size()));
    }

    private static void seed(ApiServer server) {
        Store store = server.store;
        if (!store.table("bars").isEmpty()) {
            return;
        }
        String[][] bars = {
                {"小说", "聊小说，等更新", "1", "true", "e57373"},
                {"杂志", "每期杂志的读后感", "2", "false", "64b5f6"},
                {"出版书", "纸书和电子书", "3", "true", "81c784"},
                {"漫画", "连载漫画讨论", "4", "false", "ffb74d"},
                {"新书", "新上架的书", "1", "false", "ba68c8"},
                {"读书会", "一起读一本书", "3", "true", "4db6ac"}};
        long now = System.currentTimeMillis();
        for (int i = 0; i < bars.length; i++) {
            store.insert("bars", row("name", bars[i][0], "intro", bars[i][1],
                    "cover", server.art(Integer.parseInt(bars[i][4], 16)),
                    "category", Long.parseLong(bars[i][2]), "recommend", Boolean.parseBoolean(bars[i][3]),
                    "createTime", now - (bars.length - i) * 86400000L));
        }
        store.insert("banners", row("imgUrl", server.art(0x7986cb), "clickType", "3", "clickTarget", "1", "sortNum", 1));
        store.insert("banners", row("imgUrl", server.art(0xf06292), "clickType", "5", "clickTarget", "1", "sortNum", 2));
    }
}

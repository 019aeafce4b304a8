// Part of the API server replacement: bars and posts. A bar's page and its threads, a thread with
// its floors (posts whose mainPostId is the thread) and each floor's comments, a user's pages
// (threads, floors, followed bars and users, followers), reporting and moderating posts. The bars are
// HomeEndpoints' seed; posts, comments, likes, bar fans and follows are the rows that sending,
// liking, joining and following (AccountEndpoints) leave, read here with counts worked out from them.
package com.calnelor.app.ojiasns.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static com.calnelor.app.ojiasns.server.AccountEndpoints.id;
import static com.calnelor.app.ojiasns.server.AccountEndpoints.userBase;
import static com.calnelor.app.ojiasns.server.Store.row;

public class BarEndpoints {

    static final int PAGE_SIZE = 20;

    static void register(ApiServer server) {
        Store store = server.store;

        server.on("/bar/getBarMainInfo", call -> {
            long uid = call.uidOrGuest();
            Map<String, Object> bar = bar(store, call.longParam("barId", 0));
            long today = AccountEndpoints.dayStart(System.currentTimeMillis());
            boolean signed = store.one("signs", s -> uid == id(s, "userId") && id(bar) == id(s, "barId")
                    && today == id(s, "day")) != null;
            // the tabs of the bar's books: one per category, as the author home has them
            Map<Long, Map<String, Object>> types = new java.util.LinkedHashMap<>();
            for (Map<String, Object> b : store.find("books", b -> id(bar) == id(b, "barId"))) {
                types.putIfAbsent(id(b, "categoryid"), row("id", id(b, "categoryid"), "name", b.get("categoryname")));
            }
            return row("bar", barV3(store, uid, bar), "sigin", signed, "bs", new ArrayList<>(types.values()));
        });
        server.on("/post/getBarPostList", call -> {
            long uid = call.uidOrGuest();
            long barId = id(bar(store, call.longParam("barId", 0)));
            int type = call.intParam("type", 2);
            List<Map<String, Object>> threads = store.find("posts", p -> barId == id(p, "barId")
                    && id(p, "mainPostId") == 0 && (type != 3 || id(p, "essenceType") == 1));
            threads.sort(Comparator.comparingLong((Map<String, Object> p) ->
                    type == 1 ? id(p, "createTime") : lastReply(store, p)).reversed());
            return timeline(call, threads, "list", p -> row("id", id(p), "userInfo", userToken(store, id(p, "uid")),
                    "postArr", row("post", postV3(store, p), "picarr", p.get("pics"), "bigarr", p.get("bigPics")),
                    "ispoint", supported(store, uid, id(p)), "barName", bar(store, barId).get("name")));
        });

        // a thread, its floors and their comments
        server.on("/post/getApplyPostList", call -> {
            long uid = call.uidOrGuest();
            Map<String, Object> thread = thread(store, call.longParam("postId", 0));
            long threadId = id(thread);
            long floorUid = call.longParam("floorId", 0);
            List<Map<String, Object>> floors = floors(store, threadId);
            if ("0".equals(call.param("type", "1"))) {
                java.util.Collections.reverse(floors);
            }
            floors.removeIf(f -> floorUid != 0 && floorUid != id(f, "uid"));
            Map<String, Object> author = userBase(store, id(thread, "uid"));
            Map<String, Object> answer = timeline(call, floors, "postComments", f -> row("id", id(f),
                    "post", post(store, thread, f), "nick", userBase(store, id(f, "uid")).get("nick"),
                    "head", userBase(store, id(f, "uid")).get("head"),
                    "uid", id(f, "uid"), "createTime", f.get("createTime"), "ispoint", supported(store, uid, id(f)),
                    "list", comments(store, id(f), id(thread, "uid"))));
            // the thread itself comes with the first page only (sent without a timeline); later pages append floors
            if (call.params.containsKey("timeline")) {
                return answer;
            }
            answer.putAll(row("post", post(store, thread, thread), "authorId", author.get("authorId"),
                    "ispoint", supported(store, uid, threadId), "barname", bar(store, id(thread, "barId")).get("name"),
                    "head", author.get("head"), "nick", author.get("nick"), "uid", id(thread, "uid")));
            return answer;
        });
        server.on("/post/getMoreCommentList", call -> {
            Map<String, Object> floor = store.one("posts", p -> call.longParam("postId", 0) == id(p));
            if (floor == null) {
                throw new ApiError("帖子不存在");
            }
            long threadUid = id(thread(store, id(floor, "mainPostId") == 0 ? id(floor) : id(floor, "mainPostId")), "uid");
            List<Map<String, Object>> all = comments(store, id(floor), threadUid);
            for (Map<String, Object> c : all) {
                c.put("head", userBase(store, id(c, "uid")).get("head"));
            }
            return timeline(call, all, "usercomments", c -> c);
        });

        // a user's pages
        server.on("/user/viewUserInfoV3", call -> {
            long me = call.uidOrGuest();
            Map<String, Object> user = user(store, call.longParam("targetUid", 0));
            long uid = id(user);
            Map<String, Object> base = userBase(store, uid);
            base.put("id", uid);
            List<Map<String, Object>> bars = new ArrayList<>();
            for (Map<String, Object> fan : store.find("barFans", f -> uid == id(f, "uid"))) {
                bars.add(row("id", id(fan, "barId"), "name", bar(store, id(fan, "barId")).get("name"), "barLv", 1));
            }
            return row("user", base, "following", me == uid ? -1 : follows(store, me, uid) ? 1 : 0,
                    "followCount", store.find("follows", f -> uid == id(f, "uid")).size(),
                    "fansCount", store.find("follows", f -> uid == id(f, "targetUid")).size(),
                    "userSign", user.get("mySign"), "barFans", bars);
        });
        server.on("/user/getMainUserInfo", call -> {
            long me = call.uidOrGuest();
            long uid = id(user(store, call.longParam("mainUid", 0)));
            return row("info", userToken(store, uid), "attention", follows(store, me, uid),
                    "postnum", store.find("posts", p -> uid == id(p, "uid") && id(p, "mainPostId") == 0).size(),
                    "applypostnum", store.find("posts", p -> uid == id(p, "uid") && id(p, "mainPostId") != 0).size(),
                    "attentionuser", store.find("follows", f -> uid == id(f, "uid")).size(),
                    "barfansnum", store.find("barFans", f -> uid == id(f, "uid")).size());
        });
        // a user's lists; the author home screen sends the user as "authorId"
        server.on("/post/getPostList", call -> {
            long uid = call.longParam("mainUid", call.longParam("authorId", 0));
            return timeline(call, newestFirst(store.find("posts", p -> uid == id(p, "uid") && id(p, "mainPostId") == 0)),
                    "list", p -> postV3(store, p));
        });
        server.on("/post/getUserApplyList", call -> {
            long uid = call.longParam("mainUid", call.longParam("authorId", 0));
            return timeline(call, repliedThreads(store, uid), "infos", t -> {
                List<Map<String, Object>> mine = new ArrayList<>();
                for (Map<String, Object> f : floors(store, id(t))) {
                    if (uid == id(f, "uid")) {
                        mine.add(postV3(store, f));
                    }
                }
                return row("post", postV3(store, t), "posts", mine, "bar", barV3(store, uid, bar(store, id(t, "barId"))));
            });
        });
        server.on("/bar/list/userattention", call -> {
            long me = call.uidOrGuest();
            List<Map<String, Object>> fans = store.find("barFans", f -> call.longParam("mainUid", call.longParam("authorId", 0)) == id(f, "uid"));
            return timeline(call, fans, "bars", f -> barV3(store, me, bar(store, id(f, "barId"))));
        });
        server.on("/user/attentionUserInfo", call -> {
            long me = call.uidOrGuest();
            List<Map<String, Object>> follows = store.find("follows", f -> call.longParam("mainUid", call.longParam("authorId", 0)) == id(f, "uid"));
            return timeline(call, follows, "userinfos", f -> {
                Map<String, Object> token = userToken(store, id(f, "targetUid"));
                token.put("isattention", follows(store, me, id(f, "targetUid")));
                return token;
            });
        });
        server.on("/relationship/followers", call -> {
            long uid = call.longParam("targetUid", 0);
            List<Map<String, Object>> fans = store.find("follows", f -> uid == id(f, "targetUid"));
            return page(call, "page", fans, "list", f -> row("id", id(f, "uid"),
                    "following", follows(store, uid, id(f, "uid")) ? 1 : 0, "user", user(store, f)));
        });
        server.on("/myData/main-post", call -> {
            long uid = call.longParam("targetUid", 0);
            return page(call, "p", newestFirst(store.find("posts", p -> uid == id(p, "uid") && id(p, "mainPostId") == 0)),
                    "posts", p -> post(store, p, p));
        });
        server.on("/myData/reply-post", call -> {
            long uid = call.longParam("targetUid", 0);
            return page(call, "p", repliedThreads(store, uid), "replies", t -> {
                List<Map<String, Object>> mine = new ArrayList<>();
                for (Map<String, Object> f : floors(store, id(t))) {
                    if (uid == id(f, "uid")) {
                        mine.add(post(store, t, f));
                    }
                }
                return row("mainPost", post(store, t, t), "replyPost", mine, "bar", row("id", id(t, "barId"),
                        "name", bar(store, id(t, "barId")).get("name")));
            });
        });

        // reporting and moderating
        server.on("/feedback/reportPost", call -> {
            store.insert("reports", row("uid", call.uid(), "postId", call.longParam("postId", 0),
                    "createTime", System.currentTimeMillis()));
            return row("state", 1);
        });
        // a bar's managers (manageBarIds of their account) lock (type 1) or delete (type 4) its posts
        server.on("/manage/setPostAttr", call -> {
            long uid = call.uid();
            long postId = call.longParam("postId", 0);
            Map<String, Object> post = store.one("posts", p -> postId == id(p));
            if (post == null) {
                throw new ApiError("帖子不存在");
            }
            manager(store, uid, id(post, "barId"));
            int type = call.intParam("type", 0);
            if (type == 4) {
                store.delete("posts", p -> postId == id(p) || postId == id(p, "mainPostId"));
            } else if (type == 1) {
                post.put("lockType", 1);
            } else {
                throw new ApiError("unknown type " + type);
            }
            return row("state", 1);
        });
        // silences a user's posts and comments everywhere (AccountEndpoints refuses them until it ends)
        server.on("/manage/slientUser", call -> {
            manager(store, call.uid(), 0);
            long target = id(user(store, call.longParam("targetUid", 0)));
            // type 1, 2, 3 ban for 24 hours, 3 days, 7 days; 999 bans for good
            int type = call.intParam("type", 1);
            long days = type == 2 ? 3 : type == 3 ? 7 : 1;
            store.delete("silences", s -> target == id(s, "uid"));
            store.insert("silences", row("uid", target, "until",
                    type == 999 ? Long.MAX_VALUE : System.currentTimeMillis() + days * 86400000L));
            return row("state", 1);
        });
        server.on("/manage/delComment", call -> {
            long uid = call.uid();
            long commentId = call.longParam("commentId", 0);
            Map<String, Object> comment = store.one("comments", c -> commentId == id(c));
            Map<String, Object> post = comment == null ? null : store.one("posts", p -> id(p) == id(comment, "postId"));
            manager(store, uid, post == null ? 0 : id(post, "barId"));
            return row("state", store.delete("comments", c -> commentId == id(c)) > 0 ? 1 : 0);
        });
    }

    private static Map<String, Object> bar(Store store, long barId) throws ApiError {
        Map<String, Object> bar = store.byId("bars", barId);
        if (bar == null) {
            throw new ApiError("吧不存在");
        }
        return bar;
    }

    /** Refuses a user who does not manage the bar (0: any bar): the app's UserToken.manageBarIds. */
    private static void manager(Store store, long uid, long barId) throws ApiError {
        Map<String, Object> user = store.one("users", u -> uid == id(u));
        Object bars = user == null ? null : user.get("manageBarIds");
        if (bars instanceof java.util.Collection) {
            for (Object bar : (java.util.Collection<?>) bars) {
                if (barId == 0 || barId == ((Number) bar).longValue()) {
                    return;
                }
            }
        }
        throw new ApiError("没有管理权限");
    }

    private static Map<String, Object> thread(Store store, long postId) throws ApiError {
        Map<String, Object> thread = store.one("posts", p -> postId == id(p) && id(p, "mainPostId") == 0);
        if (thread == null) {
            throw new ApiError("帖子不存在");
        }
        return thread;
    }

    private static Map<String, Object> user(Store store, long uid) throws ApiError {
        Map<String, Object> user = store.one("users", u -> uid == id(u));
        if (user == null) {
            throw new ApiError("用户不存在");
        }
        return user;
    }

    /** The user ("uid") of a row, e.g. the follower of a follows row, as the app's UserBase. */
    private static Map<String, Object> user(Store store, Map<String, Object> follow) {
        Map<String, Object> base = userBase(store, id(follow, "uid"));
        base.put("id", id(follow, "uid"));
        return base;
    }

    private static Map<String, Object> userToken(Store store, long uid) {
        Map<String, Object> base = userBase(store, uid);
        return row("id", uid, "nick", base.get("nick"), "head", base.get("head"), "sign", base.get("sign"));
    }

    static boolean follows(Store store, long uid, long target) {
        return store.one("follows", f -> uid == id(f, "uid") && target == id(f, "targetUid")) != null;
    }

    private static boolean supported(Store store, long uid, long postId) {
        return store.one("supports", s -> uid == id(s, "uid") && postId == id(s, "postId")) != null;
    }

    /** A thread's floors, oldest first; each carries its floor number (2 for the first reply). */
    private static List<Map<String, Object>> floors(Store store, long threadId) {
        List<Map<String, Object>> floors = store.find("posts", p -> threadId == id(p, "mainPostId"));
        floors.sort(Comparator.comparingLong((Map<String, Object> p) -> id(p)));
        for (int i = 0; i < floors.size(); i++) {
            floors.get(i).put("floor", i + 2);
        }
        return floors;
    }

    /** The comments of a floor, oldest first, as the app's CommentsList and UserComments. */
    private static List<Map<String, Object>> comments(Store store, long floorId, long threadUid) {
        List<Map<String, Object>> shown = new ArrayList<>();
        for (Map<String, Object> c : store.find("comments", c -> floorId == id(c, "postId"))) {
            Map<String, Object> user = userBase(store, id(c, "uid"));
            shown.add(row("id", id(c), "postId", floorId, "commentId", id(c), "uid", id(c, "uid"),
                    "nick", user.get("nick"), "content", c.get("content"), "createTime", c.get("createTime"),
                    "publishtime", c.get("createTime"), "louzhu", threadUid == id(c, "uid")));
        }
        return shown;
    }

    /** The time of a thread's last floor, or of the thread itself. */
    private static long lastReply(Store store, Map<String, Object> thread) {
        long last = id(thread, "createTime");
        for (Map<String, Object> f : store.find("posts", p -> id(thread) == id(p, "mainPostId"))) {
            last = Math.max(last, id(f, "createTime"));
        }
        return last;
    }

    private static List<Map<String, Object>> newestFirst(List<Map<String, Object>> posts) {
        posts.sort(Comparator.comparingLong((Map<String, Object> p) -> id(p)).reversed());
        return posts;
    }

    /** The threads the user wrote floors in, the latest reply first. */
    private static List<Map<String, Object>> repliedThreads(Store store, long uid) {
        List<Map<String, Object>> threads = new ArrayList<>();
        for (Map<String, Object> f : newestFirst(store.find("posts", p -> uid == id(p, "uid") && id(p, "mainPostId") != 0))) {
            Map<String, Object> t = store.one("posts", p -> id(p) == id(f, "mainPostId"));
            if (t != null && !threads.contains(t)) {
                threads.add(t);
            }
        }
        return threads;
    }

    /** A post as the app's Post: a thread or one of its floors (the thread author's floors are louzhu). */
    private static Map<String, Object> post(Store store, Map<String, Object> thread, Map<String, Object> p) {
        long postId = id(p);
        boolean isThread = p == thread;
        Map<String, Object> post = row("id", postId, "postId", postId, "barId", p.get("barId"), "uid", p.get("uid"),
                "user", user(store, p), "title", p.get("title"), "content", p.get("content"),
                "audio", p.get("audio"), "audioTime", p.get("audioTime"), "pics", p.get("pics"), "bigPics", p.get("bigPics"),
                "createTime", p.get("createTime"), "lastReplyTime", isThread ? lastReply(store, p) : p.get("createTime"),
                "lockType", p.getOrDefault("lockType", 0), "floor", isThread ? 1 : p.get("floor"),
                "louzhu", id(thread, "uid") == id(p, "uid"),
                "supportCount", store.find("supports", s -> postId == id(s, "postId")).size(),
                "commentCount", isThread ? store.find("posts", f -> postId == id(f, "mainPostId")).size()
                        : store.find("comments", c -> postId == id(c, "postId")).size());
        return post;
    }

    /** A thread or floor as the app's PostV3. */
    private static Map<String, Object> postV3(Store store, Map<String, Object> p) {
        Map<String, Object> post = post(store, p, p);
        post.put("mainPostId", p.get("mainPostId"));
        post.put("barName", store.byId("bars", id(p, "barId")) == null ? "" : store.byId("bars", id(p, "barId")).get("name"));
        post.remove("pics");
        post.remove("bigPics");
        return post;
    }

    private static Map<String, Object> barV3(Store store, long uid, Map<String, Object> bar) {
        Map<String, Object> shown = HomeEndpoints.bars(store, uid, b -> id(b) == id(bar), null, 0).get(0);
        // a book's bar is its author's (GiftEndpoints seeds the author's account): authorId, and uid for the author's home
        Map<String, Object> book = store.one("books", b -> id(bar) == id(b, "barId"));
        long authorId = book == null ? id(bar, "authorId") : id(book, "authorId");
        Map<String, Object> author = store.one("users", u -> authorId > 0 && authorId == id(u, "authorId"));
        shown.put("authorId", authorId);
        shown.put("uid", author == null ? 0 : id(author));
        shown.put("replyCount", store.find("posts", p -> id(bar) == id(p, "barId") && id(p, "mainPostId") != 0).size());
        return shown;
    }

    /** One page of rows under key, paged by the "timeline" offset, with hasmore and the next timeline. */
    private static Map<String, Object> timeline(Call call, List<Map<String, Object>> rows, String key,
                                                ApiFunction show) throws ApiError {
        int from = Math.min(rows.size(), Math.max(0, call.intParam("timeline", 0)));
        int to = Math.min(rows.size(), from + call.intParam("count", PAGE_SIZE));
        List<Map<String, Object>> shown = new ArrayList<>();
        for (Map<String, Object> r : rows.subList(from, to)) {
            shown.add(show.apply(r));
        }
        return row(key, shown, "hasmore", to < rows.size(), "timeline", String.valueOf(to));
    }

    /** One page (from 0) of rows under key, with the page info of the app's PageModel (totalPage: the last page). */
    private static Map<String, Object> page(Call call, String pageParam, List<Map<String, Object>> rows, String key,
                                            ApiFunction show) throws ApiError {
        int size = call.intParam("count", PAGE_SIZE);
        int current = Math.max(0, call.intParam(pageParam, 0));
        int from = Math.min(rows.size(), current * size);
        List<Map<String, Object>> shown = new ArrayList<>();
        for (Map<String, Object> r : rows.subList(from, Math.min(rows.size(), from + size))) {
            shown.add(show.apply(r));
        }
        return row(key, shown, "page", row("currentPage", current, "totalPage", Math.max(0, (rows.size() - 1) / size),
                "maxResults", size, "firstResult", from, "totalRecords", rows.size()));
    }

    interface ApiFunction {
        Map<String, Object> apply(Map<String, Object> row) throws ApiError;
    }
}

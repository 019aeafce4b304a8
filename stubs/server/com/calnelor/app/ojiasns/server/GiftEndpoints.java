// Part of the API server replacement: authors, gifts, ranks and the sign rank. The gifts are a small
// seed (no screen creates them), and so are the authors' accounts: one user per author of
// BookEndpoints' books. Every gift or flower given is a "giftLog" row (uid, authorId, bookId, giftId,
// count, oPoint spent, time); the records and all the gift, flower and honour ranks are worked out
// from those rows. A gift is paid from the user's oCoin balance (WalletEndpoints: in hundredths, a
// gift adds an "ocoinSpent" row); each user has FREE_FLOWERS free flowers a day.
package com.calnelor.app.ojiasns.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.ToLongFunction;

import static com.calnelor.app.ojiasns.server.AccountEndpoints.dayStart;
import static com.calnelor.app.ojiasns.server.AccountEndpoints.id;
import static com.calnelor.app.ojiasns.server.Store.row;

public class GiftEndpoints {

    static final long FLOWER = 1;
    static final int FREE_FLOWERS = 3;
    private static final long DAY = 24 * 3600 * 1000L;

    static void register(ApiServer server) {
        Store store = server.store;
        seed(server);

        // an author's pages
        server.on("/user/authorIndexV3", call -> {
            long me = call.uidOrGuest();
            long authorId = call.longParam("authorId", 0);
            Map<String, Object> user = authorUser(store, authorId);
            long uid = id(user);
            List<Map<String, Object>> books = store.find("books", b -> authorId == id(b, "authorId"));
            List<Map<String, Object>> finished = new ArrayList<>();
            Map<String, Object> latest = null;
            for (Map<String, Object> b : books) {
                if (id(b, "finished") == 1) {
                    finished.add(book(store, b));
                } else if (latest == null || id(b) > id(latest)) {
                    latest = b;
                }
            }
            List<Map<String, Object>> posts = new ArrayList<>();
            List<Map<String, Object>> threads = store.find("posts", p -> uid == id(p, "uid") && id(p, "mainPostId") == 0);
            threads.sort(Comparator.comparingLong((Map<String, Object> p) -> id(p)).reversed());
            for (Map<String, Object> p : threads.subList(0, Math.min(3, threads.size()))) {
                posts.add(row("id", id(p), "barId", p.get("barId"), "uid", uid, "title", p.get("title"),
                        "content", p.get("content"), "createTime", p.get("createTime")));
            }
            List<Map<String, Object>> gifts = new ArrayList<>();
            for (Map.Entry<Long, Long> g : sum(store.find("giftLog", l -> authorId == id(l, "authorId")
                    && id(l, "giftId") != FLOWER), l -> id(l, "giftId"), l -> id(l, "count")).entrySet()) {
                Map<String, Object> gift = store.byId("gifts", g.getKey());
                gifts.add(row("giftId", g.getKey(), "giftName", gift.get("name"), "giftImg", gift.get("img"),
                        "giftCount", g.getValue(), "authorId", authorId));
            }
            Map<String, Object> base = userBase(store, uid);
            List<Map<String, Object>> nobles = nobilityUsers(store, authorId);
            base.put("nobilityUsers", nobles);
            base.put("nobilityCount", nobles.size());
            return row("user", base, "author", row("uid", uid, "name", user.get("nick"), "headUrl", user.get("head"),
                            "introduction", user.get("mySign"), "flowerCount", flowers(store, l -> authorId == id(l, "authorId"))),
                    "authorDepiction", user.get("mySign"), "authorIntroduction", user.get("mySign"),
                    "fansCount", store.find("follows", f -> uid == id(f, "targetUid")).size(),
                    "followCount", store.find("follows", f -> uid == id(f, "uid")).size(),
                    "postAllCount", threads.size(), "userLatestPostList", posts, "finishedBookList", finished,
                    "latestBook", latest == null ? null : book(store, latest),
                    "following", me == uid ? -1 : BarEndpoints.follows(store, me, uid) ? 1 : 0,
                    "ownFlowerCount", freeFlowers(store, me), "giftList", gifts);
        });
        server.on("/auth/getMainAuthorInfo", call -> {
            long me = call.uidOrGuest();
            long uid = call.longParam("authorId", 0);
            Map<String, Object> user = store.one("users", u -> uid == id(u));
            if (user == null) {
                throw new ApiError("用户不存在");
            }
            long authorId = id(user, "authorId");
            Map<Long, Map<String, Object>> types = new LinkedHashMap<>();
            long barId = 0;
            for (Map<String, Object> b : store.find("books", b -> authorId > 0 && authorId == id(b, "authorId"))) {
                types.putIfAbsent(id(b, "categoryid"), row("id", id(b, "categoryid"), "name", b.get("categoryname")));
                barId = id(b, "barId");
            }
            List<Object> heads = new ArrayList<>();
            for (Map<String, Object> n : nobilityUsers(store, authorId)) {
                heads.add(n.get("head"));
            }
            return row("author", row("id", authorId, "uid", uid, "name", user.get("nick"), "headurl", user.get("head"),
                            "introduction", user.get("mySign")),
                    "attention", BarEndpoints.follows(store, me, uid),
                    "postnum", store.find("posts", p -> uid == id(p, "uid") && id(p, "mainPostId") == 0).size(),
                    "applypostnum", store.find("posts", p -> uid == id(p, "uid") && id(p, "mainPostId") != 0).size(),
                    "attentionuser", store.find("follows", f -> uid == id(f, "uid")).size(),
                    "barfansnum", store.find("barFans", f -> uid == id(f, "uid")).size(),
                    "bs", new ArrayList<>(types.values()), "heads", heads, "barId", barId);
        });

        // the gift screen: gifts, balance, giving
        server.on("/gift/getall", call -> {
            long me = call.uidOrGuest();
            return row("barId", call.longParam("barId", 0), "gifts", store.table("gifts"),
                    "oCoin", WalletEndpoints.balance(store, me) / 100f,
                    "flowerNum", freeFlowers(store, me), "ownFlowerCount", freeFlowers(store, me));
        });
        server.on("/gift/giveGift", call -> {
            long uid = call.uid();
            Map<String, Object> gift = store.byId("gifts", call.longParam("giftId", 0));
            int count = call.intParam("num", 0);
            if (gift == null || count <= 0) {
                throw new ApiError("请选择要送的礼物");
            }
            long authorId = recipient(store, call);
            float cost = ((Number) gift.get("oPoint")).floatValue() * count;
            if (WalletEndpoints.balance(store, uid) < Math.round(cost * 100)) {
                throw new ApiError("偶币余额不足");
            }
            store.insert("ocoinSpent", row("userId", uid, "title", "赠送" + gift.get("name"), "ocoin", Math.round(cost * 100),
                    "createTime", System.currentTimeMillis()));
            give(store, uid, authorId, 0, id(gift), count, cost);
            return null;
        });
        server.on("/gift/giveFlower", call -> {
            long uid = call.uid();
            giveFlower(store, uid, recipient(store, call), 0);
            return null;
        });
        server.on("/userGift/cost2Book", call -> {
            long uid = call.uid();
            long bookId = call.longParam("bookId", 0);
            Map<String, Object> book = store.byId("books", bookId);
            if (book == null || call.longParam("giftId", 0) != FLOWER) {
                throw new ApiError("书不存在");
            }
            giveFlower(store, uid, id(book, "authorId"), bookId);
            return null;
        });
        // oCoin bought for a gift: an unpaid order as WalletEndpoints keeps them (fen; coins in hundredths)
        server.on("/order/createBuyOPointOrder", call -> {
            long fen = Math.round(Float.parseFloat(call.param("oPoint")) * 100);
            Map<String, Object> order = store.insert("orders", row("userId", call.uid(), "prodId", "oPoint",
                    "prodName", "偶币", "totalFee", fen, "ocoin", fen, "freeOcoin", 0L, "state", 0,
                    "createTime", System.currentTimeMillis()));
            return row("orderId", String.valueOf(order.get("id")));
        });

        // gift records
        server.on("/myData/gift-record", call -> {
            long uid = call.uid();
            List<Map<String, Object>> rows = newestFirst(store.find("giftLog", l -> uid == id(l, "uid")));
            int size = call.intParam("count", 20);
            int current = Math.max(0, call.intParam("p", 0));
            List<Map<String, Object>> records = new ArrayList<>();
            for (Map<String, Object> l : rows.subList(Math.min(rows.size(), current * size), Math.min(rows.size(), (current + 1) * size))) {
                Map<String, Object> gift = giftOf(store, l);
                Map<String, Object> author = store.one("users", u -> id(l, "authorId") == id(u, "authorId"));
                records.add(row("authorId", l.get("authorId"), "authorName", author == null ? "" : author.get("nick"),
                        "giftId", l.get("giftId"), "giftName", gift.get("name"), "gitfImgUrl", gift.get("img"),
                        "count", l.get("count"), "unit", gift.get("countUnit"), "createTime", l.get("time")));
            }
            // Page.nextPage(): the app loads the next page while it is below totalPage, the count of pages
            return row("records", records, "page", row("currentPage", current, "maxResults", size,
                    "totalPage", (rows.size() + size - 1) / size, "totalRecords", rows.size()));
        });
        server.on("/userGift/authorList", call -> {
            long authorId = call.longParam("authorId", 0);
            List<Map<String, Object>> rows = newestFirst(store.find("giftLog", l -> authorId == id(l, "authorId")));
            int from = Math.min(rows.size(), Math.max(0, call.intParam("timeline", 0)));
            int to = Math.min(rows.size(), from + call.intParam("count", 20));
            List<Map<String, Object>> records = new ArrayList<>();
            for (Map<String, Object> l : rows.subList(from, to)) {
                Map<String, Object> gift = giftOf(store, l);
                records.add(row("user", userBase(store, id(l, "uid")), "giftId", l.get("giftId"), "giftName", gift.get("name"),
                        "giftImgUrl", gift.get("img"), "countUnit", gift.get("countUnit"), "count", l.get("count"),
                        "createTime", l.get("time")));
            }
            return row("records", records, "timeline", String.valueOf(to), "hasmore", to < rows.size(),
                    "next", to < rows.size() ? 1 : 0);
        });
        server.on("/userGift/authorFlowerRecord", call -> {
            long authorId = call.longParam("authorId", 0);
            List<Map<String, Object>> rows = newestFirst(store.find("giftLog", l -> authorId == id(l, "authorId")
                    && id(l, "giftId") == FLOWER));
            Map<String, Object> author = recordUser(store, id(authorUser(store, authorId)));
            return page(call, rows, "records", l -> row("contributor", recordUser(store, id(l, "uid")), "author", author,
                    "count", l.get("count"), "createTime", l.get("time")));
        });

        // ranks: type 7 is the last 7 days, -7 the 7 days before, 30 the last 30 days, 0 all time
        server.on("/ranking/opointCost", call -> {
            long authorId = call.longParam("authorId", 0);
            int type = call.intParam("type", 0);
            return rank(store, call, sum(store.find("giftLog", l -> authorId == id(l, "authorId") && id(l, "giftId") != FLOWER
                    && within(id(l, "time"), type)), l -> id(l, "uid"), l -> Math.round(((Number) l.get("oPoint")).doubleValue())));
        });
        server.on("/ranking/flower4BookInAuthor", call -> {
            long authorId = call.longParam("authorId", 0);
            int type = call.intParam("type", 0);
            return rank(store, call, sum(store.find("giftLog", l -> authorId == id(l, "authorId") && id(l, "giftId") == FLOWER
                    && within(id(l, "time"), type)), l -> id(l, "uid"), l -> id(l, "count")));
        });
        server.on("/ranking/flower4Book", call -> {
            long bookId = call.longParam("bookId", 0);
            int type = call.intParam("type", 0);
            return rank(store, call, sum(store.find("giftLog", l -> bookId == id(l, "bookId") && id(l, "giftId") == FLOWER
                    && within(id(l, "time"), type)), l -> id(l, "uid"), l -> id(l, "count")));
        });
        server.on("/ranking/nobility", call -> {
            long authorId = call.longParam("authorId", 0);
            Map<Long, Long> ranks = new LinkedHashMap<>();
            for (Map<String, Object> o : store.find("orders", o -> authorId > 0 && authorId == id(o, "authorId") && id(o, "state") == 4)) {
                ranks.merge(id(o, "uid"), id(o, "nobilityId"), Math::max);
            }
            return rank(store, call, ranks);
        });
        server.on("/userGift/ranking", call -> {
            long authorId = call.longParam("authorId", 0);
            long giftId = call.longParam("giftId", 0);
            int type = call.intParam("type", 0);
            Map<String, Object> ranks = rank(store, call, sum(store.find("giftLog", l -> authorId == id(l, "authorId")
                    && giftId == id(l, "giftId") && within(id(l, "time"), type)), l -> id(l, "uid"), l -> id(l, "count")));
            List<Map<String, Object>> users = new ArrayList<>();
            for (Object o : (List<?>) ranks.get("ranking")) {
                Map<?, ?> r = (Map<?, ?>) o;
                Map<?, ?> user = (Map<?, ?>) r.get("user");
                users.add(row("id", user.get("uid"), "nick", user.get("nick"), "head", user.get("head"),
                        "score", r.get("score"), "ranking", r.get("ranking"), "authorId", authorId));
            }
            return page(call, users, "users", u -> u);
        });
        // sign rank of a bar: 1 today's sign-ins in order (score: the time; type 2 rows are filled days),
        // 2 the current streak, 3 all signs
        server.on("/ranking/sign", call -> {
            long barId = call.longParam("barId", 0);
            int type = call.intParam("type", 1);
            long today = dayStart(System.currentTimeMillis());
            List<Map<String, Object>> signs = store.find("signs", s -> barId == id(s, "barId"));
            Map<Long, Long> scores = new LinkedHashMap<>();
            if (type == 1) {
                List<Map<String, Object>> todays = store.find("signs", s -> signs.contains(s) && today == id(s, "day") && id(s, "type") != 2);
                todays.sort(Comparator.comparingLong((Map<String, Object> s) -> id(s, "signNum")));
                for (Map<String, Object> s : todays) {
                    scores.put(id(s, "userId"), s.containsKey("time") ? id(s, "time") : today);
                }
                return rank(store, call, scores, false);
            }
            for (Map<String, Object> s : signs) {
                if (type == 3) {
                    scores.merge(id(s, "userId"), 1L, Long::sum);
                } else if (id(s, "day") >= today - DAY) {
                    scores.merge(id(s, "userId"), id(s, "signSeriesCount"), Math::max);
                }
            }
            return rank(store, call, scores);
        });
    }

    /** The authors' accounts, one per author of a seeded book (BookEndpoints seeds first). */
    private static void seed(ApiServer server) {
        Store store = server.store;
        if (store.table("gifts").isEmpty()) {
            String[][] gifts = {{"2", "棒棒糖", "1", "根", "f48fb1"}, {"3", "咖啡", "5", "杯", "8d6e63"},
                    {"4", "蛋糕", "20", "个", "fff176"}, {"5", "跑车", "100", "辆", "e53935"}};
            for (String[] g : gifts) {
                store.insert("gifts", row("id", Long.parseLong(g[0]), "name", g[1],
                        "img", server.art(Integer.parseInt(g[4], 16)), "oPoint", Float.parseFloat(g[2]),
                        "countUnit", g[3]));
            }
        }
        for (Map<String, Object> b : store.table("books")) {
            long authorId = id(b, "authorId");
            if (store.one("users", u -> authorId == id(u, "authorId")) == null) {
                store.insert("users", row("id", 900000L + authorId, "nick", b.get("penname"), "head", "",
                        "mySign", b.get("penname") + "的作品：" + b.get("name"), "authorId", authorId));
            }
        }
    }

    private static Map<String, Object> authorUser(Store store, long authorId) throws ApiError {
        Map<String, Object> user = store.one("users", u -> authorId > 0 && authorId == id(u, "authorId"));
        if (user == null) {
            throw new ApiError("作者不存在");
        }
        return user;
    }

    /** The author a gift goes to: the authorId sent, else the writer of the post, else the author of the bar's book. */
    private static long recipient(Store store, Call call) throws ApiError {
        long authorId = call.longParam("authorId", 0);
        Map<String, Object> post = store.byId("posts", call.longParam("postId", 0));
        if (authorId <= 0 && post != null) {
            Map<String, Object> writer = store.byId("users", id(post, "uid"));
            authorId = writer == null ? 0 : id(writer, "authorId");
        }
        long barId = call.longParam("barId", 0);
        Map<String, Object> book = store.one("books", b -> barId > 0 && barId == id(b, "barId"));
        if (authorId <= 0 && book != null) {
            authorId = id(book, "authorId");
        }
        return id(authorUser(store, authorId), "authorId");
    }

    private static void giveFlower(Store store, long uid, long authorId, long bookId) throws ApiError {
        if (freeFlowers(store, uid) <= 0) {
            throw new ApiError("今天的鲜花已经送完了");
        }
        give(store, uid, authorId, bookId, FLOWER, 1, 0);
    }

    private static void give(Store store, long uid, long authorId, long bookId, long giftId, int count, float cost) {
        store.insert("giftLog", row("uid", uid, "authorId", authorId, "bookId", bookId, "giftId", giftId, "count", count,
                "oPoint", cost, "time", System.currentTimeMillis()));
    }

    private static int freeFlowers(Store store, long uid) {
        long today = dayStart(System.currentTimeMillis());
        return uid <= 0 ? 0 : (int) Math.max(0, FREE_FLOWERS
                - flowers(store, l -> uid == id(l, "uid") && id(l, "time") >= today));
    }

    private static long flowers(Store store, Predicate<Map<String, Object>> where) {
        long count = 0;
        for (Map<String, Object> l : store.find("giftLog", l -> id(l, "giftId") == FLOWER && where.test(l))) {
            count += id(l, "count");
        }
        return count;
    }

    private static Map<String, Object> giftOf(Store store, Map<String, Object> log) {
        Map<String, Object> gift = store.byId("gifts", id(log, "giftId"));
        return gift != null ? gift : row("name", "鲜花", "img", "", "countUnit", "朵");
    }

    /** A book as the app's Book, with the flowers given to it. */
    private static Map<String, Object> book(Store store, Map<String, Object> b) {
        return row("id", id(b), "barId", b.get("barId"), "name", b.get("name"), "penName", b.get("penname"),
                "authorId", b.get("authorId"), "finished", b.get("finished"), "coverUrl", b.get("coverUrl"),
                "introduction", b.get("introduction"), "flowerCount", flowers(store, l -> id(b) == id(l, "bookId")));
    }

    /** The readers holding a nobility of the author (paid nobility orders), as the app's NobilityUser. */
    private static List<Map<String, Object>> nobilityUsers(Store store, long authorId) {
        List<Map<String, Object>> users = new ArrayList<>();
        List<Long> seen = new ArrayList<>();
        for (Map<String, Object> o : store.find("orders", o -> authorId > 0 && authorId == id(o, "authorId") && id(o, "state") == 4)) {
            if (!seen.contains(id(o, "uid"))) {
                seen.add(id(o, "uid"));
                Map<String, Object> base = userBase(store, id(o, "uid"));
                users.add(row("id", id(o, "uid"), "nick", base.get("nick"), "head", base.get("head")));
            }
        }
        return users;
    }

    private static Map<String, Object> userBase(Store store, long uid) {
        Map<String, Object> base = AccountEndpoints.userBase(store, uid);
        base.put("id", uid);
        return base;
    }

    private static Map<String, Object> recordUser(Store store, long uid) {
        Map<String, Object> base = AccountEndpoints.userBase(store, uid);
        return row("id", uid, "nick", base.get("nick"), "head", base.get("head"), "authorId", base.get("authorId"));
    }

    private static boolean within(long time, int type) {
        long now = System.currentTimeMillis();
        if (type > 0) {
            return time >= now - type * DAY;
        }
        return type == 0 || time >= now + 2 * type * DAY && time < now + type * DAY;
    }

    private static Map<Long, Long> sum(List<Map<String, Object>> rows, ToLongFunction<Map<String, Object>> key,
                                       ToLongFunction<Map<String, Object>> value) {
        Map<Long, Long> sums = new LinkedHashMap<>();
        for (Map<String, Object> r : rows) {
            sums.merge(key.applyAsLong(r), value.applyAsLong(r), Long::sum);
        }
        return sums;
    }

    private static Map<String, Object> rank(Store store, Call call, Map<Long, Long> scores) {
        return rank(store, call, scores, true);
    }

    /** Users by score (highest first, or in the given order), as the app's RongyuRanks / SignRank. */
    private static Map<String, Object> rank(Store store, Call call, Map<Long, Long> scores, boolean highestFirst) {
        List<Map.Entry<Long, Long>> order = new ArrayList<>(scores.entrySet());
        if (highestFirst) {
            order.sort(Map.Entry.<Long, Long>comparingByValue().reversed());
        }
        long me = call.uidOrGuest();
        long mine = 0;
        long diff = 0;
        List<Map<String, Object>> ranking = new ArrayList<>();
        for (int i = 0; i < order.size(); i++) {
            Map.Entry<Long, Long> e = order.get(i);
            if (e.getKey() == me) {
                mine = i + 1;
                diff = i == 0 ? 0 : order.get(i - 1).getValue() - e.getValue();
            }
            ranking.add(row("user", userBase(store, e.getKey()), "score", e.getValue(), "ranking", i + 1));
        }
        return row("ranking", ranking, "currentUserRanking", mine, "diffScore", diff);
    }

    private static List<Map<String, Object>> newestFirst(List<Map<String, Object>> rows) {
        rows.sort(Comparator.comparingLong((Map<String, Object> r) -> id(r)).reversed());
        return rows;
    }

    /** One page (from 0) of rows under key, with the app's PageModel page (totalPage: the last page). */
    private static Map<String, Object> page(Call call, List<Map<String, Object>> rows, String key,
                                            BarEndpoints.ApiFunction show) throws ApiError {
        int size = call.intParam("count", 20);
        int current = Math.max(0, call.intParam("page", 0));
        List<Map<String, Object>> shown = new ArrayList<>();
        for (Map<String, Object> r : rows.subList(Math.min(rows.size(), current * size), Math.min(rows.size(), (current + 1) * size))) {
            shown.add(show.apply(r));
        }
        return row(key, shown, "page", row("currentPage", current, "totalPage", Math.max(0, (rows.size() - 1) / size),
                "maxResults", size, "totalRecords", rows.size()));
    }
}

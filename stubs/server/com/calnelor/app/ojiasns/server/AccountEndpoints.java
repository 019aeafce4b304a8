// Part of the API server replacement: accounts (codes, register, login, third-party binding, own
// data), relations (follow, shield), reading records, bar signing, nobility orders and sending posts
// and comments (refused while a manager's silence lasts), private messages. Users are rows of the "users" table shaped as the app's UserToken; login puts a new
// token in store.tokens. The phone and password arrive as MD5 (lower-case hex) of what was typed.
package com.calnelor.app.ojiasns.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static com.calnelor.app.ojiasns.server.Store.row;

/**
 * Every handler and helper here is static and works on the one Store held by the ApiServer; rows
 * are plain maps, and ids are read through id(), so a number stored as a Long, an Integer or a
 * numeric string compares the same.
 */
public class AccountEndpoints {

    /**
     * Binds each path to a lambda that gets a Call and returns a map (null when there is nothing
     * to return) or throws ApiError with the message the app shows. Every handler reads and
     * changes server.store directly. The user id start is set first so that the first user row
     * gets an id of 100000 or more. Each call of register also inserts the six nobility rows
     * again.
     */
    static void register(ApiServer server) {
        Store store = server.store;
        // the app takes ids below 10000 for system sessions and opens profiles from 100000 only
        store.idsAfter("users", 100000);
        seedNobilities(server);

        // codes, register, login
        server.on("/user/send-code", call -> {
            String mobile = call.param("mobile");
            // Removing earlier codes for this mobile means only the newest code can pass codeFor.
            store.delete("codes", c -> mobile.equals(c.get("mobile")));
            // Math.random() * 1000000 cast to int gives 0 to 999999, and %06d pads it to six
            // digits, so 4321 becomes "004321".
            store.insert("codes", row("mobile", mobile, "code", String.format("%06d", (int) (Math.random() * 1000000))));
            return row("result", true);
        });
        // With no vCode the empty string is compared, and it never equals a six-digit code.
        server.on("/user/check-code", call -> row("result", codeFor(store, call.param("mobile"), call.param("vCode", "")) != null));
        server.on("/auth/regist", call -> {
            // the phone comes as its MD5: the code sent to that phone proves it
            Map<String, Object> code = codeFor(store, call.param("mobile"), call.param("vCode"));
            if (code == null) {
                throw new ApiError("验证码错误");
            }
            // The plain number comes from the code row, not from the request, so the account key
            // is always the MD5 of the real number, whichever form the client sent.
            String phone = (String) code.get("mobile");
            if (store.one("users", u -> md5(phone).equals(u.get("account"))) != null) {
                throw new ApiError("该手机号已注册");
            }
            // The code is used up only after both checks pass, so a refused register leaves it
            // valid for another try.
            store.delete("codes", code::equals);
            // The pwd is kept exactly as the request sent it; /auth/login compares it as a string,
            // so the client must send the same form both times. Gender and birthday default to 0
            // when absent.
            Map<String, Object> user = store.insert("users", row("account", md5(phone), "pwd", call.param("pwd"),
                    "mobile", phone, "nick", call.param("nick"), "head", "",
                    "gender", call.intParam("gender", 0), "birthday", call.longParam("birthday", 0)));
            // The head stays "" unless the register carries an uploaded file under "img".
            if (call.files.containsKey("img")) {
                user.put("head", ProfileEndpoints.head(server, call.files.get("img")));
            }
            return token(store, user, call);
        });
        server.on("/auth/login", call -> {
            String account = call.param("account");
            String pwd = call.param("pwd");
            // Account and password must both match one row exactly; there is no separate answer
            // for a known account with a wrong password.
            Map<String, Object> user = store.one("users", u -> account.equals(u.get("account")) && pwd.equals(u.get("pwd")));
            if (user == null) {
                throw new ApiError("账号或密码错误");
            }
            return token(store, user, call);
        });
        server.on("/auth/tlogin", call -> {
            // thirdType picks the column prefix, so "2" looks users up by "qqId" and later writes
            // "qqNick".
            String field = thirdField(call.param("thirdType"));
            String thirdUid = call.param("thirdUid");
            Map<String, Object> user = store.one("users", u -> thirdUid.equals(u.get(field + "Id")));
            // An unknown third-party id registers a new user on the spot. It has no account or
            // pwd, so it can only sign in this way until a phone is bound.
            if (user == null) {
                user = store.insert("users", row("nick", call.param("nick", ""), "head", call.param("head", ""),
                        field + "Id", thirdUid, field + "Nick", call.param("nick", ""), "thirdType", call.param("thirdType")));
            }
            return token(store, user, call);
        });
        server.on("/auth/bindThrift", call -> {
            Map<String, Object> user = me(store, call);
            String field = thirdField(call.param("thirdType"));
            String thirdUid = call.param("thirdUid");
            // The u != user test compares map references, so the caller's own row does not count
            // as a conflict. State 0 means another user already holds this third-party id, and
            // nothing is changed.
            if (store.one("users", u -> u != user && thirdUid.equals(u.get(field + "Id"))) != null) {
                return row("state", 0);
            }
            user.put(field + "Id", thirdUid);
            user.put(field + "Nick", call.param("nick", ""));
            return row("state", 1);
        });
        server.on("/auth/unbindThrift", call -> {
            Map<String, Object> user = me(store, call);
            String field = thirdField(call.param("thirdType"));
            // State -1 when the given third-party id is not the one bound to this user. A match
            // removes both the id and the nick column.
            if (!call.param("thirdUid").equals(user.get(field + "Id"))) {
                return row("state", -1);
            }
            user.remove(field + "Id");
            user.remove(field + "Nick");
            return row("state", 1);
        });
        server.on("/user/bindMobile", call -> {
            Map<String, Object> user = me(store, call);
            String mobile = call.param("mobile");
            // The code is checked against the new number. A match moves both the mobile and the
            // login account to it, so from then on login uses the MD5 of this number.
            if (codeFor(store, mobile, call.param("vCode")) == null) {
                throw new ApiError("验证码错误");
            }
            user.put("mobile", mobile);
            user.put("account", md5(mobile));
            return row("result", true);
        });
        server.on("/user/reBindMobile", call -> {
            Map<String, Object> user = me(store, call);
            String newMobile = call.param("newMobile");
            // Two codes are required: one sent to the number now stored on the user, and one sent
            // to the new number. A missing oldMobileVCode becomes "" and fails.
            if (codeFor(store, (String) user.get("mobile"), call.param("oldMobileVCode", "")) == null
                    || codeFor(store, newMobile, call.param("newMobileVCode")) == null) {
                throw new ApiError("验证码错误");
            }
            user.put("mobile", newMobile);
            user.put("account", md5(newMobile));
            return row("result", true);
        });
        server.on("/myData/data", call -> {
            Map<String, Object> user = me(store, call);
            long uid = id(user);
            // Each count is found by scanning its whole table for this uid. mentionExt and reciver
            // read as 1 when the user never set them.
            Map<String, Object> data = row("head", user.get("head"), "nick", user.get("nick"), "sign", user.get("mySign"),
                    "user", userBase(store, uid), "mentionExt", user.getOrDefault("mentionExt", 1),
                    "reciver", user.getOrDefault("reciver", 1),
                    "postCount", store.find("posts", p -> uid == id(p, "uid")).size(),
                    "followCount", store.find("follows", f -> uid == id(f, "uid")).size(),
                    "fansCount", store.find("follows", f -> uid == id(f, "targetUid")).size(),
                    "attentionBarCount", store.find("barFans", f -> uid == id(f, "uid")).size());
            // followerUids holds the users this user follows (the targetUid of their own follows
            // rows), not the users who follow them; shieldUids is built the same way from shields.
            data.put("followerUids", targets(store, "follows", uid));
            data.put("shieldUids", targets(store, "shields", uid));
            return data;
        });

        // relations
        ApiServer.Endpoint follow = call -> {
            long uid = call.uid();
            // The app sends the target as mainUid on some paths and as targetUid on others;
            // mainUid is tried first, and 0 is used when both are missing.
            long target = call.longParam("mainUid", call.longParam("targetUid", 0));
            if (store.one("users", u -> id(u) == target) == null) {
                throw new ApiError("用户不存在");
            }
            // Any existing row is deleted first, so following twice still leaves one row. The
            // paths cancelAttentionUser and cancelFollow contain "ancel" and stop after the
            // delete.
            store.delete("follows", f -> uid == id(f, "uid") && target == id(f, "targetUid"));
            if (!call.path.contains("ancel")) {
                store.insert("follows", row("uid", uid, "targetUid", target));
            }
            return row("id", target);
        };
        server.on("/user/attentionUser", follow);
        server.on("/user/cancelAttentionUser", follow);
        server.on("/relationship/follow", follow);
        server.on("/relationship/cancelFollow", follow);
        server.on("/userShield/add.do", call -> {
            long uid = call.uid();
            long target = call.longParam("targetUid", 0);
            // Delete before insert keeps at most one shield row per pair.
            store.delete("shields", s -> uid == id(s, "uid") && target == id(s, "targetUid"));
            store.insert("shields", row("uid", uid, "targetUid", target));
            return row("state", 1);
        });
        server.on("/userShield/delete.do", call -> {
            long uid = call.uid();
            long target = call.longParam("targetUid", 0);
            // State is 1 only when a shield row was really removed, and 0 when there was none.
            return row("state", store.delete("shields", s -> uid == id(s, "uid") && target == id(s, "targetUid")) > 0 ? 1 : 0);
        });

        // private messages (PushConfigFactory sends them to the push server); a shield blocks them; each
        // is queued for the receiver's phones, with the sender as this server knows them
        server.on("/push/send", call -> {
            long uid = call.uid();
            JSONObject msg = JSON.parseObject(call.param("msg"));
            long receiver = msg.getLongValue("receiver");
            if (store.one("users", u -> id(u) == receiver) == null) {
                throw new ApiError("用户不存在");
            }
            // The shield checked is the receiver's own: a row whose uid is the receiver and whose
            // targetUid is the sender. The sender shielding the receiver does not block the
            // message.
            if (store.one("shields", sh -> receiver == id(sh, "uid") && uid == id(sh, "targetUid")) != null) {
                throw new ApiError("对方已屏蔽你");
            }
            // The chat row keeps the message as sent. The push row carries the whole message JSON,
            // now with senderUid and sender added, for the receiver's devices.
            store.insert("chats", row("msgId", msg.getString("msgId"), "senderUid", uid, "receiver", receiver,
                    "contentType", msg.getString("contentType"), "content", msg.getString("content"),
                    "time", System.currentTimeMillis()));
            msg.put("senderUid", uid);
            msg.put("sender", userBase(store, uid));
            store.insert("push", row("uid", receiver, "content", msg.toJSONString(), "custom", ""));
            return null;
        });

        // reading records
        server.on("/userReadingRecord/add", call -> {
            long uid = call.uid();
            long bookId = call.longParam("bookId", 0);
            // Each user keeps one record per book. A new add replaces it with the latest chapter
            // and time.
            store.delete("readingRecords", r -> uid == id(r, "uid") && bookId == id(r, "bookId"));
            store.insert("readingRecords", row("uid", uid, "bookId", bookId, "chapterId", call.longParam("chapterId", 0),
                    "time", System.currentTimeMillis()));
            return null;
        });
        server.on("/userReadingRecord/getAll", call -> {
            long uid = call.uid();
            return row("records", store.find("readingRecords", r -> uid == id(r, "uid")));
        });

        // bar signing: a sign on today, filled days with sign cards
        server.on("/bar/barsign", call -> {
            long uid = call.uid();
            long barId = call.longParam("barId", 0);
            // dayStart gives the local midnight, and that value is the key for every per-day check
            // below.
            long today = dayStart(System.currentTimeMillis());
            if (sign(store, uid, barId, today) != null) {
                throw new ApiError("今天已签到");
            }
            // num is the sign's place among all users' signs in this bar today: two earlier signs
            // give 3.
            int num = store.find("signs", s -> barId == id(s, "barId") && today == id(s, "day")).size() + 1;
            Map<String, Object> yesterday = sign(store, uid, barId, today - 24 * 3600 * 1000L);
            // The streak grows by one only when yesterday's row exists. For example, yesterday's
            // signSeriesCount 4 gives 5; with no sign yesterday it restarts at 1.
            int series = yesterday == null ? 1 : ((Number) yesterday.get("signSeriesCount")).intValue() + 1;
            store.insert("signs", row("userId", uid, "barId", barId, "day", today, "month", monthStart(today), "type", 1,
                    "signSeriesCount", series, "signNum", num, "time", System.currentTimeMillis()));
            // userPoint is the user's total number of signs in this bar, filled days included.
            return row("userPoint", store.find("signs", s -> uid == id(s, "userId") && barId == id(s, "barId")).size());
        });
        server.on("/sign/view", call -> {
            long uid = call.uid();
            long barId = call.longParam("barId", 0);
            // toCheckMonthDay may be any moment in the month wanted; monthStart turns it into the
            // key stored in each sign's "month".
            long month = monthStart(call.longParam("toCheckMonthDay", System.currentTimeMillis()));
            List<Map<String, Object>> signs = store.find("signs", s -> uid == id(s, "userId") && barId == id(s, "barId"));
            Map<String, Object> joined = store.one("barFans", f -> uid == id(f, "uid") && barId == id(f, "barId"));
            long today = dayStart(System.currentTimeMillis());
            return row("curDay", today, "toCheckMonthDay", month,
                    "canSignBeginDay", joined == null ? today : dayStart(((Number) joined.get("time")).longValue()),
                    "signCount", signs.size(), "cardNum", cards(store, uid),
                    "barSignLogList", store.find("signs", s -> signs.contains(s) && month == id(s, "month")));
        });
        server.on("/sign/fillSigns", call -> {
            long uid = call.uid();
            long barId = call.longParam("barId", 0);
            long today = dayStart(System.currentTimeMillis());
            List<Long> days = new ArrayList<>();
            int cost = 0;
            for (String day : call.param("signDays").split(",")) {
                // Each given moment becomes its day start. Only days before today that have no
                // sign yet are kept; the rest are skipped without an error.
                long start = dayStart(Long.parseLong(day.trim()));
                if (start < today && sign(store, uid, barId, start) == null) {
                    days.add(start);
                    // what the fill screen charges: the day's weeks back, its place among the days,
                    // and the month's signs of type 1 (RetroactiveActivity.calcRetroCardNeeded)
                    cost += weekOffset(start, today) + days.size() + store.find("signs", s -> uid == id(s, "userId")
                            && barId == id(s, "barId") && monthStart(start) == id(s, "month") && id(s, "type") == 1).size();
                }
            }
            // The card check comes before any insert, so a refused request changes nothing.
            if (cost > cards(store, uid)) {
                throw new ApiError("补签卡数量不足");
            }
            for (long day : days) {
                store.insert("signs", row("userId", uid, "barId", barId, "day", day, "month", monthStart(day), "type", 2,
                        "signSeriesCount", 1, "signNum", 0));
            }
            // each sign's streak: the days signed in a row up to it
            List<Map<String, Object>> signs = store.find("signs", s -> uid == id(s, "userId") && barId == id(s, "barId"));
            // Sorting by day lets each sign compare itself only with the one just before it.
            signs.sort(java.util.Comparator.comparingLong(s -> id(s, "day")));
            for (int i = 0; i < signs.size(); i++) {
                Map<String, Object> before = i == 0 ? null : signs.get(i - 1);
                // A sign continues the streak only when the previous sign is on the calendar day
                // before it (dayStart of its day minus 1 ms). For example, signs on the 3rd, 4th
                // and 6th get 1, 2 and 1.
                signs.get(i).put("signSeriesCount", before != null && id(before, "day") == dayStart(id(signs.get(i), "day") - 1)
                        ? ((Number) before.get("signSeriesCount")).intValue() + 1 : 1);
            }
            // Spending is a row with a negative count, and cards() adds it in; a fill of zero days
            // still inserts a row with count 0.
            store.insert("signCards", row("uid", uid, "count", -cost));
            return row("state", days.size());
        });

        // nobility: ranks of an author and unpaid orders (a payment confirms them: payNobility)
        server.on("/order/nobilityRankInfo", call -> {
            long uid = call.uid();
            long barId = call.longParam("barId", 0);
            // without an authorId (the screen opened from a bar) the author is the author of the bar's book
            Map<String, Object> book = store.one("books", b -> barId > 0 && barId == id(b, "barId"));
            // When authorId is missing or not positive, the author of the book linked to barId is
            // used. With neither, authorId is 0.
            long authorId = call.longParam("authorId", 0) <= 0 && book != null ? id(book, "authorId") : call.longParam("authorId", 0);
            Map<String, Object> author = store.one("users", u -> authorId == id(u, "authorId"));
            Map<String, Object> has = null;
            // When there are several paid orders for this author, the last one found wins. An
            // order is chosen by state 4 alone.
            for (Map<String, Object> o : store.find("orders", o -> uid == id(o, "uid") && authorId == id(o, "authorId")
                    && id(o, "state") == 4)) {
                has = store.byId("nobilities", id(o, "nobilityId"));
            }
            return row("authorId", authorId, "authorName", author == null ? "" : author.get("nick"),
                    "hasNobilityId", has == null ? "" : String.valueOf(has.get("id")),
                    "hasNobilityName", has == null ? "" : has.get("name"), "nobilities", store.table("nobilities"));
        });
        server.on("/order/create4NobilityRank", call -> {
            long uid = call.uid();
            String code = call.param("code");
            for (Map<String, Object> nobility : store.table("nobilities")) {
                // Product codes have the form nobility<id>x<months>. For example, "nobility30x3"
                // orders nobility 30 for 3 months at 3 * 1000 * 3 = 9000.
                for (Object p : (List<?>) nobility.get("products")) {
                    Map<?, ?> product = (Map<?, ?>) p;
                    if (code.equals(product.get("code"))) {
                        // The order starts at state 0 (unpaid). authorId is parsed from the raw
                        // parameter, so a missing or non-numeric value makes Long.parseLong throw.
                        Map<String, Object> order = store.insert("orders", row("uid", uid,
                                "authorId", Long.parseLong(call.param("authorId")), "nobilityId", product.get("nobilityId"),
                                "price", product.get("price"), "monthCount", product.get("monthCount"), "state", 0));
                        return row("orderId", order.get("id"));
                    }
                }
            }
            throw new ApiError("没有这个爵位");
        });
        server.on("/order/getState", call -> {
            long orderId = call.longParam("orderId", 0);
            Map<String, Object> order = store.one("orders", o -> orderId == id(o));
            if (order == null) {
                throw new ApiError("订单不存在");
            }
            // The state stays 0 until payNobility sets it to 4.
            return row("state", order.get("state"));
        });

        // sending posts and comments, joining bars, liking posts
        ApiServer.Endpoint send = call -> {
            long uid = call.uid();
            // The silence check runs before anything is read or stored, so a silenced user leaves
            // no row.
            silenced(store, uid);
            long barId = call.longParam("barId", 0);
            List<String> pics = new ArrayList<>();
            // imgUrlArray is one URL per line, and empty lines are dropped. The same list serves
            // as both the thumbnail and the large-picture list.
            for (String url : call.param("imgUrlArray", "").split("\n")) {
                if (!url.isEmpty()) {
                    pics.add(url);
                }
            }
            Map<String, Object> post = store.insert("posts", row("barId", barId, "uid", uid, "user", userBase(store, uid),
                    "mainPostId", call.longParam("mainPostId", 0), "title", call.param("title", ""),
                    "content", call.param("content", ""), "pics", pics, "bigPics", pics,
                    "bigPicSizeArray", JSON.parseArray(call.param("imgSizeArray", "[]")),
                    "audio", call.param("audioUrl", null), "audioTime", call.intParam("audioTime", 0),
                    "lastReplyTime", System.currentTimeMillis(), "createTime", System.currentTimeMillis()));
            // The id is copied to postId so that readers looking for either key find it.
            post.put("postId", post.get("id"));
            return row("postId", post.get("id"), "postVIPSeatId", 0);
        };
        server.on("/post/addV2", send);
        server.on("/post/addComment", call -> {
            long uid = call.uid();
            silenced(store, uid);
            long postId = call.longParam("postId", 0);
            Map<String, Object> post = store.one("posts", p -> postId == id(p));
            if (post == null) {
                throw new ApiError("帖子不存在");
            }
            Map<String, Object> comment = store.insert("comments", row("postId", postId, "barId", post.get("barId"),
                    "uid", uid, "user", userBase(store, uid), "content", call.param("content"),
                    "uids", call.param("uids", ""), "reCommentId", call.longParam("reCommentId", 0),
                    "createTime", System.currentTimeMillis()));
            comment.put("commentId", comment.get("id"));
            // commentCount is recounted from the comments table on every add instead of being
            // incremented, so it always matches the rows.
            post.put("commentCount", store.find("comments", c -> postId == id(c, "postId")).size());
            post.put("lastReplyTime", System.currentTimeMillis());
            // CommentModel's fields (content, createTime, barId, postId, nick, userId), Comment's and
            // CommentResponse's "comment"
            return row("comment", comment, "user", comment.get("user"), "content", comment.get("content"),
                    "commentId", comment.get("id"), "createTime", comment.get("createTime"), "barId", post.get("barId"),
                    "postId", postId, "nick", ((Map<?, ?>) comment.get("user")).get("nick"), "userId", uid);
        });
        server.on("/post/postSupport", call -> {
            long uid = call.uid();
            long postId = call.longParam("postId", 0);
            Map<String, Object> post = store.one("posts", p -> postId == id(p));
            if (post == null) {
                throw new ApiError("帖子不存在");
            }
            // One support row per user and post, so a repeated like leaves supportCount unchanged.
            if (store.one("supports", s -> uid == id(s, "uid") && postId == id(s, "postId")) == null) {
                store.insert("supports", row("uid", uid, "postId", postId));
            }
            post.put("supportCount", store.find("supports", s -> postId == id(s, "postId")).size());
            return null;
        });
        server.on("/bar/addBarFans", call -> {
            long uid = call.uid();
            long barId = call.longParam("barId", 0);
            // Joining again keeps the first join time, which /sign/view uses as the first day that
            // can be signed.
            if (store.one("barFans", f -> uid == id(f, "uid") && barId == id(f, "barId")) == null) {
                store.insert("barFans", row("uid", uid, "barId", barId, "time", System.currentTimeMillis()));
            }
            return null;
        });
        server.on("/bar/cancelAttention", call -> {
            long uid = call.uid();
            long barId = call.longParam("barId", 0);
            // Leaving removes the row, so a later join stores a new time and moves the first
            // signable day.
            store.delete("barFans", f -> uid == id(f, "uid") && barId == id(f, "barId"));
            return null;
        });
    }

    /** Nobility ranks (10 ... 60, table "nobilities") an author's readers can buy, each for 1, 3 or 6 months
     *  (BuyNobleActivity's three slots), and what each rank gives. */
    private static void seedNobilities(ApiServer server) {
        String[] names = {"男爵", "子爵", "伯爵", "侯爵", "公爵", "国王"};
        int[] colours = {0xbcaaa4, 0xb39ddb, 0x90caf9, 0x80cbc4, 0xef9a9a, 0xffca28};
        for (int i = 0; i < names.length; i++) {
            long nobilityId = (i + 1) * 10;
            List<Map<String, Object>> products = new ArrayList<>();
            for (int months : new int[] {1, 3, 6}) {
                products.add(row("nobilityId", nobilityId, "code", "nobility" + nobilityId + "x" + months,
                        "price", (i + 1) * 1000 * months, "monthCount", months, "giveCoinCount", (i + 1) * 100 * months,
                        "name", names[i] + months + "个月"));
            }
            List<Map<String, Object>> privileges = List.of(
                    row("imgUrl", server.art(0xffb74d), "desc", "经验" + (i + 1) + "倍"),
                    row("imgUrl", server.art(0x4fc3f7), "desc", "补签卡" + (i + 1) + "张"),
                    row("imgUrl", server.art(colours[i]), "desc", names[i] + "标识"));
            server.store.insert("nobilities", row("id", nobilityId, "name", names[i], "expMultiple", i + 1,
                    "giftSignCardCount", i + 1, "img", server.art(colours[i]), "privilege", privileges, "products", products));
        }
    }

    /** The payment platform's notice that a nobility order is paid (no app screen sends it; a test's own
     *  call does): state 4, held for its months from now, or from the end of the same nobility still held. */
    public static void payNobility(Store store, Map<String, Object> order) {
        long from = System.currentTimeMillis();
        // Every paid order of the same user, author and nobility is scanned, and the latest
        // expireTime found moves the start forward. For example, one that ends in 2 months plus a
        // 3-month order gives an end 5 months from now.
        for (Map<String, Object> o : store.find("orders", o -> id(o, "state") == 4 && id(o, "uid") == id(order, "uid")
                && id(o, "authorId") == id(order, "authorId") && id(o, "nobilityId") == id(order, "nobilityId"))) {
            from = Math.max(from, id(o, "expireTime"));
        }
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(from);
        // Calendar.add moves by calendar months and, on a shorter month, clamps to its last day,
        // so 31 January plus one month ends on the last day of February.
        end.add(Calendar.MONTH, (int) id(order, "monthCount"));
        order.put("expireTime", end.getTimeInMillis());
        order.put("state", 4);
    }

    /** A user who can sign in with this phone and password (what a register would leave). */
    public static long signUp(Store store, String phone, String password, String nick) {
        // The password is hashed here because /auth/login compares with the MD5 form the client
        // sends.
        return id(store.insert("users", row("account", md5(phone), "pwd", md5(password), "mobile", phone, "nick", nick,
                "head", "")));
    }

    /** Signs the user in: a new token in store.tokens. */
    public static String signIn(Store store, long uid) {
        // Earlier tokens of the user are not removed here, so several sign-ins each get their own
        // token.
        String token = UUID.randomUUID().toString();
        store.tokens.put(token, uid);
        return token;
    }

    /** The user as the app's UserBase (uid, nick, head). */
    public static Map<String, Object> userBase(Store store, long uid) {
        Map<String, Object> user = store.one("users", u -> id(u) == uid);
        // For an unknown uid only the uid is returned. authorId reads as 0 for users who are not
        // authors.
        return user == null ? row("uid", uid) : row("uid", uid, "nick", user.get("nick"), "head", user.get("head"),
                "sign", user.get("mySign"), "authorId", user.getOrDefault("authorId", 0L));
    }

    static Map<String, Object> me(Store store, Call call) throws ApiError {
        long uid = call.uid();
        Map<String, Object> user = store.one("users", u -> id(u) == uid);
        if (user == null) {
            // A token whose user row is gone gets LOST_LOGIN instead of a plain message.
            throw new ApiError(ApiError.LOST_LOGIN, "please sign in again");
        }
        return user;
    }

    /** Signs the user in; the phone it signs in on (its deviceToken, the push id) is the user's until another signs in there. */
    private static Map<String, Object> token(Store store, Map<String, Object> user, Call call) {
        // With no deviceToken the key is "", so each such sign-in takes the "" device row from
        // whoever held it before.
        String device = call.param("deviceToken", "");
        store.delete("deviceUsers", d -> device.equals(d.get("pushId")));
        store.insert("deviceUsers", row("pushId", device, "uid", id(user)));
        Map<String, Object> token = row("token", signIn(store, id(user)));
        // The reply is the token plus every column of the user row except pwd.
        token.putAll(user);
        token.remove("pwd");
        return token;
    }

    /** The code row sent to this phone, given plain or as its MD5. */
    private static Map<String, Object> codeFor(Store store, String mobile, String code) {
        // A row matches when the code is equal and the given mobile is either the stored number or
        // the MD5 of it, which lets the same code serve /auth/regist (hashed) and /user/bindMobile
        // (plain).
        return store.one("codes", c -> code.equals(c.get("code"))
                && (mobile.equals(c.get("mobile")) || mobile.equals(md5((String) c.get("mobile")))));
    }

    private static String thirdField(String thirdType) throws ApiError {
        // String.valueOf turns a null thirdType into "null", which goes to the default branch and
        // its error.
        switch (String.valueOf(thirdType)) {
            case "1": return "weixin";
            case "2": return "qq";
            case "3": return "weibo";
            default: throw new ApiError("unknown thirdType " + thirdType);
        }
    }

    private static List<Long> targets(Store store, String table, long uid) {
        List<Long> ids = new ArrayList<>();
        // Collects the targetUid of each row whose uid is this user, in the store's order.
        for (Map<String, Object> r : store.find(table, r -> uid == id(r, "uid"))) {
            ids.add(id(r, "targetUid"));
        }
        return ids;
    }

    private static int cards(Store store, long uid) {
        int count = 0;
        // Each paid order adds its rank's gift cards once, whatever its month count. signCards
        // rows then add their counts, spends being negative. For example, one paid rank 30 order
        // (3 cards) and one fill costing 2 gives 1.
        for (Map<String, Object> o : store.find("orders", o -> uid == id(o, "uid") && id(o, "state") == 4)) {
            count += ((Number) store.byId("nobilities", id(o, "nobilityId")).get("giftSignCardCount")).intValue();
        }
        for (Map<String, Object> c : store.find("signCards", c -> uid == id(c, "uid"))) {
            count += ((Number) c.get("count")).intValue();
        }
        return count;
    }

    /** Refuses a user a manager silenced (BarEndpoints' /manage/slientUser) until the silence ends. */
    private static void silenced(Store store, long uid) throws ApiError {
        // A silence counts only while its until time is still in the future; an expired row is
        // left in place and ignored.
        if (store.one("silences", s -> uid == id(s, "uid") && id(s, "until") > System.currentTimeMillis()) != null) {
            throw new ApiError("你已被禁言");
        }
    }

    /** Whole weeks from the day to the Monday of today's week, counted as the fill screen does (calcWeekOffset). */
    private static int weekOffset(long day, long today) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(today);
        int weekday = cal.get(Calendar.DAY_OF_WEEK);
        // Calendar.MONDAY is 2, so weekday - 2 is the number of days back to Monday. Sunday is
        // taken as the last day of its week, 6 days after Monday.
        long monday = weekday == Calendar.SUNDAY ? today - 6 * 86400000L : today - (weekday - 2) * 86400000L;
        // Days from this Monday on give whole weeks forward, usually 0. Earlier days get the whole
        // weeks back plus one: three days before Monday gives 0 + 1 = 1, and exactly seven days
        // before gives 1 + 1 = 2.
        return (int) (day >= monday ? (day - monday) / 604800000L : (monday - day) / 604800000L + 1);
    }

    private static Map<String, Object> sign(Store store, long uid, long barId, long day) {
        return store.one("signs", s -> uid == id(s, "userId") && barId == id(s, "barId") && day == id(s, "day"));
    }

    static long dayStart(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        // Calendar.getInstance uses the JVM's default time zone, so the day boundaries are local
        // midnights.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    private static long monthStart(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(dayStart(time));
        // The result is midnight on the 1st of the month, and that is the value stored and
        // compared as a sign's "month".
        cal.set(Calendar.DAY_OF_MONTH, 1);
        return cal.getTimeInMillis();
    }

    static long id(Map<String, Object> row) {
        return id(row, "id");
    }

    static long id(Map<String, Object> row, String key) {
        Object value = row.get(key);
        // A missing key reads as 0, and a string such as "42" is parsed. A non-numeric string
        // makes Long.parseLong throw NumberFormatException.
        return value instanceof Number ? ((Number) value).longValue() : value == null ? 0 : Long.parseLong(value.toString());
    }

    /** The private half of the app's rsa_public_key: what RsaEncryptor.encrypt sent, as typed. */
    public static String rsaDecrypt(String base64) throws ApiError {
        try {
            // The key is decoded from RSA_PRIVATE_KEY as PKCS#8 on every call.
            java.security.PrivateKey key = java.security.KeyFactory.getInstance("RSA").generatePrivate(
                    new java.security.spec.PKCS8EncodedKeySpec(java.util.Base64.getDecoder().decode(RSA_PRIVATE_KEY)));
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(java.util.Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new ApiError("密码无法解密");
        }
    }

    private static final String RSA_PRIVATE_KEY = "MIICeQIBADANBgkqhkiG9w0BAQEFAASCAmMwggJfAgEAZxHXMPRYuLG/BNkSgjFnU+5Y4V/vQ0gTTErD1grEOM89p2PI6G9hojnINBbLRlw3hNmCnpBGkr00J35QI0VJP438a0/Bk1pqc2Ivg5wi/p83p7CUwMtb37fEU71wl7j0xKkH4PhIuPH2LaXCLJWi17gyUvxdsHzESxOMclSLUEw3mp21YzEVVDLDpDNDfpPs7aLf+WituOcJG6Kiixhoto2lWuwfyksGQVl4onoJIuVNKF80E5W55bCHk4qeSNcdUZcny8ec7z8ZNVBO+EpqX8AQi3i1KixMloS9vf/XuRt4KHtzDs3sXRMZx0eiafPbI474tTINOhN2EsqZISb06VtzqEuU292Q7behYDiGTMOadRPsMyxOtwob1rtsQLF8Adwy8h9zT2vaDJoYfDMa4Yjuj9Pt2mAqW28/LxDoqUmi2tHirMkAF6SNigr2i3zkLaKB8vTpgQ1+R/J7O210RxC05beygEo05m6Gxb9XmOoVz1Yd5kUGMcJdS7Mi3Pp6RklfWICrzhaip1CZ+X8cj1XSRuUOUVlh/T/JRmxk6KP9xp02+kbW0Nm2RJQj4Jz0S0ULz1uL8lEkjY8kP8ef+BwgomeNpD08OvhQoSy+dMXKeRrmUnBVOEUSvl8TqFsSvlXglCrzbzKBG/CoIFoyj2YTOacaBPUlb4T5UwuFD0q3e85XWxVeoahQGePo/1ih8KmZTwuIbHNmBjEKftS123SUpw5ov7oKJnYGiBs1e+69qvhqPSO59EUatv2fpWi/rgHS92NabRj1cpg7K+faOYFautPH74dEmg+b4i==";

    public static String md5(String text) {
        // The text is hashed as its UTF-8 bytes.
        return md5(text.getBytes(StandardCharsets.UTF_8));
    }

    static String md5(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            // BigInteger(1, …) reads the digest as a positive number, and %032x pads it to 32
            // lower-case hex digits, so a digest whose first byte is 0 keeps its leading zeros.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            // Every Java platform must provide MD5, so this exception is not expected in practice.
            throw new IllegalStateException(e);
        }
    }
}

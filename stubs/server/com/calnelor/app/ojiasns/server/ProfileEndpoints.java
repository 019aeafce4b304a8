// Part of the API server replacement: registering by account, the profile (nick, sign, birthday,
// gender, portrait), password protection (a question and its answer per user) and the password
// resets by protection answer or by a code sent to the mobile. Accounts and passwords arrive as
// MD5 of what was typed, as AccountEndpoints keeps them.
package com.calnelor.app.ojiasns.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.calnelor.app.ojiasns.server.Store.row;

public class ProfileEndpoints {

    /** The protection questions a user picks from (no app screen creates them). */
    static final List<Map<String, Object>> QUESTIONS = new ArrayList<>();

    static {
        String[] names = {"你的出生地是？", "你母亲的名字是？", "你的小学叫什么？"};
        for (int i = 0; i < names.length; i++) {
            QUESTIONS.add(row("id", i + 1, "name", names[i]));
        }
    }

    static void register(ApiServer server) {
        Store store = server.store;

        server.on("/auth/register", call -> {
            String account = call.param("account");
            if (byAccount(store, account) != null) {
                throw new ApiError("该账号已注册");
            }
            Map<String, Object> user = store.insert("users", row("account", account, "pwd", call.param("pwd"),
                    "nick", call.param("nick"), "head", ""));
            Map<String, Object> token = new LinkedHashMap<>(user);
            token.remove("pwd");
            token.put("token", AccountEndpoints.signIn(store, AccountEndpoints.id(user)));
            return token;
        });

        // profile
        server.on("/user/update-nick", call -> {
            AccountEndpoints.me(store, call).put("nick", call.param("nickName"));
            return row("state", 1);
        });
        server.on("/user/update-sign", call -> {
            AccountEndpoints.me(store, call).put("mySign", call.param("mySign"));
            return row("result", true);
        });
        server.on("/user/update-base", call -> {
            Map<String, Object> user = AccountEndpoints.me(store, call);
            if (call.params.containsKey("birthday")) {
                user.put("birthday", call.longParam("birthday", 0));
            }
            if (call.params.containsKey("gender")) {
                user.put("gender", call.intParam("gender", 0));
            }
            return row("state", 1);
        });
        server.on("/user/update-head", call -> {
            Map<String, Object> user = AccountEndpoints.me(store, call);
            byte[] img = call.files.get("img");
            if (img == null) {
                throw new ApiError("no file sent");
            }
            String url = head(server, img);
            user.put("head", url);
            return row("state", 1, "url", url);
        });
        server.on("/user/head", call -> {
            Map<String, Object> head = store.byId("heads", call.longParam("id", 0));
            if (head == null) {
                throw new ApiError("no such file");
            }
            return head.get("data");
        });

        // password protection of the signed-in user
        server.on("/protect/questions", call -> row("questions", QUESTIONS));
        server.on("/protect/isExist", call -> row("result", AccountEndpoints.me(store, call).containsKey("protectAnswer")));
        server.on("/protect/info", call -> question(AccountEndpoints.me(store, call)));
        server.on("/protect/check", call -> row("result", answered(AccountEndpoints.me(store, call), call.param("answer"))));
        server.on("/protect/setting", call -> {
            Map<String, Object> user = AccountEndpoints.me(store, call);
            if (user.containsKey("protectAnswer")) {
                throw new ApiError("已设置密保");
            }
            return protect(user, call.intParam("questionId", 0), call.param("answer"));
        });
        server.on("/protect/modify", call -> {
            Map<String, Object> user = AccountEndpoints.me(store, call);
            if (!answered(user, call.param("answer"))) {
                throw new ApiError("密保答案错误");
            }
            return protect(user, call.intParam("newQuestionId", 0), call.param("newAnswer"));
        });

        // password protection of an account, before signing in
        server.on("/auth/isExist", call -> {
            Map<String, Object> user = byAccount(store, call.param("account"));
            return row("result", user != null && user.containsKey("protectAnswer"));
        });
        server.on("/auth/protectInfo", call -> question(account(store, call)));
        server.on("/auth/check", call -> row("result", answered(account(store, call), call.param("answer"))));
        server.on("/auth/resetPwd", call -> {
            Map<String, Object> user = account(store, call);
            if (!answered(user, call.param("answer"))) {
                throw new ApiError("密保答案错误");
            }
            user.put("pwd", call.param("pwd"));
            return row("result", true);
        });
        server.on("/auth/resetPwdByMobile", call -> {
            String mobile = call.param("mobile");
            String code = call.param("vCode");
            Map<String, Object> user = store.one("users", u -> mobile.equals(u.get("mobile")));
            if (user == null || store.one("codes", c -> mobile.equals(c.get("mobile")) && code.equals(c.get("code"))) == null) {
                return row("result", false);
            }
            store.delete("codes", c -> mobile.equals(c.get("mobile")));
            user.put("pwd", call.param("pwd"));
            return row("result", true);
        });
    }

    /** Keeps an uploaded portrait and returns the URL it is served under. */
    static String head(ApiServer server, byte[] img) {
        return server.baseUrl() + "/user/head?id=" + server.store.insert("heads", row("data", img)).get("id");
    }

    private static Map<String, Object> byAccount(Store store, String account) {
        return store.one("users", u -> account.equals(u.get("account")));
    }

    private static Map<String, Object> account(Store store, Call call) throws ApiError {
        Map<String, Object> user = byAccount(store, call.param("account"));
        if (user == null) {
            throw new ApiError("账号不存在");
        }
        return user;
    }

    private static Map<String, Object> question(Map<String, Object> user) throws ApiError {
        Object id = user.get("protectQuestionId");
        for (Map<String, Object> q : QUESTIONS) {
            if (q.get("id").equals(id)) {
                return q;
            }
        }
        throw new ApiError("没有设置密保");
    }

    private static boolean answered(Map<String, Object> user, String answer) {
        return answer.equals(user.get("protectAnswer"));
    }

    private static Map<String, Object> protect(Map<String, Object> user, int questionId, String answer) throws ApiError {
        if (questionId < 1 || questionId > QUESTIONS.size()) {
            throw new ApiError("请选择问题");
        }
        user.put("protectQuestionId", questionId);
        user.put("protectAnswer", answer);
        return row("result", true);
    }
}

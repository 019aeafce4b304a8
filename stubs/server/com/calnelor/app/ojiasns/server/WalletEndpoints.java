// Part of the API server replacement: the wallet. Coins count in hundredths, as the app shows them.
// A recharge or coin package order is a row of "orders" shaped as the app's QueryOrder (userId,
// totalFee, state 0: unpaid); nothing here pays it: the payment platform's notice (a test's own
// call setting state 4) does. The balance is what paid orders brought in, less the "ocoinSpent" rows
// (userId, title, ocoin, createTime). Pay passwords arrive RSA-encrypted and are checked as typed.
package com.calnelor.app.ojiasns.server;

import static com.calnelor.app.ojiasns.server.AccountEndpoints.id;
import static com.calnelor.app.ojiasns.server.AccountEndpoints.md5;
import static com.calnelor.app.ojiasns.server.AccountEndpoints.rsaDecrypt;
import static com.calnelor.app.ojiasns.server.Store.row;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class WalletEndpoints {

    private static final int PAGE_SIZE = 20;

    /** The coin packages on sale: code, name, coins, bonus coins, price in fen. */
    private static final List<Map<String, Object>> PACKAGES = List.of(
            row("code", "oc6", "name", "6偶币", "coinCount", 600L, "giveCoinCount", 0L, "price", 600L),
            row("code", "oc30", "name", "30偶币", "coinCount", 3000L, "giveCoinCount", 300L, "price", 3000L),
            row("code", "oc98", "name", "98偶币", "coinCount", 9800L, "giveCoinCount", 1200L, "price", 9800L));

    static void register(ApiServer server) {
        Store store = server.store;

        server.on("/wallet/info", call -> {
            long uid = call.uid();
            Map<String, Object> user = store.one("users", u -> id(u) == uid);
            return row("uid", uid, "balance", balance(store, uid), "accountName", user == null ? "" : user.get("nick"));
        });
        server.on("/gift/userOcoin", call -> row("num", balance(store, call.uid()) / 100f));
        server.on("/wallet/ocoin-list", call -> {
            long uid = call.uid();
            List<Map<String, Object>> details = new ArrayList<>();
            for (Map<String, Object> o : paidOrders(store, uid)) {
                details.add(row("type", 1, "title", o.get("prodName"), "ocoin", o.get("ocoin"),
                        "freeOcoin", o.get("freeOcoin"), "createTime", o.get("createTime")));
            }
            if (call.intParam("type", 0) != 1) {
                for (Map<String, Object> s : store.find("ocoinSpent", s -> uid == id(s, "userId"))) {
                    details.add(row("type", 2, "title", s.get("title"), "ocoin", s.get("ocoin"), "freeOcoin", 0L,
                            "createTime", s.get("createTime")));
                }
            }
            details.sort((a, b) -> Long.compare(id(b, "createTime"), id(a, "createTime")));
            int current = Math.max(1, call.intParam("p", 1));
            int from = Math.min(details.size(), (current - 1) * PAGE_SIZE);
            return row("details", details.subList(from, Math.min(details.size(), from + PAGE_SIZE)),
                    "page", row("currentPage", current, "totalPage", (details.size() + PAGE_SIZE - 1) / PAGE_SIZE,
                            "maxResults", PAGE_SIZE, "firstResult", from, "totalRecords", details.size()));
        });

        // orders: made unpaid, then handed to a pay channel
        server.on("/order/oCoinInfo", call -> row("coins", PACKAGES));
        server.on("/order/create4OCoin", call -> {
            long uid = call.uid();
            String code = call.param("code");
            for (Map<String, Object> p : PACKAGES) {
                if (code.equals(p.get("code"))) {
                    return row("orderId", newOrder(store, uid, code, (String) p.get("name"), (Long) p.get("price"),
                            (Long) p.get("coinCount"), (Long) p.get("giveCoinCount")).get("id"));
                }
            }
            throw new ApiError("没有这个充值套餐");
        });
        server.on("/order/create", call -> {
            long uid = call.uid();
            TreeMap<String, String> signed = new TreeMap<>(call.params);
            signed.remove("sign");
            StringBuilder text = new StringBuilder();
            signed.forEach((k, v) -> text.append(text.length() > 0 ? "&" : "").append(k).append('=').append(v));
            if (!md5(call.header("appid") + text).equals(call.param("sign", ""))) {
                throw new ApiError("签名错误");
            }
            long fee = call.longParam("totalFee", 0);
            if (fee <= 0) {
                throw new ApiError("金额错误");
            }
            Map<String, Object> order = newOrder(store, uid, call.param("prodId"), call.param("prodName", "充值"), fee, fee, 0);
            return channelData(call.param("chId", ""), order);
        });
        server.on("/order/pay-zfb", call -> channelData("1", unpaidOrder(store, call)));
        server.on("/order/pay-wx", call -> channelData("2", unpaidOrder(store, call)));

        // pay password: set with a code sent to the bound phone, then checked and changed with it
        server.on("/wallet/account/checkinputpwd", call -> {
            checkPassword(store, call.uid(), rsaDecrypt(call.param("inputpwd")));
            return row("state", 1);
        });
        server.on("/wallet/account/modify", call -> {
            long uid = call.uid();
            checkPassword(store, uid, rsaDecrypt(call.param("oldpwd")));
            setPassword(store, uid, rsaDecrypt(call.param("newpwd")));
            return row("state", 1);
        });
        server.on("/wallet/account/reset", call -> {
            long uid = call.uid();
            Map<String, Object> user = store.one("users", u -> id(u) == uid);
            String vCode = call.param("vCode");
            Map<String, Object> code = store.one("codes", c -> user != null && vCode.equals(c.get("code"))
                    && String.valueOf(user.get("mobile")).equals(c.get("mobile")));
            if (code == null) {
                throw new ApiError("验证码错误");
            }
            setPassword(store, uid, rsaDecrypt(call.param("newpwd")));
            store.delete("codes", code::equals);
            return row("state", 1);
        });
    }

    /** Coins (hundredths) of the user's paid orders, less what was spent. */
    public static long balance(Store store, long uid) {
        long balance = 0;
        for (Map<String, Object> o : paidOrders(store, uid)) {
            balance += id(o, "ocoin") + id(o, "freeOcoin");
        }
        for (Map<String, Object> s : store.find("ocoinSpent", s -> uid == id(s, "userId"))) {
            balance -= id(s, "ocoin");
        }
        return balance;
    }

    private static List<Map<String, Object>> paidOrders(Store store, long uid) {
        return store.find("orders", o -> uid == id(o, "userId") && id(o, "state") == 4 && o.containsKey("ocoin"));
    }

    private static Map<String, Object> newOrder(Store store, long uid, String prodId, String prodName, long totalFee,
                                                long ocoin, long freeOcoin) {
        return store.insert("orders", row("userId", uid, "prodId", prodId, "prodName", prodName, "totalFee", totalFee,
                "ocoin", ocoin, "freeOcoin", freeOcoin, "state", 0, "createTime", System.currentTimeMillis()));
    }

    /** An order of the caller (a recharge, a nobility or a gift order) that is not paid yet. */
    private static Map<String, Object> unpaidOrder(Store store, Call call) throws ApiError {
        long uid = call.uid();
        Map<String, Object> order = store.byId("orders", call.longParam("orderId", 0));
        if (order == null || (uid != id(order, "userId") && uid != id(order, "uid"))) {
            throw new ApiError("订单不存在");
        }
        if (id(order, "state") == 4) {
            throw new ApiError("订单已支付");
        }
        return order;
    }

    /** What the channel's SDK is started with: Alipay ("1") a pay string, WeChat ("2") a prepay request. */
    private static Map<String, Object> channelData(String chId, Map<String, Object> order) throws ApiError {
        long fee = order.containsKey("totalFee") ? id(order, "totalFee") : id(order, "price");
        String yuan = String.format("%d.%02d", fee / 100, fee % 100);
        Map<String, Object> info = row("orderId", order.get("id"), "businessOrderId", order.get("id"), "price", yuan,
                "chId", chId, "title", order.getOrDefault("prodName", "订单"));
        String nonce = Long.toHexString(System.nanoTime());
        switch (chId) {
            case "1":
                // Alipay's app SDK is started with an order string that the merchant's server
                // signs, so it carries sign and sign_type fields; this string holds only the trade
                // number, subject and fee, and is unsigned.
                return row("orderInfo", info, "platformData", row("url", "out_trade_no=" + order.get("id")
                        + "&subject=" + info.get("title") + "&total_fee=" + yuan));
            case "2":
                // In WeChat Pay, the prepay id comes from WeChat's unified order call, and sign is
                // computed over these fields with the merchant key; here prepayid is built from
                // the order id, appid and partnerid are fixed, and sign is only the md5 of the
                // order id and the nonce.
                return row("orderinfo", info, "platformData", row("appid", "wx-app", "partnerid", "wallet",
                        "prepayid", "prepay-" + order.get("id"), "package", "Sign=WXPay", "noncestr", nonce,
                        "timestamp", String.valueOf(System.currentTimeMillis() / 1000),
                        "sign", md5(order.get("id") + nonce)));
            default:
                throw new ApiError("不支持的支付方式");
        }
    }

    private static void checkPassword(Store store, long uid, String password) throws ApiError {
        Map<String, Object> set = store.one("payPasswords", p -> uid == id(p, "userId"));
        if (set == null) {
            throw new ApiError("还没有设置支付密码");
        }
        if (!set.get("pwd").equals(password)) {
            throw new ApiError("支付密码错误");
        }
    }

    private static void setPassword(Store store, long uid, String password) throws ApiError {
        if (!password.matches("\\d{6}")) {
            throw new ApiError("支付密码须为6位数字");
        }
        store.delete("payPasswords", p -> uid == id(p, "userId"));
        store.insert("payPasswords", row("userId", uid, "pwd", password));
    }
}

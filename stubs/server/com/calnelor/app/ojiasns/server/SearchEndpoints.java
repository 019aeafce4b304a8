// Part of the API server replacement: the search screen's tabs ("type", as SearchActivity numbers
// them). The keyword is looked for in the stored bars' names (0), the threads' titles and texts (1),
// the books' names and authors (2; "contentType" 1 novels, 2 magazines, 3 comics, 4 published books,
// by the books' categoryid as the book stack numbers them; 0 all) and the users' nicks (3).
package com.calnelor.app.ojiasns.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.calnelor.app.ojiasns.server.AccountEndpoints.id;
import static com.calnelor.app.ojiasns.server.Store.row;

public class SearchEndpoints {

    /** The book categoryids of each contentType (男频 1, 女频 2, 杂志 3, 出版书 4, 漫画 5, 动态漫 6). */
    private static final List<List<Long>> KINDS = List.of(List.of(), List.of(1L, 2L), List.of(3L), List.of(5L, 6L), List.of(4L));

    static void register(ApiServer server) {
        Store store = server.store;

        server.on("/search", call -> {
            String keyword = call.param("keyword");
            int type = call.intParam("type", 0);
            if (type == 0) {
                return row("bars", HomeEndpoints.bars(store, call.uidOrGuest(), b -> has(b, "name", keyword), null, 0));
            }
            if (type == 2) {
                List<Long> kinds = KINDS.get(call.intParam("contentType", 0));
                return row("books", store.find("books", b -> (has(b, "name", keyword) || has(b, "authorName", keyword))
                        && (kinds.isEmpty() || kinds.contains(id(b, "categoryid")))));
            }
            List<Map<String, Object>> found = new ArrayList<>();
            if (type == 1) {
                for (Map<String, Object> p : store.find("posts", p -> id(p, "mainPostId") == 0
                        && (has(p, "title", keyword) || has(p, "content", keyword)))) {
                    found.add(row("id", id(p), "barId", p.get("barId"), "title", p.get("title"), "content", p.get("content"),
                            "createTime", p.get("createTime"),
                            "commentCount", store.find("posts", f -> id(p) == id(f, "mainPostId")).size()));
                }
                return row("posts", found);
            }
            for (Map<String, Object> u : store.find("users", u -> has(u, "nick", keyword))) {
                Map<String, Object> user = AccountEndpoints.userBase(store, id(u));
                user.put("id", id(u));
                found.add(user);
            }
            return row("list", found);
        });
    }

    private static boolean has(Map<String, Object> row, String key, String keyword) {
        return row.get(key) instanceof String && ((String) row.get(key)).contains(keyword);
    }
}

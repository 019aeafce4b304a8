// Part of the API server replacement: the book screens and the reader. Book details, the book
// stack's categories and lists, related books, the signed-in user's shelf (the "shelf" table of
// BookEndpoints: uid, bookId) listed and emptied. Books and chapters are BookEndpoints' seed.
package com.calnelor.app.ojiasns.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.calnelor.app.ojiasns.server.AccountEndpoints.id;
import static com.calnelor.app.ojiasns.server.Store.row;

public class ReaderEndpoints {

    static void register(ApiServer server) {
        Store store = server.store;

        server.on("/book/info", call -> {
            long uid = call.uidOrGuest();
            Map<String, Object> book = book(store, call.longParam("bookId", 0));
            Map<String, Object> detail = new LinkedHashMap<>(book);
            detail.put("bookId", book.get("id"));
            detail.put("readCount", book.get("clickCount"));
            detail.put("category", book.get("categoryname"));
            detail.put("chapterCount", book.get("chaptercount"));
            detail.put("isInShelf", onShelf(store, uid, id(book, "id")) ? 1 : 0);
            // the book's bar, as the detail's bar panel reads it (Bar: isFollow for this user)
            for (Map<String, Object> bar : HomeEndpoints.bars(store, uid, b -> id(b) == id(book, "barId"), null, 0)) {
                bar.put("isFollow", bar.get("isAttention"));
                detail.put("bar", bar);
            }
            return detail;
        });
        server.on("/book/category", call -> {
            Map<Long, Object> categories = new LinkedHashMap<>();
            for (Map<String, Object> book : store.table("books")) {
                categories.put(id(book, "categoryid"), row("id", book.get("categoryid"), "name", book.get("categoryname")));
            }
            return row("categories", new ArrayList<>(categories.values()));
        });
        server.on("/book/opention", call -> row(
                "finishs", List.of(row("flag", "-1", "show", "全部"), row("flag", "0", "show", "连载中"),
                        row("flag", "1", "show", "已完结")),
                "subCategories", List.of()));
        server.on("/book/list", call -> {
            long category = call.longParam("categoryid", -1);
            long finish = call.longParam("finish", -1);
            return page(call, store.find("books", b -> (category <= 0 || category == id(b, "categoryid"))
                    && (finish < 0 || finish == id(b, "finished"))));
        });
        server.on("/book/relevant", call -> {
            Map<String, Object> book = book(store, call.longParam("bookId", 0));
            return row("books", store.find("books", b -> id(b, "categoryid") == id(book, "categoryid")
                    && id(b, "id") != id(book, "id")));
        });
        server.on("/userBookShelf/myBooks", call -> {
            List<Map<String, Object>> books = new ArrayList<>();
            for (Map<String, Object> book : shelf(store, call.uid())) {
                books.add(row("id", book.get("id"), "name", book.get("name"), "authorName", book.get("authorName"),
                        "cover", book.get("coverUrl"), "barId", book.get("barId"), "bookChapterCount", book.get("chaptercount"),
                        "introduction", book.get("introduction"), "category", book.get("categoryname")));
            }
            return row("books", books);
        });
        server.on("/myData/books", call -> page(call, shelf(store, call.uid())));
        server.on("/userBookShelf/delete-batch", call -> {
            long uid = call.uid();
            for (String bookId : call.param("bookIds").split(",")) {
                long id = Long.parseLong(bookId.trim());
                store.delete("shelf", s -> uid == id(s, "uid") && id == id(s, "bookId"));
            }
            return row("books", shelf(store, uid));
        });
    }

    private static Map<String, Object> book(Store store, long bookId) throws ApiError {
        Map<String, Object> book = store.byId("books", bookId);
        if (book == null) {
            throw new ApiError("书不存在");
        }
        return book;
    }

    private static boolean onShelf(Store store, long uid, long bookId) {
        return store.one("shelf", s -> uid == id(s, "uid") && bookId == id(s, "bookId")) != null;
    }

    /** The user's shelf books, the last added first. */
    private static List<Map<String, Object>> shelf(Store store, long uid) {
        List<Map<String, Object>> books = new ArrayList<>();
        for (Map<String, Object> entry : store.find("shelf", s -> uid == id(s, "uid"))) {
            Map<String, Object> book = store.byId("books", id(entry, "bookId"));
            if (book != null) {
                books.add(0, book);
            }
        }
        return books;
    }

    /**
     * One page ("p" from 0, as the list screens count: page 0 replaces their list; 20 a page) of books,
     * with the paging they read (totalPage: the last page).
     */
    static Map<String, Object> page(Call call, List<Map<String, Object>> books) {
        int page = Math.max(0, call.intParam("p", 0));
        int size = Math.max(1, call.intParam("count", 20));
        return row("page", row("currentPage", page, "maxResults", size, "totalPage", Math.max(0, (books.size() - 1) / size),
                        "totalRecords", books.size(), "firstResult", page * size),
                "books", books.subList(Math.min(books.size(), page * size), Math.min(books.size(), (page + 1) * size)));
    }
}

// Part of the API server replacement: books. A small seed of books and chapters (no app screen
// creates them) in the "books" and "chapters" tables; each chapter's text is served as a file named
// <id>_<md5 of the text>.txt, the JSON the reader parses (BookChapter), on the https listener (the
// app fetches chapter files over https only). Catalogs, an author's book list, click counts, adding
// to the shelf ("shelf" table: uid, bookId) and the reader's report of a failed chapter download.
package com.calnelor.app.ojiasns.server;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.calnelor.app.ojiasns.server.AccountEndpoints.id;
import static com.calnelor.app.ojiasns.server.Store.row;

public class BookEndpoints {

    static void register(ApiServer server) {
        Store store = server.store;
        seed(server);

        server.on("/book/catalog", call -> {
            long bookId = call.longParam("bookId", 0);
            Map<String, Object> book = store.byId("books", bookId);
            if (book == null) {
                throw new ApiError("书不存在");
            }
            List<Map<String, Object>> chapters = new ArrayList<>();
            for (Map<String, Object> chapter : store.find("chapters", c -> bookId == id(c, "bookId"))) {
                Map<String, Object> c = new java.util.LinkedHashMap<>(chapter);
                c.remove("text");
                c.put("encTextUrl", server.httpsUrl() + chapter.get("path"));
                c.put("encTextPath", server.httpsUrl() + chapter.get("path"));
                chapters.add(c);
            }
            return row("id", bookId, "bookName", book.get("name"), "barId", book.get("barId"), "volumeCount", 1,
                    "bookChapterList", chapters);
        });
        server.on("/book/booklist", call -> {
            long authorId = call.longParam("authorId", 0);
            long categoryId = call.longParam("bookCategoryId", 0);
            List<Map<String, Object>> books = store.find("books", b -> (authorId <= 0 || authorId == id(b, "authorId"))
                    && (categoryId <= 0 || categoryId == id(b, "categoryid")));
            return ReaderEndpoints.page(call, books);
        });
        server.on("/book/addclick", call -> {
            Map<String, Object> book = store.byId("books", call.longParam("bookId", 0));
            if (book == null) {
                throw new ApiError("书不存在");
            }
            book.put("clickCount", id(book, "clickCount") + call.intParam("clickCount", 1));
            return null;
        });
        server.on("/userBookShelf/add", call -> {
            long uid = call.uid();
            long bookId = call.longParam("bookId", 0);
            if (store.byId("books", bookId) == null) {
                throw new ApiError("书不存在");
            }
            if (store.one("shelf", s -> uid == id(s, "uid") && bookId == id(s, "bookId")) == null) {
                store.insert("shelf", row("uid", uid, "bookId", bookId, "time", System.currentTimeMillis()));
            }
            return row("result", true);
        });
        // a chapter file whose hash did not match: the chapter as JSON, "/n" and the URL tried
        server.on("/feedback/add4Net", call -> {
            store.insert("feedbacks", row("uid", call.uidOrGuest(), "content", call.param("content"),
                    "createTime", System.currentTimeMillis()));
            return row("state", 1);
        });
    }

    private static void seed(ApiServer server) {
        Store store = server.store;
        String[][] books = {{"青山遗梦", "墨言", "a1887f"}, {"星河纪事", "林舟", "90a4ae"}};
        for (int b = 0; b < books.length; b++) {
            long bookId = b + 1;
            store.insert("books", row("id", bookId, "name", books[b][0], "penname", books[b][1], "authorName", books[b][1],
                    "authorId", bookId, "barId", bookId, "categoryid", 1, "categoryname", "玄幻", "finished", 0,
                    "chaptercount", 3, "introduction", books[b][0] + "的简介",
                    "coverUrl", server.art(Integer.parseInt(books[b][2], 16)), "clickCount", 0));
            for (int c = 1; c <= 3; c++) {
                long chapterId = bookId * 100 + c;
                String title = "第" + c + "章";
                JSONObject text = new JSONObject(true);
                text.put("chapter_id", chapterId);
                text.put("chapter_title", title);
                text.put("book_name", books[b][0]);
                text.put("author", books[b][1]);
                text.put("nextchapter_id", c < 3 ? chapterId + 1 : 0);
                text.put("content", books[b][0] + " " + title + "\n正文。");
                byte[] bytes = text.toJSONString().getBytes(StandardCharsets.UTF_8);
                String path = "/chapters/" + bookId + "/" + chapterId + "_" + AccountEndpoints.md5(bytes) + ".txt";
                store.insert("chapters", row("id", chapterId, "bookId", bookId, "title", title, "chapterTitle", title,
                        "chapterSeqNumber", c, "seqNumber", c, "volumeSeqNumber", 1, "volumeName", "第一卷",
                        "path", path, "text", bytes));
                server.on(path, call -> bytes);
            }
        }
    }
}

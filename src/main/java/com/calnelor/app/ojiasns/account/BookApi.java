/*
 * Wraps book-related server calls: reading records and click counts, adding a book to the shelf,
 * and catalog loading that combines a network refresh with a disk cache. loadCatalog is the only
 * stateful path. It may start a fetch whose listener sorts the catalog, writes it to a per-book
 * cache file and then forwards it to the caller. Independently of that fetch, it reads the cache
 * file and returns what it parses, so a caller can use the stored copy right away and the fresh
 * copy through the callback.
 */
package com.calnelor.app.ojiasns.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.calnelor.app.ojiasns.activity.LoginActivity_;
import com.calnelor.app.ojiasns.bar.model.BookCatalog;
import com.calnelor.app.ojiasns.bar.model.Chapter;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.request.ApiRequest;
import com.calnelor.app.ojiasns.news.bean.ProtectExist;
import com.calnelor.app.ojiasns.session.UserPreferences;
import com.brilavia.android.base.ApiHost;
import com.brilavia.android.base.util.FileUtil;
import com.brilavia.android.base.util.NetworkUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;

public class BookApi {

    public static void addReadingRecord(long bookId, long chapterId) {
        ApiRequest request = new ApiRequest(1, ApiHost.getBaseUrl() + "/userReadingRecord/add");
        request.addParam("bookId", bookId);
        request.addParam("chapterId", chapterId);
        // The listener is null, so nothing reads the response.
        request.execute(null);
    }

    // Get book catalog
    public static BookCatalog loadCatalog(Context context, long bookId, final BaseJsonListener<BookCatalog> callback) {
        // The catalog lives at "book/<bookId>/catalog" under the app cache directory; for example,
        // book 42 is stored at book/42/catalog.
        File catalogFolder = FileUtil.getCacheDir(context,  "book/" + bookId + "/");
        final File catalogFile = new File(catalogFolder, "catalog");
        // 目录文件需要更新
        boolean networkAvailable = NetworkUtil.isNetworkAvailable();
        // The refresh runs only when there is a callback to receive it and the network is up.
        // Otherwise only the cached file is consulted.
        if (callback != null && networkAvailable) {
            ApiRequest request = new ApiRequest(ApiHost.getBaseUrl() + "/book/catalog");
            request.addParam("bookId", bookId);
            request.execute(new BaseJsonListener<BookCatalog>() {
                @Override
                public void onResult(int resultCode, BookCatalog catalog) {
                    try {
                        // 如果接口有异常，不再缓存目录
                        if (catalog != null && catalog.bookChapterList != null && !catalog.bookChapterList.isEmpty()) {
                            // Chapters are sorted by volume number, then by chapter number within
                            // the volume. For example, (1,3), (2,1), (1,1) becomes (1,1), (1,3),
                            // (2,1), so both the cache and the callback get reading order.
                            Collections.sort(catalog.bookChapterList, new Comparator() {
                                @Override
                                public int compare(Object obj1, Object obj2) {
                                    return this.compareChapters((Chapter) obj1, (Chapter) obj2);
                                }

                                public int compareChapters(Chapter seq1, Chapter seq2) {
                                    int compare = seq1.volumeSeqNumber - seq2.volumeSeqNumber;
                                    return compare == 0 ? seq1.chapterSeqNumber - seq2.chapterSeqNumber : compare;
                                }
                            });
                            // The cache is overwritten only by a non-empty chapter list. A null or
                            // empty response leaves the earlier file as it was.
                            FileWriter writer = new FileWriter(catalogFile);
                            try {
                                JSONObject.writeJSONStringTo(catalog, writer);
                            } finally {
                                writer.close();
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failed write can leave a partial file, so it is deleted and a later
                        // parse cannot read truncated JSON.
                        try {
                            if (catalogFile != null && catalogFile.exists()) {
                                catalogFile.delete();
                            }
                        } catch (Exception e1) { }
                    }
                    // The callback gets the result whether or not caching worked, including a null
                    // catalog or an empty chapter list.
                    if (callback != null) {
                        callback.onResult(resultCode, catalog);
                    }
                }
            });
        }

        // 直接解析本地目录文件
        if (catalogFile != null && catalogFile.exists() && catalogFile.length() > -1) {
            String json = FileUtil.readFile(catalogFile.getAbsolutePath());
            try {
                return JSONObject.parseObject(json, BookCatalog.class);
            } catch (Exception e) {
                // 解析失败，删除数据
                try {
                    // A file that cannot be parsed is removed, so later calls return null instead
                    // of failing on it again.
                    if (catalogFile != null && catalogFile.exists()) {
                        catalogFile.delete();
                    }
                } catch (Exception e1) { }
            }
        }

        return null;
    }

    /**
     * 添加到书架
     */
    public static void addToShelf(Activity activity, long bookId, BaseJsonListener<ProtectExist> callback) {
        // Login is judged by whether a user id is stored in preferences. Without one, the login
        // screen opens and the callback is never called.
        UserPreferences preference = new UserPreferences(activity.getApplicationContext());
        boolean isLoggedIn = preference.id().exists();
        if (!isLoggedIn) {
            Intent intent = new Intent(activity, LoginActivity_.class);
            activity.startActivity(intent);
        } else {
            ApiRequest request = new ApiRequest(ApiHost.getBaseUrl() + "/userBookShelf/add");
            request.addParam("bookId", bookId);
            request.execute(callback);
        }
    }

    public static void addBookClick(long bookId, BaseJsonListener<?> callback) {
        ApiRequest request = new ApiRequest(ApiHost.getBaseUrl() + "/book/addclick");
        request.addParam("bookId", bookId);
        // Each call reports exactly one click.
        request.addParam("clickCount", 1);
        request.execute(callback);
    }
}

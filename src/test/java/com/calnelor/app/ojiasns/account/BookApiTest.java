/*
 * Tests BookApi against the in-process server: loading a catalog and then its cache, adding to the
 * shelf only when signed in, and reading and click reports sent without a listener. loadCatalog
 * returns null when it has to fetch and hands the catalog to the listener. Once fetched, a later
 * call returns the cached catalog directly. Each test confirms what reached the server by reading
 * its store.
 */
package com.calnelor.app.ojiasns.account;

import static com.calnelor.app.ojiasns.account.AccountServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import com.calnelor.app.ojiasns.activity.LoginActivity_;
import com.calnelor.app.ojiasns.bar.model.BookCatalog;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.news.bean.ProtectExist;
import com.calnelor.app.ojiasns.session.UserPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookApiTest {

    @Rule
    public AccountServerRule rule = new AccountServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theCatalogIsFetchedThenReadFromTheCache() throws Exception {
        List<BookCatalog> fetched = new ArrayList<>();

        assertNull(BookApi.loadCatalog(context, 1, new BaseJsonListener<BookCatalog>() {
            @Override
            public void onResult(int status, BookCatalog catalog) {
                fetched.add(catalog);
            }
        }));
        waitUntil(() -> !fetched.isEmpty());
        // With the server stopped, the next call can't fetch, so anything it returns must come
        // from the cache.
        rule.server.stop();

        // A null listener is passed because a cache hit returns the catalog instead of calling
        // back.
        BookCatalog cached = BookApi.loadCatalog(context, 1, null);
        assertEquals("青山遗梦", cached.bookName);
        assertEquals(3, cached.bookChapterList.size());
        assertEquals(101, cached.bookChapterList.get(0).id);
        // Chapters run 101, 102, 103, so the chapter after 102 is 103.
        assertEquals(103, cached.nextChapter(102).id);
    }

    @Test
    public void addingToTheShelfNeedsASignIn() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Boolean> added = new ArrayList<>();
        BaseJsonListener<ProtectExist> listener = new BaseJsonListener<ProtectExist>() {
            @Override
            public void onResult(int status, ProtectExist result) {
                added.add(result.result);
            }
        };

        // The preferences hold no user id yet, so instead of sending a request this call starts
        // LoginActivity_.
        BookApi.addToShelf(activity, 2, listener);
        assertEquals(LoginActivity_.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Saving rule.me's id in the preferences is enough for the repeated call to send the
        // request.
        new UserPreferences(context).edit().id().put(rule.me).apply();
        BookApi.addToShelf(activity, 2, listener);
        waitUntil(() -> !added.isEmpty());

        // Exactly one shelf row for book 2 shows that the first, signed-out call sent nothing.
        assertEquals(1, rule.server.store.find("shelf", s -> s.get("bookId").equals(2L)).size());
    }

    @Test
    public void aReadingRecordAndAClickReachTheServer() throws Exception {
        // Neither report passes a listener (the click passes null), so the test polls the server
        // store instead.
        BookApi.addReadingRecord(1, 102);
        BookApi.addBookClick(1, null);
        // Waits for both effects, because the two requests can finish in either order.
        waitUntil(() -> !rule.server.store.table("readingRecords").isEmpty()
                && ((Number) rule.server.store.byId("books", 1).get("clickCount")).intValue() == 1);

        assertEquals(102L, rule.server.store.table("readingRecords").get(0).get("chapterId"));
        assertEquals(1, ((Number) rule.server.store.byId("books", 1).get("clickCount")).intValue());
    }
}

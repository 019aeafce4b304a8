/*
 * Tests the book detail screen against the rule's server in three cases: caching a whole book on
 * wifi, following the book's bar from its panel, and opening a book id the server does not know.
 * Each test stores rule.me in UserPreferences and builds BookDetailActivity_ with bookId and barId
 * extras. It then waits on view state that the asynchronous loads change before acting or
 * asserting.
 */
package com.calnelor.app.ojiasns.bar;

import static com.calnelor.app.ojiasns.account.AccountServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.calnelor.app.ojiasns.account.AccountServerRule;
import com.calnelor.app.ojiasns.bar.model.Chapter;
import com.calnelor.app.ojiasns.session.UserPreferences;
import com.calnelor.app.ojiasns.viewer.ChapterDownloadService;
import com.calnelor.app.ojiasns.viewer.helper.ChapterDownloader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class BookDetailActivityTest {

    @Rule
    public AccountServerRule rule = new AccountServerRule();

    @Test
    public void cachingTheWholeBookDownloadsEveryChapterThenShelvesTheBook() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        new UserPreferences(context).edit().id().put(rule.me).apply();
        // on wifi, where the download starts without asking
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Both the per-type and the active network info are set to the connected wifi shadow, so
        // either query the screen makes reports wifi.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        BookDetailActivity activity = Robolectric.buildActivity(BookDetailActivity_.class,
                new Intent(context, BookDetailActivity_.class).putExtra("bookId", 1L).putExtra("barId", 1L)).setup().get();
        // A non-empty titleView2 is taken as the sign that the book's detail has arrived.
        waitUntil(() -> activity.titleView2.getText().length() > 0);

        // the download button caches the whole book
        activity.downloadButton.performClick();
        // The service start comes asynchronously, so the test peeks without consuming until it
        // appears, and only then takes it.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ChapterDownloadService.class.getName(), download.getComponent().getClassName());
        // Robolectric only records started services. The test builds ChapterDownloadService from
        // the captured Intent and delivers one start command with flags 0 and startId 1.
        Robolectric.buildService(ChapterDownloadService.class, download).create().startCommand(0, 1);
        // The shelf button turning disabled marks that the download finished and the book was
        // shelved.
        waitUntil(() -> !activity.addToShelfButton.isEnabled());

        @SuppressWarnings("unchecked")
        ArrayList<Chapter> chapters = (ArrayList<Chapter>) download.getSerializableExtra("chapterList");
        assertEquals(3, chapters.size());
        assertTrue(ChapterDownloader.isChaptersCached(chapters, 0));
        assertEquals("已在书架", activity.addToShelfButton.getText().toString());
        // Exactly one shelf row exists for book 1 afterwards.
        assertEquals(1, rule.server.store.find("shelf", s -> s.get("bookId").equals(1L)).size());
    }

    @Test
    public void theBooksBarShowsInItsPanelAndIsFollowedFromThere() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        new UserPreferences(context).edit().id().put(rule.me).apply();
        BookDetailActivity activity = Robolectric.buildActivity(BookDetailActivity_.class,
                new Intent(context, BookDetailActivity_.class).putExtra("bookId", 2L).putExtra("barId", 2L)).setup().get();
        // barLayout turning visible marks that bar 2's panel has loaded; its name must equal the
        // name in the store's bars row.
        waitUntil(() -> activity.barLayout.getVisibility() == View.VISIBLE);
        assertEquals(rule.server.store.byId("bars", 2).get("name"), activity.barNameView.getText().toString());

        activity.followButton.performClick();
        // A disabled follow button marks the follow as done; exactly one barFans row for rule.me
        // and bar 2 must then exist.
        waitUntil(() -> !activity.followButton.isEnabled());
        assertFalse(activity.followButton.isEnabled());
        assertEquals(1, rule.server.store.find("barFans", f -> f.get("uid").equals(rule.me) && f.get("barId").equals(2L)).size());
    }

    @Test
    public void aBookTheServerDoesNotKnowOpensWithoutItsRelatedBooks() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        new UserPreferences(context).edit().id().put(rule.me).apply();
        BookDetailActivity activity = Robolectric.buildActivity(BookDetailActivity_.class,
                new Intent(context, BookDetailActivity_.class).putExtra("bookId", 999L).putExtra("barId", 1L)).setup().get();
        waitUntil(() -> activity.relatedLayout.getVisibility() == View.GONE);

        assertEquals(View.GONE, activity.relatedDivider.getVisibility());
        assertFalse(activity.isFinishing());
    }
}

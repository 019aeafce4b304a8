package com.calnelor.app.ojiasns.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.calnelor.app.ojiasns.bar.BarActivity_;
import com.calnelor.app.ojiasns.bar.BookDetailActivity_;
import com.calnelor.app.ojiasns.bar.CommentActivity_;
import com.calnelor.app.ojiasns.bar.PostDetailActivity_;
import com.calnelor.app.ojiasns.session.UserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeRedirectTest {

    /** Opens the link as the system does for a tapped ouj:// link, and returns what the app then starts. */
    private static Intent open(String link) {
        // ACTION_VIEW with a parsed Uri, so the link's host and query arrive as they would from a
        // tapped link.
        return open(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    private static Intent open(Intent intent) {
        Activity redirect = Robolectric.buildActivity(RedirectActivity.class, intent).setup().get();
        // Required on every open, so the redirect never stays on screen.
        assertTrue(redirect.isFinishing());
        return shadowOf(redirect).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen, Intent started) {
        assertEquals(screen.getName(), started.getComponent().getClassName());
    }

    @Test
    public void aLinkOpensTheScreenItNames() {
        // Stores user id 100001 so the links are handled as signed in; the second test leaves the
        // id unset.
        new UserPreferences(RuntimeEnvironment.getApplication()).edit().id().put(100001L).apply();

        Intent bar = open("ouj://toBarIndex?barId=3");
        assertOpens(BarActivity_.class, bar);
        // Query values arrive as long extras of the same name: barId=3 becomes 3L.
        assertEquals(3L, bar.getLongExtra("barId", 0));
        Intent post = open("ouj://toPostDetail?postId=7");
        assertOpens(PostDetailActivity_.class, post);
        assertEquals(7L, post.getLongExtra("postId", 0));
        // Both query parameters are carried over as long extras.
        Intent reply = open("ouj://toReplyComments?postId=8&mainPostId=7");
        assertOpens(CommentActivity_.class, reply);
        assertEquals(8L, reply.getLongExtra("postId", 0));
        assertEquals(7L, reply.getLongExtra("mainPostId", 0));
        Intent book = open("ouj://toBookInfo?bookId=2");
        assertOpens(BookDetailActivity_.class, book);
        assertEquals(2L, book.getLongExtra("bookId", 0));
        // a book's outside link, as the author page hands it on
        Intent web = open(new Intent(RuntimeEnvironment.getApplication(), RedirectActivity.class)
                .putExtra("url", "http://127.0.0.1/activity/1.html"));
        // An intent with a "url" extra and no link data opens WebActivity_ and passes the url on
        // unchanged.
        assertOpens(WebActivity_.class, web);
        assertEquals("http://127.0.0.1/activity/1.html", web.getStringExtra("url"));
        // A host the redirect does not know falls back to SplashActivity.
        assertOpens(SplashActivity.class, open("ouj://toNowhere"));
    }

    @Test
    public void aLinkOpenedSignedOutStartsTheApp() {
        assertOpens(SplashActivity.class, open("ouj://toBarIndex?barId=3"));
    }
}

/*
 * Opens an author's home the way the app does, through AuthorHomeFragment.start, after signing in
 * the rule's user and adding one thread by author 900001 to the fake server's store. The started
 * intent is replayed into a FragmentActivity_, and waitUntil keeps forcing layout on its list
 * until the head row, the head's books and a thread row exist. The test then reads those rows,
 * taps follow, and checks both the follows table and the button's state.
 */
package com.calnelor.app.ojiasns.bar.fragment;

import static com.calnelor.app.ojiasns.account.AccountServerRule.waitUntil;
import static com.calnelor.app.ojiasns.server.Store.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilavia.android.base.BaseApplication;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.account.AccountServerRule;
import com.calnelor.app.ojiasns.activity.FragmentActivity_;
import com.calnelor.app.ojiasns.session.UserPreferences;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The home of author user 900001 (墨言, author 1 of 青山遗梦), as a post's author head opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class AuthorHomeFragmentTest {

    @Rule
    public final AccountServerRule rule = new AccountServerRule();

    @Test
    public void showsTheAuthorHisBooksAndThreadsAndFollowsHim() throws Exception {
        // Both image libraries are set up as process-wide singletons before any screen is built.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        Fresco.initialize(RuntimeEnvironment.getApplication());
        // Saving the rule's user id in the preferences makes the screen act as that signed-in
        // user.
        new UserPreferences(RuntimeEnvironment.getApplication()).edit().id().put(rule.me).apply();
        // The title 新书上架 of this row is what the first thread row must show below.
        rule.server.store.insert("posts", row("barId", 1L, "uid", 900001L, "mainPostId", 0L,
                "title", "新书上架", "content", "求收藏", "createTime", System.currentTimeMillis()));
        // start only records an intent from this plain activity, and Robolectric does not launch
        // it, so the intent is taken back with getNextStartedActivity and used to build the real
        // screen.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        AuthorHomeFragment.start(from, 900001L);
        FragmentActivity_ screen = Robolectric.buildActivity(FragmentActivity_.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        // The test takes the first fragment attached to that screen as the author home.
        Fragment home = screen.getSupportFragmentManager().getFragments().get(0);
        RecyclerView list = (RecyclerView) home.getView().findViewById(R.id.recyclerView);
        // laid out again while the answers arrive, until the head with its books and the thread rows
        // stand (the window's own layout pass, at its smaller height, would leave only the head)
        waitUntil(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 480, 3000);
            // Done only when the adapter has more than two items, at least two children are laid
            // out, and the head's content group holds at least one book view.
            return list.getAdapter().getItemCount() > 2 && list.getChildCount() > 1
                    && ((ViewGroup) list.getChildAt(0).findViewById(R.id.content)).getChildCount() > 0;
        });
        View head = list.getChildAt(0);
        ViewGroup books = (ViewGroup) head.findViewById(R.id.content);

        // The name and book title come from the server's data for author 900001, and the thread
        // title comes from the row inserted above.
        assertEquals("墨言", text(head, R.id.author_name));
        assertEquals("1", text(head, R.id.post_count));
        assertEquals("青山遗梦", text(books.getChildAt(0), R.id.name));
        assertEquals("新书上架", text(list.getChildAt(1), R.id.post_title));

        // The follow tap goes through the server, so the test waits first for a follows row naming
        // the author and then for the button to turn activated.
        head.findViewById(R.id.follow).performClick();
        waitUntil(() -> !rule.server.store.table("follows").isEmpty());
        assertEquals(900001L, rule.server.store.table("follows").get(0).get("targetUid"));
        waitUntil(() -> head.findViewById(R.id.follow).isActivated());
        assertTrue(head.findViewById(R.id.follow).isActivated());
    }

    /**
     * Throws if no view has that id or if the view is not a TextView.
     */
    private static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }
}

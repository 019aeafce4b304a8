/*
 * Robolectric tests of SearchActivity_ against AccountServerRule's server store, which each test
 * fills with bars, posts, users or books first. A search types a word and sends it with the done
 * key. Each test waits until the current tab fragment in R.id.content shows the expected names,
 * checks its list's item count, then taps the first row and checks which screen starts. The post,
 * person and work tabs are switched in turn; the work tab goes through a popup choice.
 */
package com.calnelor.app.ojiasns.news.head.search;

import static com.calnelor.app.ojiasns.account.AccountServerRule.shows;
import static com.calnelor.app.ojiasns.account.AccountServerRule.waitUntil;
import static com.calnelor.app.ojiasns.server.Store.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.account.AccountServerRule;
import com.calnelor.app.ojiasns.bar.BarActivity_;
import com.calnelor.app.ojiasns.bar.BookDetailActivity_;
import com.calnelor.app.ojiasns.bar.PostDetailActivity_;
import com.calnelor.app.ojiasns.bar.UserActivity_;
import com.calnelor.app.ojiasns.server.Store;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {

    @Rule
    public AccountServerRule rule = new AccountServerRule();

    private SearchActivity open() throws InterruptedException {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity_.class).setup().get();
        shadowOf(activity).setCurrentFocus(activity.searchEditText); // Robolectric keeps no focus of its own
        waitUntil(() -> tab(activity) != null);
        return activity;
    }

    private static Fragment tab(SearchActivity activity) {
        // The tab shown is the fragment in R.id.content; it is null until the activity has placed
        // one, which open waits for.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** Types the word and sends it with the keyboard's done key. */
    private static void search(SearchActivity activity, String word) {
        activity.searchEditText.setText(word);
        // The done key triggers the search; no button is clicked.
        activity.searchEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** Taps the first row of the list and returns the screen it starts. */
    private static String tapFirst(SearchActivity activity, RecyclerView list) {
        list.getChildAt(0).performClick();
        // Pops the started intent, so the next tap's screen is read fresh.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theBarTabShowsTheBarsNamedByEachWordOrNoneAndOpensOne() throws Exception {
        rule.server.store.insert("bars", row("name", "江湖夜话吧", "cover", ""));
        rule.server.store.insert("bars", row("name", "江湖再见吧", "cover", ""));
        rule.server.store.insert("bars", row("name", "漫游者吧", "cover", ""));
        SearchActivity activity = open();
        SearchBarFragment bars = (SearchBarFragment) tab(activity);
        View screen = activity.getWindow().getDecorView();

        search(activity, "漫游");
        waitUntil(() -> shows(screen, "漫游者吧"));
        // "漫游" matches only one of the three bars.
        assertEquals(1, bars.listView.getAdapter().getItemCount());
        // The history view is hidden while results are listed.
        assertEquals(View.GONE, bars.historyView.getVisibility());
        assertEquals(BarActivity_.class.getName(), tapFirst(activity, bars.listView));

        search(activity, "江湖");
        waitUntil(() -> shows(screen, "江湖夜话吧"));
        // "江湖" matches two bars, and the earlier result is no longer shown.
        assertEquals(2, bars.listView.getAdapter().getItemCount());
        assertFalse(shows(screen, "漫游者吧"));

        search(activity, "无人问津");
        // A word matching no bar shows the error layout and empties the list.
        waitUntil(() -> bars.errorLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, bars.errorLayout.getVisibility());
        assertEquals(0, bars.listView.getAdapter().getItemCount());
    }

    @Test
    public void thePostUserAndWorkTabsShowWhatMatchesTheirTypeAndOpenIt() throws Exception {
        Store store = rule.server.store;
        store.insert("posts", row("barId", 1L, "uid", rule.me, "mainPostId", 0L, "title", "江湖旧事", "content", "说说", "createTime", 1L));
        store.insert("posts", row("barId", 1L, "uid", rule.me, "mainPostId", 0L, "title", "山中岁月", "content", "无事", "createTime", 2L));
        store.insert("users", row("nick", "江湖客", "head", ""));
        store.insert("books", row("name", "江湖志", "authorName", "某人", "categoryid", 3L, "barId", 1L)); // a magazine
        store.insert("books", row("name", "江湖行", "authorName", "某人", "categoryid", 1L, "barId", 1L)); // a novel
        SearchActivity activity = open();
        View screen = activity.getWindow().getDecorView();

        activity.tieZiTab.performClick();
        waitUntil(() -> tab(activity) instanceof SearchTieZiFragment);
        search(activity, "江湖");
        waitUntil(() -> shows(screen, "江湖旧事"));
        // Only the post whose title contains the word is listed.
        assertFalse(shows(screen, "山中岁月"));
        RecyclerView posts = ((SearchTieZiFragment) tab(activity)).resultView;
        Spanned title = (Spanned) ((TextView) posts.getChildAt(0).findViewById(R.id.title)).getText();
        // The keyword is the title's first two characters, so exactly one colour span lies in the
        // range 0 to 2.
        assertEquals(1, title.getSpans(0, 2, ForegroundColorSpan.class).length); // the keyword, highlighted
        assertEquals(PostDetailActivity_.class.getName(), tapFirst(activity, posts));

        activity.personTab.performClick();
        waitUntil(() -> tab(activity) instanceof SearchPersonFragment);
        search(activity, "江湖");
        waitUntil(() -> shows(screen, "江湖客"));
        // One user's nick contains the word, so the person tab lists one row.
        assertEquals(1, ((SearchPersonFragment) tab(activity)).resultView.getAdapter().getItemCount());
        assertEquals(UserActivity_.class.getName(), tapFirst(activity, ((SearchPersonFragment) tab(activity)).resultView));

        activity.zuoPinTab.performClick();
        // The work tab opens a popup window whose magazine choice sets the work tab.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.search_magazine).performClick();
        waitUntil(() -> tab(activity) instanceof SearchZuoPinFragment);
        search(activity, "江湖");
        waitUntil(() -> shows(screen, "江湖志"));
        // Only the book with categoryid 3 is listed; the one with categoryid 1 is filtered out by
        // the magazine choice.
        assertEquals(1, ((SearchZuoPinFragment) tab(activity)).resultView.getAdapter().getItemCount());
        assertEquals(BookDetailActivity_.class.getName(), tapFirst(activity, ((SearchZuoPinFragment) tab(activity)).resultView));
    }
}

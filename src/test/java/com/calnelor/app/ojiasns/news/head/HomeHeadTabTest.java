/*
 * Robolectric tests of the head tab in MainActivity_ against AccountServerRule's server. The
 * before step signs in rule.me, opens the main screen and lets the main looper run until that
 * tab's lists have loaded. Tests tap a bar's follow button, a category and the banners, then check
 * the server's store or the activity started next. The helpers find, next and shownPage locate a
 * shown text, pop the next started intent and pick the banner page on screen.
 */
package com.calnelor.app.ojiasns.news.head;

import static com.calnelor.app.ojiasns.account.AccountServerRule.frames;
import static com.calnelor.app.ojiasns.account.AccountServerRule.shows;
import static com.calnelor.app.ojiasns.account.AccountServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.account.AccountServerRule;
import com.calnelor.app.ojiasns.activity.MainActivity_;
import com.calnelor.app.ojiasns.bar.BarActivity_;
import com.calnelor.app.ojiasns.news.head.category.CategoryActivity_;
import com.calnelor.app.ojiasns.session.UserPreferences;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeHeadTabTest {

    @Rule
    public AccountServerRule rule = new AccountServerRule();

    private MainActivity_ main;

    @Before
    public void openTheHeadTab() throws Exception {
        new UserPreferences(RuntimeEnvironment.getApplication()).edit().id().put(rule.me).apply();
        main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        // Setup waits for this text on screen before the tests touch the head tab.
        waitUntil(() -> shows(main.getWindow().getDecorView(), "聊小说，等更新"));
        // the lists are static and may still show an earlier screen's: let this one's answers arrive
        for (int i = 0; i < 50; i++) {
            // Fifty rounds of idling the main looper with a 10 ms pause give pending answers up to
            // about half a second to be applied.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private View head() {
        // The head tab is located among the fragment manager's fragments; the test fails if no
        // HeadFragment is attached.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HeadFragment) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no head tab");
    }

    /** The first shown text view under root that shows text (it may lie below the screen's edge). */
    private static TextView find(View root, String text) {
        // contentEquals compares the characters of any CharSequence, so styled text matches too; a
        // view that is not shown never matches.
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private Intent next() throws Exception {
        // Waits for a started activity, then pops it, so a second call sees only the next start.
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void aBarFollowedOnTheRecommendedPageIsListedInMyBars() throws Exception {
        View row = (View) find(head(), "读书会").getParent();
        // Walks up from the bar's name to the first ancestor that holds a follow button, which is
        // that bar's own row.
        while (row.findViewById(R.id.attention) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.attention).performClick();
        // Following is asynchronous; the test waits for a barFans row for bar 6 and then checks
        // that its uid is rule.me.
        waitUntil(() -> !rule.server.store.find("barFans", f -> f.get("barId").equals(6L)).isEmpty());
        assertEquals(rule.me, rule.server.store.find("barFans", f -> f.get("barId").equals(6L)).get(0).get("uid"));

        head().findViewById(R.id.myLayout).performClick();
        frames(head().findViewById(R.id.viewpager));
        waitUntil(() -> shows(main.getWindow().getDecorView(), "读书会"));
        assertTrue(shows(main.getWindow().getDecorView(), "读书会"));
    }

    @Test
    public void aCategoryOfTheHeadListsItsBars() throws Exception {
        head().findViewById(R.id.novel).performClick();
        Intent category = next();
        assertEquals(CategoryActivity_.class.getName(), category.getComponent().getClassName());

        CategoryActivity_ screen = Robolectric.buildActivity(CategoryActivity_.class, category).setup().get();
        View shown = screen.getWindow().getDecorView();
        waitUntil(() -> shows(shown, "新书"));
        assertTrue(shows(shown, "小说") && shows(shown, "新书"));
        assertFalse(shows(shown, "杂志"));
    }

    @Test
    public void theBannersOpenTheBarAndTheCategoryTheyShow() throws Exception {
        // The banner's first child is its ViewPager.
        ViewPager pages = (ViewPager) ((ViewGroup) head().findViewById(R.id.banner)).getChildAt(0);
        shownPage(pages).performClick();
        Intent bar = next();
        assertEquals(BarActivity_.class.getName(), bar.getComponent().getClassName());
        assertEquals(1L, bar.getLongExtra("barId", 0));

        // Moves to the next banner page without animation, so the page is in place once layout
        // runs.
        pages.setCurrentItem(pages.getCurrentItem() + 1, false);
        shownPage(pages).performClick();
        Intent category = next();
        assertEquals(CategoryActivity_.class.getName(), category.getComponent().getClassName());
        assertEquals(3, category.getIntExtra("categoryType", 0));
    }

    private static View shownPage(ViewPager pages) {
        // Layout is requested and run so the pages' positions reflect the current item before
        // being compared.
        pages.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < pages.getChildCount(); i++) {
            // The page whose left edge equals the pager's scroll offset is the one on screen.
            if (pages.getChildAt(i).getLeft() == pages.getScrollX()) {
                return pages.getChildAt(i);
            }
        }
        throw new AssertionError("no banner page shown");
    }
}

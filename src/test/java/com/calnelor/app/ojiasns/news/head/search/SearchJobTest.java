package com.calnelor.app.ojiasns.news.head.search;

import static com.calnelor.app.ojiasns.account.AccountServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.account.AccountServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {

    @Rule
    public AccountServerRule rule = new AccountServerRule();

    /** The screen sends no query anywhere (first commit): a search only swaps the keywords for the result list. */
    @Test
    public void aWordSearchedOnTheBarTabSwapsTheKeywordsForTheResultList() throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity_.class).setup().get();
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content) != null);
        SearchBarFragment bars = (SearchBarFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
        assertEquals(View.VISIBLE, bars.historyView.getVisibility());

        shadowOf(activity).setCurrentFocus(activity.searchEditText); // Robolectric keeps no focus of its own
        activity.searchEditText.setText("青山");
        activity.searchEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitUntil(() -> bars.listView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, bars.historyView.getVisibility());
    }
}

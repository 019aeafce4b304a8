package com.calnelor.app.ojiasns.bar;

import static com.calnelor.app.ojiasns.account.AccountServerRule.waitUntil;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.calnelor.app.ojiasns.account.AccountServerRule;
import com.calnelor.app.ojiasns.session.UserPreferences;
import com.calnelor.app.ojiasns.viewer.model.ChapterPosition;

import de.greenrobot.event.EventBus;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BookDetailActivityTest {

    @Rule
    public AccountServerRule rule = new AccountServerRule();

    @Test
    public void aFullyCachedBookIsShelved() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        new UserPreferences(context).edit().id().put(rule.me).apply();
        BookDetailActivity activity = Robolectric.buildActivity(BookDetailActivity_.class,
                new Intent(context, BookDetailActivity_.class).putExtra("bookId", 1L).putExtra("barId", 1L)).setup().get();

        // what ChapterDownloadService posts once the last chapter is cached
        EventBus.getDefault().post(new ChapterPosition(100, 3, null));
        waitUntil(() -> !activity.addToShelfButton.isEnabled());

        assertEquals("已在书架", activity.addToShelfButton.getText().toString());
        assertEquals(1, rule.server.store.find("shelf", s -> s.get("bookId").equals(1L)).size());
    }
}

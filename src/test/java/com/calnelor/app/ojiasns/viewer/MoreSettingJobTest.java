package com.calnelor.app.ojiasns.viewer;

import static com.calnelor.app.ojiasns.account.AccountServerRule.frames;
import static com.calnelor.app.ojiasns.account.AccountServerRule.waitUntil;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.account.AccountServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * MoreSettingActivity declares nothing and nothing starts it: the reader's settings are changed in
 * the reader's own settings panel, and this is that job.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreSettingJobTest {

    @Rule
    public AccountServerRule rule = new AccountServerRule();


    @Test
    public void pageFlipAndVolumeKeyPagingSetInTheSettingsTurnTheReadersPage() throws Exception {
        Activity reader = Robolectric.buildActivity(ReadV2Activity_.class,
                new Intent().putExtra("bookId", 1L).putExtra("initialChapterId", 101L)).setup().get();
        View decor = reader.getWindow().getDecorView();
        RecyclerView pager = reader.findViewById(R.id.recycler_view_pager);
        // the first chapter shown, the next one's page behind it
        waitUntil(() -> ReaderPages.shownText(decor, true).contains("青山遗梦第1章") && pager.getAdapter().getItemCount() > 1);
        KeyEvent volumeDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);

        // off by default: the volume key is left to the system
        assertFalse(reader.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, volumeDown));

        // volume keys turn pages in flip mode
        reader.findViewById(R.id.coverBtn).performClick();
        reader.findViewById(R.id.volumeKeysBtn).performClick();
        assertTrue(reader.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, volumeDown));
        frames(decor);
        String[] shown = {""};
        waitUntil(() -> (shown[0] = ReaderPages.shownText(decor, true)).contains("青山遗梦第2章"));
        assertTrue(shown[0], shown[0].contains("青山遗梦第2章"));
    }
}

package com.calnelor.app.ojiasns.viewer;

import static com.calnelor.app.ojiasns.account.AccountServerRule.frames;
import static com.calnelor.app.ojiasns.account.AccountServerRule.waitUntil;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.account.AccountServerRule;
import com.calnelor.app.ojiasns.viewer.view.ReadView;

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

    /** The text the page the reader mostly shows draws. */
    private static String pageText(View view) {
        Rect seen = new Rect();
        if (view instanceof ReadView && view.isShown() && view.getGlobalVisibleRect(seen) && seen.width() * 2 > view.getWidth()) {
            StringBuilder text = new StringBuilder();
            view.draw(new Canvas() {
                @Override
                public void drawText(String line, float x, float y, Paint paint) {
                    text.append(line).append('\n');
                }
            });
            return text.toString();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = pageText(((ViewGroup) view).getChildAt(i));
            if (!text.isEmpty()) {
                return text;
            }
        }
        return "";
    }

    @Test
    public void pageFlipAndVolumeKeyPagingSetInTheSettingsTurnTheReadersPage() throws Exception {
        Activity reader = Robolectric.buildActivity(ReadV2Activity_.class,
                new Intent().putExtra("bookId", 1L).putExtra("initialChapterId", 101L)).setup().get();
        View decor = reader.getWindow().getDecorView();
        RecyclerView pager = reader.findViewById(R.id.recycler_view_pager);
        // the first chapter shown, the next one's page behind it
        waitUntil(() -> pageText(decor).contains("青山遗梦第1章") && pager.getAdapter().getItemCount() > 1);
        KeyEvent volumeDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);

        // off by default: the volume key is left to the system
        assertFalse(reader.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, volumeDown));

        // volume keys turn pages in flip mode
        reader.findViewById(R.id.coverBtn).performClick();
        reader.findViewById(R.id.volumeKeysBtn).performClick();
        assertTrue(reader.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, volumeDown));
        frames(decor);
        String[] shown = {""};
        waitUntil(() -> (shown[0] = pageText(decor)).contains("青山遗梦第2章"));
        assertTrue(shown[0], shown[0].contains("青山遗梦第2章"));
    }
}

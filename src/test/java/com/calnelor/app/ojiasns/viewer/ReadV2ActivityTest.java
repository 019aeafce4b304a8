/*
 * Robolectric tests of the reader against the server that AccountServerRule runs. The first opens
 * the book screen, clicks its read button and builds the reader from the Intent that click
 * started. It then reads the drawn page back through ReaderPages.shownText and checks that the
 * pager shows exactly one full-width page. The second calls ChapterDownloader.isChapterFileValid
 * directly on a cache file the test filled itself, and checks that the rejection leaves exactly
 * one feedback row on the server.
 */
package com.calnelor.app.ojiasns.viewer;

import static com.calnelor.app.ojiasns.account.AccountServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.account.AccountServerRule;
import com.calnelor.app.ojiasns.bar.BookDetailActivity_;
import com.calnelor.app.ojiasns.bar.model.Chapter;
import com.calnelor.app.ojiasns.viewer.helper.ChapterDownloader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ReadV2ActivityTest {

    @Rule
    public AccountServerRule rule = new AccountServerRule();


    @Test
    public void theBookScreenOpensTheReaderOnTheFirstChapterFetchedOverHttps() throws Exception {
        Activity book = Robolectric.buildActivity(BookDetailActivity_.class,
                new Intent().putExtra("bookId", 1L).putExtra("barId", 1L)).setup().get();
        book.findViewById(R.id.readBtn).performClick();
        // The reader is built from the Intent the book screen actually started, so it gets
        // whatever extras the read button put on it, not extras the test chose.
        Activity reader = Robolectric.buildActivity(ReadV2Activity_.class, shadowOf(book).getNextStartedActivity())
                .setup().get();

        String[] shown = {""};
        // The one-element array lets the lambda keep the last text it read, so the assertion below
        // can print it on failure; "正文。" appears only once the chapter body has been downloaded
        // and laid out.
        waitUntil(() -> (shown[0] = ReaderPages.shownText(reader.getWindow().getDecorView(), false)).contains("正文。"));
        // With false, shownText picks the page that fills most of the height, and that page must
        // begin with the chapter title line.
        assertTrue(shown[0], shown[0].startsWith("第1章\n") && shown[0].contains("青山遗梦第1章"));
        // the page fills the pager edge to edge: no strip of the next page beside it
        RecyclerView pager = reader.findViewById(R.id.recycler_view_pager);
        // One child whose width equals the pager's means no neighbouring page is laid out beside
        // it.
        assertEquals(1, pager.getChildCount());
        assertEquals(pager.getWidth(), pager.getChildAt(0).getWidth());
        // a sound download reports nothing
        assertTrue(rule.server.store.table("feedbacks").isEmpty());
    }

    @Test
    public void aChapterFileThatFailsItsHashIsRejectedAndReported() throws Exception {
        Chapter chapter = new Chapter();
        chapter.bookId = 1;
        // The cache file below takes the last path segment of this URL as its name, which is how
        // the downloader pairs the two.
        chapter.encTextUrl = rule.server.httpsUrl() + "/chapters/1/101_0123456789abcdef0123456789abcdef.txt";
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "101_0123456789abcdef0123456789abcdef.txt");
        Files.write(file.toPath(), "别的内容".getBytes(StandardCharsets.UTF_8));

        // The file holds text the test wrote itself, so the check must return false; the report to
        // the server happens afterwards, which is why the next line polls.
        assertFalse(ChapterDownloader.isChapterFileValid(chapter, chapter.encTextUrl, file.getPath()));
        waitUntil(() -> !rule.server.store.table("feedbacks").isEmpty());
        assertEquals(1, rule.server.store.table("feedbacks").size());
        // The feedback content ends with a literal "/n" followed by the chapter URL, not a
        // newline.
        assertTrue(String.valueOf(rule.server.store.table("feedbacks").get(0).get("content")).endsWith("/n" + chapter.encTextUrl));
    }
}

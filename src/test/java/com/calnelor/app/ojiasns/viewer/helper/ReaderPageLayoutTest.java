/*
 * Tests PageLayout's pagination on a 400 by 300 layout with 20-unit body text and 24-unit titles,
 * reading only the BookPage list it produces. They check that pages are numbered and never
 * overflow, and that every body character survives. They also check that a completed chapter ends
 * with an empty page, that an image gets a page of its own, and that the page after an image is
 * filled.
 */
package com.calnelor.app.ojiasns.viewer.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calnelor.app.ojiasns.bar.model.BookChapter;
import com.calnelor.app.ojiasns.viewer.bean.BookPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.brilavia.android.base.BaseApplication.class)
public class ReaderPageLayoutTest {

    /**
     * Every test chapter has id 7 and title "第一章", which the assertions compare against.
     */
    private static BookChapter chapter(String content) {
        BookChapter chapter = new BookChapter();
        chapter.chapterId = 7;
        chapter.chapterTitle = "第一章";
        chapter.content = content;
        return chapter;
    }

    private static PageLayout layout() {
        // The 300 is the bound that every page's contentHeight is checked against below.
        PageLayout layout = new PageLayout(400, 300);
        layout.setContentTextSize(20);
        layout.setTitleTextSize(24);
        return layout;
    }

    @Test
    public void splitsTextIntoNumberedPagesKeepingEveryCharacter() {
        StringBuilder text = new StringBuilder();
        // Thirty long paragraphs are enough text to force more than two pages.
        for (int i = 0; i < 30; i++) {
            text.append("第").append(i).append("段，这是一段足够长的正文，用来把章节分成好几页来读。\n");
        }
        PageLayout layout = layout();
        layout.paginate(chapter(text.toString()), false);
        List<BookPage> pages = layout.getPages();

        assertTrue(pages.size() > 2);
        StringBuilder laidOut = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) {
            BookPage page = pages.get(i);
            // Page numbers start at 1, and every page carries the same total count.
            assertEquals(i + 1, page.pageIndex);
            assertEquals(pages.size(), page.pageCount);
            assertEquals(7, page.chapterId);
            assertTrue("page " + page.pageIndex + " overflows", page.contentHeight <= 300);
            for (String line : page.lineList) {
                // The layout adds newlines and full-width double-space indents to its lines;
                // stripping both lets the joined lines be compared with the source text with its
                // newlines removed.
                laidOut.append(line.replace("\n", "").replace("\u3000\u3000", ""));
            }
        }
        // Only the first page carries the chapter title.
        assertEquals("[第一章]", pages.get(0).titleList.toString());
        assertTrue(pages.get(1).titleList.isEmpty());
        assertEquals(text.toString().replace("\n", ""), laidOut.toString());
    }

    @Test
    public void completedChapterEndsWithABlankPageAndImagesGetTheirOwnPage() {
        PageLayout layout = layout();
        // The image is written as an oujia tag on its own line between two paragraphs; the second
        // argument true is the case whose output must end with an empty page.
        layout.paginate(chapter("开头一段。\n<oujia type=\"img\" src=\"http://img/1.png\"/oujia>\n结尾一段。"), true);
        List<BookPage> pages = layout.getPages();

        BookPage last = pages.get(pages.size() - 1);
        // The final page has no lines but is still numbered, as the last of the count.
        assertTrue(last.lineList.isEmpty());
        assertEquals(pages.size(), last.pageIndex);
        int images = 0;
        for (BookPage page : pages) {
            if ("http://img/1.png".equals(page.image)) {
                images++;
                for (String line : page.lineList) {
                    // No line on the image's page may contain the "-dzfy-" marker.
                    assertTrue(!line.contains("-dzfy-"));
                }
            }
        }
        // Exactly one page carries the image.
        assertEquals(1, images);
    }

    @Test
    public void pageAfterAnImageHoldsAFullPageOfLines() {
        StringBuilder text = new StringBuilder("<oujia type=\"img\" src=\"http://img/1.png\"/oujia>\n");
        for (int i = 0; i < 30; i++) {
            text.append("第").append(i).append("段，这是一段足够长的正文，用来把章节分成好几页来读。\n");
        }
        PageLayout layout = layout();
        layout.paginate(chapter(text.toString()), false);
        List<BookPage> pages = layout.getPages();

        int image = 0;
        // Finds the image's page; this throws if no page carries it.
        while (!"http://img/1.png".equals(pages.get(image).image)) {
            image++;
        }
        BookPage next = pages.get(image + 1);
        int lines = 0;
        for (String line : next.lineList) {
            // Lines that are only "\n" are not counted as text lines.
            if (!line.equals("\n")) {
                lines++;
            }
        }
        // The page after the image must be filled to exactly 300, and each counted line adds 20 to
        // it: 15 lines times 20 gives 300.
        assertEquals(300f, next.contentHeight, 0.01f);
        assertEquals(lines * 20f, next.contentHeight, 0.01f);
    }
}

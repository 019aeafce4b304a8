/*
 * Splits a chapter's title and text into BookPage objects that fit the page size, measuring line
 * widths with TextPaint.breakText. Setters fix the paints, spacing and page height first. paginate
 * then resets the shared page list, counter and chapter and runs layoutContent, which fills
 * currentPage and closes pages through finishPage. Finally it may add an empty closing page and
 * stamps every page with the total count.
 */
package com.calnelor.app.ojiasns.viewer.helper;

import android.content.res.Resources;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;

import com.calnelor.app.ojiasns.bar.model.BookChapter;
import com.calnelor.app.ojiasns.viewer.bean.BookPage;

import java.util.ArrayList;
import java.util.List;

public class PageLayout {

    BookPage              currentPage;
    List<BookPage>        pages;
    private TextPaint     contentPaint;
    private TextPaint     titlePaint;
    private float         pageWidth;
    private float         pageHeight;
    private float         lineHeight;
    private float         paragraphSpacing;
    private float         titleSpacing;
    private float         lineSpacing;
    private int           pageCounter;
    private BookChapter   chapter;

    public PageLayout(int pageWidth, int pageHeight) {
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
        this.contentPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        this.titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        this.titlePaint.setTextAlign(Paint.Align.CENTER);
        this.titlePaint.setFakeBoldText(true);
    }

    public void setContentTextSize(float textSize) {
        contentPaint.setTextSize(textSize);
        updateLineHeight();
    }

    public int getContentTextSize() {
        return (int) contentPaint.getTextSize();
    }

    public void setTitleTextSize(float textSize) {
        titlePaint.setTextSize(textSize);
    }

    /**
     * A custom value lasts only until setContentTextSize, or a changed setParagraphSpacing,
     * recomputes it.
     */
    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
    }

    /**
     * Padding above or below the text takes its height from the page.
     */
    public void setPaddingTop(int padding) {
        pageHeight -= padding;
    }

    /**
     * Like top padding, each call subtracts again, so repeated calls shrink the page cumulatively.
     */
    public void setPaddingBottom(int padding) {
        pageHeight -= padding;
    }

    public void setTitleSpacing(float spacing) {
        this.titleSpacing = spacing;
    }

    public float toPixels(int dimension, float value) {
        return TypedValue.applyDimension(dimension, value, Resources.getSystem().getDisplayMetrics());
    }

    /**
     * Spacing arrives in sp; the converted value is added to the height of every content line and
     * of each title line.
     */
    public void setParagraphSpacing(int spacing) {
        float t = toPixels(TypedValue.COMPLEX_UNIT_SP, spacing);
        if (t != paragraphSpacing) {
            paragraphSpacing = t;
            updateLineHeight();
        }
    }

    /**
     * Converted from sp and added once after each paragraph rather than to each line, so it leaves
     * lineHeight unchanged.
     */
    public void setLineSpacing(int spacing) {
        float t = toPixels(TypedValue.COMPLEX_UNIT_SP, spacing);
        if (t != lineSpacing) {
            lineSpacing = t;
        }
    }

    public void updateLineHeight() {
        lineHeight = contentPaint.getTextSize() + paragraphSpacing;
    }

    public synchronized void paginate(BookChapter c, boolean isChapterCompleted) {
        chapter = c;
        pageCounter = 0;
        pages = new ArrayList<>();
        layoutContent(c.content());
        // The extra page carries only the chapter id and the next index: with three laid-out pages
        // it becomes page 4.
        if (isChapterCompleted) {
            BookPage empty = new BookPage();
            empty.chapterId = c.chapterId;
            empty.pageIndex = pages.size() + 1;
            pages.add(empty);
        }
        for (BookPage p : pages) {
            p.pageCount = pages.size();
        }
    }

    private void layoutContent(String text) {
        currentPage = new BookPage();
        // The title is wrapped onto the first page only, into titleList. Each title line costs the
        // title size plus paragraph spacing, and titleSpacing is then added once.
        while (currentPage.titleEnd < chapter.chapterTitle.length()) {
            currentPage.titleStart = currentPage.titleEnd;
            int breaks = titlePaint.breakText(chapter.chapterTitle, currentPage.titleEnd, chapter.chapterTitle.length(), true, pageWidth, null);
            currentPage.titleEnd += breaks;
            currentPage.titleList.add(chapter.chapterTitle.substring(currentPage.titleStart, currentPage.titleEnd));
            currentPage.contentHeight += titlePaint.getTextSize() + paragraphSpacing;
        }
        currentPage.contentHeight += titleSpacing;
        // TextUtils.split takes a regular expression, so a newline or either angle bracket starts
        // a new paragraph.
        String[] paragraphs = TextUtils.split(text, "[\n<>]");
        for (int pi = 0; pi < paragraphs.length; pi++) {
            String paragraph = paragraphs[pi];
            int lineStart = 0;
            // A marker paragraph becomes an image page: the text after its first six characters is
            // the image, the page closes at once and the line loop is skipped.
            if (paragraph.contains("-dzfy-")) {
                currentPage.image = paragraph.substring(6, paragraph.length());
                finishPage();
                lineStart = paragraph.length();
            }
            while (lineStart < paragraph.length()) {
                int breakText = contentPaint.breakText(paragraph, lineStart, paragraph.length(), true, pageWidth, null);
                int lineEnd = lineStart + breakText;
                if (!paragraph.contains("-dzfy-")) {
                    currentPage.lineList.add(paragraph.substring(lineStart, lineEnd));
                }
                currentPage.contentHeight += lineHeight;
                if (lineEnd == paragraph.length()) {
                    // A page closes at exactly the page height, at that height minus paragraph
                    // spacing, or with less than one text size of room left. With height 1000,
                    // text size 40 and spacing 10, a titleless page closes after twenty 50-pixel
                    // lines.
                    if (currentPage.contentHeight == pageHeight || currentPage.contentHeight == pageHeight - paragraphSpacing || (currentPage.contentHeight > pageHeight - getContentTextSize())) {
                        finishPage();
                    } else if (pi + 1 < paragraphs.length && paragraphs[pi + 1].contains("-dzfy-")) {
                        finishPage();
                    }
                } else if (currentPage.contentHeight == pageHeight || currentPage.contentHeight == pageHeight - paragraphSpacing || (currentPage.contentHeight > pageHeight - getContentTextSize())) {
                    finishPage();
                }
                lineStart = lineEnd;
            }
            // A newline entry marks the paragraph break and reserves lineSpacing, except on a page
            // that was just emptied.
            if (currentPage.contentHeight != 0) {
                currentPage.lineList.add("\n");
                currentPage.contentHeight += lineSpacing;
            }
            if (currentPage.contentHeight + getContentTextSize() > pageHeight) {
                finishPage();
            }
            if (pi == paragraphs.length - 1) {
                // The leftover page is kept only if it holds a non-blank line; otherwise it is
                // dropped, along with any title on it.
                if (hasVisibleContent()) {
                    if (currentPage.contentHeight < pageHeight) {
                        currentPage.lineList.add("\n");
                        currentPage.contentHeight += lineSpacing;
                    }
                    finishPage();
                }
            }
        }
    }

    private boolean hasVisibleContent() {
        boolean r = false;
        for (String s : currentPage.lineList) {
            if (!s.trim().isEmpty() && !s.equals("\n")) {
                r = true;
                break;
            }
        }
        return r;
    }

    public void finishPage() {
        currentPage.pageIndex = ++pageCounter;
        currentPage.chapterTitle = chapter.chapterTitle;
        currentPage.chapterId = chapter.chapterId;
        // Spreads small leftover height over the line entries: 20 px over 10 entries gives 2, but
        // 300 px gives 30, which exceeds 5 and resets to 0.
        currentPage.lineOffset = (pageHeight - currentPage.contentHeight) / currentPage.lineList.size();
        currentPage.lineOffset = (currentPage.lineOffset > 5) ? 0 : currentPage.lineOffset;
        pages.add(currentPage);
        currentPage = new BookPage();
    }

    public List<BookPage> getPages() {
        return pages;
    }

}

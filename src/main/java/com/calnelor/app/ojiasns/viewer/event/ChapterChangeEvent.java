package com.calnelor.app.ojiasns.viewer.event;

/**
 * Posted by the reader's page fragment when the page or chapter on screen changes.
 */
public class ChapterChangeEvent {

    public final long chapterId;
    public final int pageIndex;

    public ChapterChangeEvent(long chapterId, int pageIndex) {
        this.chapterId = chapterId;
        this.pageIndex = pageIndex;
    }
}

/*
 * Pairs a chapter list with the timeline and next values it was fetched with.
 */
package com.calnelor.app.ojiasns.viewer.bean;

import com.calnelor.app.ojiasns.bar.model.Chapter;

import java.util.ArrayList;

public class DownloadItem {
    public long                 timeline;
    public int                  next;
    public ArrayList<Chapter>   chapters;

    public DownloadItem(long timeline, int next, ArrayList<Chapter> chapters) {
        this.chapters = chapters;
        this.next = next;
        this.timeline = timeline;
    }

    /**
     * Equality and hash use only timeline and next and ignore chapters, so two items for the same
     * pair match in sets even when their lists differ.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof DownloadItem && ((DownloadItem) o).timeline == timeline && ((DownloadItem) o).next == next;
    }

    @Override
    public int hashCode() {
        return (int) (timeline ^ (timeline >>> 32)) * 31 + next;
    }
}

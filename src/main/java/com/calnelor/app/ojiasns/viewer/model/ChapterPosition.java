/*
 * Records a spot in a chapter list: the chapter, its index and an offset, set together by the
 * constructor.
 */
package com.calnelor.app.ojiasns.viewer.model;

import com.calnelor.app.ojiasns.bar.model.Chapter;

public class ChapterPosition {

    public int index;
    public int offset;
    public Chapter chapter;

    public ChapterPosition(int index, int offset, Chapter chapter) {
        this.index = index;
        this.offset = offset;
        this.chapter = chapter;
    }
}

/*
 * Holds one Chapter in a public field set by the constructor.
 */
package com.calnelor.app.ojiasns.viewer.model;

import com.calnelor.app.ojiasns.bar.model.Chapter;

public class ChapterRef {

    public Chapter chapter;

    public ChapterRef(Chapter chapter) {
        this.chapter = chapter;
    }
}

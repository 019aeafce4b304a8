/*
 * One laid-out reader page, holding wrapped title lines, body lines, an optional image and layout
 * measurements. The constructor creates both lists empty so layout code can append to them without
 * null checks.
 */
package com.calnelor.app.ojiasns.viewer.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class BookPage implements Serializable {
    public int                  pageIndex;
    public int                  pageCount;
    public int                  titleStart;
    public int                  titleEnd;
    public ArrayList<String>    titleList;
    public ArrayList<String>    lineList;
    public String               chapterTitle;
    public String               image;
    public long                 chapterId;
    public float                lineOffset;
    public float                contentHeight;

    public BookPage() {
        titleList = new ArrayList<>();
        lineList = new ArrayList<>();
    }
}

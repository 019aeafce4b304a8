/*
 * Book record with descriptive text, a chapter count, details of one chapter, the owning bar's id,
 * and flower and watcher counts.
 */
package com.calnelor.app.ojiasns.model2;

/**
 * 书籍信息
 */
public class BookItem extends BaseModel {
    public String authorName;
    public String category;
    public String introduction;
    public String name;
    public String cover;
    public int bookChapterCount;
    public int viewFlag;
    /**
     * 0,不显示更新推送操作。1,显示更多更新操作。2,显示更新推送操作
     */
    public int pushState;
    /**
     * bookChapterTitle, bookChapterId and bookChapterTime describe a single chapter, separate from
     * the total in bookChapterCount.
     */
    public String bookChapterTitle;
    public long bookChapterId;
    public long barId;
    public long bookChapterTime;
    public long flowerCount;
    public long watcherCount;
}

/*
 * One chapter entry: post and book ids, sequence numbers, encrypted text path and link, download
 * flag, titles, volume name and order, video link, update time and a new flag.
 */
package com.calnelor.app.ojiasns.bar.model;

import com.calnelor.app.ojiasns.model2.BaseModel;

public class Chapter extends BaseModel {

    private static final long serialVersionUID = -2712751695756152329L;

    public long postId;
    public long bookId;
    public int seqNumber;
    public String encTextPath;
    public String title;
    public String encTextUrl;
    public boolean isDownloaded;
    public String chapterTitle;
    public int chapterSeqNumber;// 帖子按独立顺序排序的顺序号
    public String volumeName;// 所属卷册名称例如《第四卷》
    public int volumeSeqNumber;// 所属卷册顺序号
    public String videoUrl;// 视频地址
    public long updateTime;
    public boolean isNew;
}

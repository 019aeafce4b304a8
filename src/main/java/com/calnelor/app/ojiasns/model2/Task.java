package com.calnelor.app.ojiasns.model2;

import com.j256.ormlite.d.a;
import com.j256.ormlite.field.d;

@a(a = "activity_task")
public class Task extends BaseModel {
    /**
     * item_id is a String, separate from the inherited numeric id field.
     */
    @d(f = true)
    public String item_id;
    @d
    public String item_name;
    @d
    public String item_icon;
    @d
    public String item_url;
    @d
    public long item_flag;// 1入口直接跳转链接,2抽奖，3币分享
    @d
    public boolean flag; // false未完成，true已完成
}

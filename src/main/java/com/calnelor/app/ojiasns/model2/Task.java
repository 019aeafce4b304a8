/*
 * ORMLite entity for the activity_task table. It is keyed by the string item_id and holds a name,
 * icon, URL, an item_flag code and a completion boolean.
 */
package com.calnelor.app.ojiasns.model2;

import com.j256.ormlite.table.DatabaseTable;
import com.j256.ormlite.field.DatabaseField;

@DatabaseTable(tableName = "activity_task")
public class Task extends BaseModel {
    @DatabaseField(id = true)
    public String item_id;
    @DatabaseField
    public String item_name;
    @DatabaseField
    public String item_icon;
    @DatabaseField
    public String item_url;
    @DatabaseField
    public long item_flag;// 1入口直接跳转链接,2抽奖，3币分享
    @DatabaseField
    public boolean flag; // false未完成，true已完成
}

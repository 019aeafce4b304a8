/*
 * ORMLite entity for post_draft that inherits the generated id from DaoModel and stores post_id,
 * user_id and content under explicit column names.
 */
package com.calnelor.app.ojiasns.dao.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "post_draft")
public class PostDraft extends DaoModel {
    @DatabaseField(columnName = "post_id")
    public long postId;

    @DatabaseField(columnName = "user_id")
    public long userId;

    @DatabaseField(columnName = "content")
    public String content;
}

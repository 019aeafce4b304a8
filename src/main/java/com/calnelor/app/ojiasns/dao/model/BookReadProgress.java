/*
 * ORMLite entity for book_read_progress with one row per bookId, storing a reading position as
 * chapterId and pageIndex, plus type, barId and postId columns.
 */
package com.calnelor.app.ojiasns.dao.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "book_read_progress")
public class BookReadProgress implements Serializable {
    @DatabaseField(id = true)
    public long bookId;
    @DatabaseField
    public long chapterId;
    @DatabaseField
    public int pageIndex;
    @DatabaseField
    public int type;
    @DatabaseField
    public long barId;
    @DatabaseField
    public long postId;
}

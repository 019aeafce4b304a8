/*
 * ORMLite entity for the book_properties table: one row per bookId, its primary key, holding a
 * per-book readCnt counter.
 */
package com.calnelor.app.ojiasns.dao.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "book_properties")
public class BookProperties implements Serializable {
    @DatabaseField(id = true)
    public long bookId;

    @DatabaseField
    public int readCnt;

}

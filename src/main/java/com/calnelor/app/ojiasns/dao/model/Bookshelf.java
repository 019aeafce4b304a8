/*
 * ORMLite entity for book_shelf whose only column is the bookId primary key, so a row just marks
 * that book id as stored.
 */
package com.calnelor.app.ojiasns.dao.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "book_shelf")
public class Bookshelf implements Serializable {

    @DatabaseField(id = true)
    public long bookId;

    /**
     * ORMLite needs a no-argument constructor to build objects for rows it reads.
     */
    public Bookshelf() {
    }

    public Bookshelf(long id) {
        this.bookId = id;
    }
}

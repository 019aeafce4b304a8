/*
 * ORMLite entity for nobility_record rows, each with a generated id, linking a user (id, head,
 * nick) to a bar, an author and a nobility by id and name, plus a long time value.
 */
package com.calnelor.app.ojiasns.dao.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "nobility_record")
public class NobilityRecord implements Serializable {

    @DatabaseField(generatedId = true)
    public long id;
    @DatabaseField
    public long barId;
    @DatabaseField
    public long nobilityId;
    @DatabaseField
    public long userId;
    @DatabaseField
    public String userHead;
    @DatabaseField
    public String userNick;
    @DatabaseField
    public long authorId;
    @DatabaseField
    public String authorName;
    @DatabaseField
    public String nobilityName;
    @DatabaseField
    public long time;
}

/*
 * ORMLite entity for user_follow whose only column is the userId primary key, one row per user.
 */
package com.calnelor.app.ojiasns.dao.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "user_follow")
public class UserFollow implements Serializable {

    @DatabaseField(id = true)
    public long userId;
}

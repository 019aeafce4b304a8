/*
 * ORMLite entity for user_shield whose only column is the userId primary key, one row per user.
 */
package com.calnelor.app.ojiasns.dao.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "user_shield")
public class UserShield implements Serializable {

    @DatabaseField(id = true)
    public long userId;
}

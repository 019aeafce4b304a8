package com.calnelor.app.ojiasns.dao.model;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * Base class for tables keyed by an id the database assigns.
 */
public class DaoModel implements Serializable {
    /**
     * Assigned on insert; don't set it when creating a row.
     */
    @DatabaseField(generatedId = true)
    public long id;
}

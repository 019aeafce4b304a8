/*
 * Groups one author's Nobility list with the held nobility's id and name, both stored as strings,
 * and an intro URL.
 */
package com.calnelor.app.ojiasns.model2;

import java.util.ArrayList;

public class NobleModel extends BaseModel {
    public ArrayList<Nobility> nobilities;
    public long authorId;
    public String authorName;
    public String hasNobilityId;
    public String hasNobilityName;
    public String introUrl;
}

/*
 * Serializable wrapper around a list of PrivilegeItem.
 */
package com.calnelor.app.ojiasns.model2;

import java.io.Serializable;
import java.util.ArrayList;

public class NoblePrivilege implements Serializable {
    public ArrayList<PrivilegeItem> privilege;
}

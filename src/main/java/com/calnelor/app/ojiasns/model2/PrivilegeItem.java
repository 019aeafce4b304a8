/*
 * Image URL and description for one privilege, listed by Nobility and NoblePrivilege.
 */
package com.calnelor.app.ojiasns.model2;

import java.io.Serializable;

public class PrivilegeItem implements Serializable {
    public String imgUrl;
    public String desc;
}

/*
 * Title, content and icon for one entry of Noble.privilegedItems.
 */
package com.calnelor.app.ojiasns.model2;

import java.io.Serializable;

public class NobleRight implements Serializable {
    public String title;
    public String content;
    public String icon;
}

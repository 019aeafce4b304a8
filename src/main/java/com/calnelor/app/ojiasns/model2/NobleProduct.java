/*
 * Serializable wrapper around a list of ProductItem.
 */
package com.calnelor.app.ojiasns.model2;

import java.io.Serializable;
import java.util.ArrayList;

public class NobleProduct implements Serializable {
    public ArrayList<ProductItem> products;
}

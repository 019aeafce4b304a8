/*
 * Serializable wrapper around a list of Categories.
 */
package com.calnelor.app.ojiasns.model2;

import java.io.Serializable;
import java.util.ArrayList;

public class FirstIndex implements Serializable {
	public ArrayList<Categories> categories;
}

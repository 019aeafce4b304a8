/*
 * Named category entry, listed in FirstIndex.categories.
 */
package com.calnelor.app.ojiasns.model2;

public class Categories extends BaseModel {
	public String name;
}

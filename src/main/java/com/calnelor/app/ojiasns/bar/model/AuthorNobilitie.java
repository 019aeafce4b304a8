/*
 * A list item for an author's top nobility; every new instance sets the inherited type field to
 * TYPE, which is -997.
 */
package com.calnelor.app.ojiasns.bar.model;

import com.calnelor.app.ojiasns.model2.ItemType;

public class AuthorNobilitie extends ItemType {

	public static final int TYPE = -997;

	public long authorId;
	public long topNobilityId;
	public String name;

	public AuthorNobilitie() {
		type = TYPE;
	}

}

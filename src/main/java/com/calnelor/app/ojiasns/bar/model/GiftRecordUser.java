/*
 * A user in a gift record: id, avatar, nick and author id.
 */
package com.calnelor.app.ojiasns.bar.model;

import com.calnelor.app.ojiasns.model2.BaseModel;

public class GiftRecordUser extends BaseModel{

	public long id;
	
	public String head;
	
	public String nick;
	
	public long authorId;
}

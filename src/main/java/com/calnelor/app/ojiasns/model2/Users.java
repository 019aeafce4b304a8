/*
 * Plain user summary model; isFollow is kept as a string, not a boolean.
 */
package com.calnelor.app.ojiasns.model2;

public class Users extends BaseModel {
	public String uid;
	public String head;
	public String nick;
	public String sign;
	public String isFollow;
}

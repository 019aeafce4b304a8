/*
 * Gift entry for an author: count, gift id, image, name and the author's id.
 */
package com.calnelor.app.ojiasns.model2;

public class AuthorGift extends BaseModel {
	public int giftCount;
	public long giftId;
	public String giftImg;
	public String giftName;
	public long authorId;
}

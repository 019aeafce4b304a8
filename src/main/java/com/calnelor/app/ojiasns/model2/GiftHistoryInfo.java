/*
 * One gift-history record: author id and name, gift id, name and image URL, a count with its unit,
 * and a creation time.
 */
package com.calnelor.app.ojiasns.model2;

import java.io.Serializable;

public class GiftHistoryInfo implements Serializable {
	public long authorId;
	public long createTime;
	public long giftId;
	public String giftName;
	public String gitfImgUrl;
	public String authorName;
	public int count ; 
	public String unit;
}

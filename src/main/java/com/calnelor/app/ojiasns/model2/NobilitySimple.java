/*
 * Compact nobility record for lists. Its constructor fixes type to TYPE (-996). Its fields hold
 * the current, next and top nobility ids and names, the expiry time, the author, a name-image URL
 * and coolDay.
 */
package com.calnelor.app.ojiasns.model2;

/**
 * 简单贵族数据
 * 
 */
public class NobilitySimple extends ItemType {
	public final static int TYPE = -996;

	public long nobilityLogId;
	public int nobilityId;
	public long nextNobilityId;
	public String nobilityName;
	public long nobilityExpireTime;
	public long topNobilityId;
	public String topNobilityName;
	public long authorId;
	public String authorName;
	public String nobilityNameImgUrl;
	public int coolDay;

	public NobilitySimple() {
		type = TYPE;
	}
}

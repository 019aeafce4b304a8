/*
 * Carries an orderId on top of BaseModel's id and createTime.
 */
package com.calnelor.app.ojiasns.model2;

public class NobleOrder extends BaseModel {
	public long orderId;
}

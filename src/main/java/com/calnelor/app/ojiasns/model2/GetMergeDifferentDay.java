/*
 * Carries a single int, diffDay, on top of BaseModel's fields.
 */
package com.calnelor.app.ojiasns.model2;

public class GetMergeDifferentDay extends BaseModel {
	public int  diffDay;
}

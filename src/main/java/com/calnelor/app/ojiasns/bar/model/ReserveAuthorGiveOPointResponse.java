/*
 * Carries one reserveScore value on top of the BaseModel fields.
 */
package com.calnelor.app.ojiasns.bar.model;

import com.calnelor.app.ojiasns.model2.BaseModel;

public class ReserveAuthorGiveOPointResponse extends BaseModel {
	public long reserveScore;
}

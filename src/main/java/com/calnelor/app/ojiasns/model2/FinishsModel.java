/*
 * Pair of flag and show strings, listed in SecondIndex.finishs.
 */
package com.calnelor.app.ojiasns.model2;

public class FinishsModel extends BaseModel {
	public String flag;
	public String show;
}

/*
 * Defines one bar title: its level, text, and lower and upper point limits.
 */
package com.calnelor.app.ojiasns.bar.model;

import com.calnelor.app.ojiasns.model2.BaseModel;

public class BarUserTitleDefine extends BaseModel {

	public int level;
	
	public String title;
	
	public int lowerLimit;
	
	public int upperLimit;
}

/*
 * Holds the width and height of one picture as w and h.
 */
package com.calnelor.app.ojiasns.bar.model;

import com.calnelor.app.ojiasns.model2.BaseModel;

public class PicSize extends BaseModel {
	public int w;
	public int h;
}

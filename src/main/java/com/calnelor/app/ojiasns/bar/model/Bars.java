/*
 * Wraps a list of OjiaBar entries returned as one result.
 */
package com.calnelor.app.ojiasns.bar.model;

import com.calnelor.app.ojiasns.model2.BaseModel;

import java.util.ArrayList;

public class Bars extends BaseModel {

	public ArrayList<OjiaBar> bars;
}

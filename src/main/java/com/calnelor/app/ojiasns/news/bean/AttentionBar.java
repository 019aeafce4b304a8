/*
 * Serializable wrapper that holds a list of MyBar entries.
 */
package com.calnelor.app.ojiasns.news.bean;

import com.calnelor.app.ojiasns.model2.MyBar;

import java.io.Serializable;
import java.util.ArrayList;

public class AttentionBar implements Serializable {
	public ArrayList<MyBar> bars;
}

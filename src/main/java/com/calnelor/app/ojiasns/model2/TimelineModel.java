/*
 * Base for list pages that carry hasmore, an int next and a timeline string; subclasses add the
 * item list.
 */
package com.calnelor.app.ojiasns.model2;

/**
 * 分页参考
 * 
 */
public class TimelineModel extends BaseModel {
	public boolean hasmore;
	public int next;
	public String timeline;
}

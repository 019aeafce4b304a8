/*
 * Base for list entries that carry an int type. Label and NobilitySimple set it to fixed negative
 * codes.
 */
package com.calnelor.app.ojiasns.model2;

/**
 * 每个条目的类型
 * 
 */
public class ItemType extends BaseModel {
	public int type;
}

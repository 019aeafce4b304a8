/*
 * List entry whose type is set to TYPE (-1000) by both constructors, with an optional name.
 */
package com.calnelor.app.ojiasns.model2;

/**
 * 标签，对应活动入口
 * 
 */
public class Label extends ItemType {
	public final static int TYPE = -1000;
	public String name;

	public Label() {
		type = TYPE;
	}

	public Label(String name) {
		this.type = TYPE;
		this.name = name;
	}

}

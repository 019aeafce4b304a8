/*
 * Serializable root that gives each subclass a long id and createTime.
 */
package com.calnelor.app.ojiasns.model2;

import java.io.Serializable;

/**
 * 基本Model
 * 
 */
public class BaseModel implements Serializable {
	public long id;
	public long createTime;
}

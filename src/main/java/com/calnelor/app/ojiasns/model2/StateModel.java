/*
 * Adds an int state code to BaseModel; UploadHead builds on it.
 */
package com.calnelor.app.ojiasns.model2;

/**
 * 带状态码
 * 
 */
public class StateModel extends BaseModel {
	public int state;// 1有效，-1不存在,-2未注册,0无效
}

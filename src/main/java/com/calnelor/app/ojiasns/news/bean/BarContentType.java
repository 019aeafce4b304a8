/*
 * Serializable type definition with an id, a name, a parent id and an order id.
 */
package com.calnelor.app.ojiasns.news.bean;

import java.io.Serializable;

/**
 * bar的类型定义
 * 
 */
public class BarContentType implements Serializable {
	public long id;
	public String name;
	public long parentId;
	public long orderId;
}

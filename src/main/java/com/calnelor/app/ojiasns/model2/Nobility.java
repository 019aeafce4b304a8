/*
 * Nobility tier: experience multiple, sign-card gift count, image, name, and lists of
 * PrivilegeItem and ProductItem.
 */
package com.calnelor.app.ojiasns.model2;

import java.io.Serializable;
import java.util.ArrayList;

public class Nobility implements Serializable {
	public long expMultiple;
	public int giftSignCardCount;
	public String img;
	public String name;
	public ArrayList<PrivilegeItem> privilege;
	public ArrayList<ProductItem> products;
}

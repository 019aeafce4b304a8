/*
 * Nobility offer with a price and gift points for the first opening and for opening again, an
 * experience multiple, sign-card and sofa counts, and a list of NobleRight entries.
 */
package com.calnelor.app.ojiasns.model2;

import java.io.Serializable;
import java.util.ArrayList;

public class Noble implements Serializable {
	public long id;
	public String name;
	public String img;
	public int giftSignCardCount;
	public int firstOpenPrice;
	public int firstOpenGiftOPoint;
	public int againPrice;
	public int againGiftOPoint;
	public int expMultiple;
	public int sofaCount;
	public ArrayList<NobleRight> privilegedItems;
}

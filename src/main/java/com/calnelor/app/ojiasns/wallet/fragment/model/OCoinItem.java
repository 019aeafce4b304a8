/*
 * Serializable coin item: code, name, coinCount, giveCoinCount and price.
 */
package com.calnelor.app.ojiasns.wallet.fragment.model;

import java.io.Serializable;

public class OCoinItem implements Serializable
{
	public String code;
	public long coinCount;
	public long giveCoinCount;
	public String name;
	public long price;
}

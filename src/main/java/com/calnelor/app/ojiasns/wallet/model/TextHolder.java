/*
 * Mutable holder for one String value, null until set.
 */
package com.calnelor.app.ojiasns.wallet.model;

public class TextHolder
{
	public String value;
}

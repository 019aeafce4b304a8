/*
 * Mutable pair of two public ints, both zero by default.
 */
package com.calnelor.app.ojiasns.wallet.model;

public class IntPair
{
	public int first;
	public int second;
}

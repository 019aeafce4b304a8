/*
 * Plain wallet entry with title, description, long amount and int type.
 */
package com.calnelor.app.ojiasns.wallet.model;

public class WalletRecord
{
	public String title;
	public String description;
	public long amount;
	public int type;
}

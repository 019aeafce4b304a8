/*
 * Serializable holder for a single float num value.
 */
package com.calnelor.app.ojiasns.wallet.fragment.model;

import java.io.Serializable;

public class BalanceV3 implements Serializable
{
	public float num;
}

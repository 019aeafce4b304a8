/*
 * Serializable wrapper around a list of OCoinItem entries.
 */
package com.calnelor.app.ojiasns.wallet.fragment.model;

import java.io.Serializable;
import java.util.ArrayList;

public class OCion implements Serializable
{
	public ArrayList<OCoinItem> coins;
}

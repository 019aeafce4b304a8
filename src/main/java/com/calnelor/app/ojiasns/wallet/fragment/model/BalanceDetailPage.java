/*
 * A PageModel page carrying a list of BalanceDetail entries.
 */
package com.calnelor.app.ojiasns.wallet.fragment.model;

import com.calnelor.app.ojiasns.model2.PageModel;

import java.util.ArrayList;

public class BalanceDetailPage extends PageModel
{
	public ArrayList<BalanceDetail> details;
}

/*
 * Serializable list entry that reports which view type should render it.
 */
package com.calnelor.app.ojiasns.bar.model;

import java.io.Serializable;

public interface ListItem extends Serializable {

	public int getViewType();

}

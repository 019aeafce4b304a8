/*
 * Serializable pair of lists: FinishsModel entries and SubCategoriesModel entries.
 */
package com.calnelor.app.ojiasns.model2;

import java.io.Serializable;
import java.util.ArrayList;

public class SecondIndex implements Serializable {
	public ArrayList<FinishsModel> finishs;
	public ArrayList<SubCategoriesModel> subCategories;
}

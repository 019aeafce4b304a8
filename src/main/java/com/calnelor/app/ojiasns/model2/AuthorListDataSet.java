/*
 * Groups two OjiaBar lists and one OjiaBarNormal list with a single BookIntro.
 */
package com.calnelor.app.ojiasns.model2;

import com.calnelor.app.ojiasns.bar.model.OjiaBar;
import com.calnelor.app.ojiasns.bar.model.OjiaBarNormal;

import java.util.ArrayList;

/**
 * 主页加载的数据集合
 */
public class AuthorListDataSet extends BaseModel {
	public ArrayList<OjiaBar> bars;
	public ArrayList<OjiaBar> readyBars;
	public ArrayList<OjiaBarNormal> secondaryBars; // 次版作品集合
	/**
	 * Holds a single BookIntro rather than a list, unlike the bar fields above.
	 */
	public BookIntro ad4Cover;
}

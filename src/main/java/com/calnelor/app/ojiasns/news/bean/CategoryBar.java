/*
 * Paged response that carries a list of MyBar entries.
 */
package com.calnelor.app.ojiasns.news.bean;

import com.calnelor.app.ojiasns.model2.MyBar;
import com.calnelor.app.ojiasns.model2.PageModel;

import java.util.ArrayList;

public class CategoryBar extends PageModel {
    public ArrayList<MyBar> bars;
}

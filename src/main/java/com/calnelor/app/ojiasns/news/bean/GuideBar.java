package com.calnelor.app.ojiasns.news.bean;

import com.calnelor.app.ojiasns.model2.MyBar;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 推荐的贴吧(bar)
 * 
 */

public class GuideBar implements Serializable {
	// 推荐贴吧
	public ArrayList<MyBar> recommendArr;
	// 热门贴吧
	public ArrayList<MyBar> hotArr;
	// 最新贴吧
	public ArrayList<MyBar> freshArr;
	// 类型贴吧
	public ArrayList<Category> categoryArr;
}

/*
 * Serializable wrapper around a list of Banner entries.
 */
package com.calnelor.app.ojiasns.news.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 主界面头部广告
 * 
 */
public class HeadBanner implements Serializable {
	public ArrayList<Banner> bans;
}

/*
 * Wraps the list of BarCover entries shown as home page covers.
 */
package com.calnelor.app.ojiasns.bar.model;

import com.calnelor.app.ojiasns.model2.BaseModel;

import java.util.ArrayList;

/**
 * 首页封面图列表类
 */
public class BarCovers extends BaseModel {

	public ArrayList<BarCover> bars;
}

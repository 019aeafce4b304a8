/*
 * Holds one info entry: a point flag, a list of posts, a single post and a bar.
 */
package com.calnelor.app.ojiasns.bar.model;

import com.calnelor.app.ojiasns.model2.BaseModel;
import com.calnelor.app.ojiasns.news.bean.BarV3;
import com.calnelor.app.ojiasns.news.bean.PostV3;

import java.util.ArrayList;

public class InfosModel extends BaseModel {
	public boolean ispoint;
	public ArrayList<PostV3> posts;
	public PostV3 post;
	public BarV3 bar;
}

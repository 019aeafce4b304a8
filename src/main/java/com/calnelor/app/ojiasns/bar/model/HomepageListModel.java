/*
 * Carries one homepage list: bars, info entries, posts and user tokens, on top of the timeline
 * fields inherited from TimelineModel.
 */
package com.calnelor.app.ojiasns.bar.model;

import com.calnelor.app.ojiasns.model2.TimelineModel;
import com.calnelor.app.ojiasns.news.bean.BarV3;
import com.calnelor.app.ojiasns.news.bean.PostV3;
import com.calnelor.app.ojiasns.news.bean.UserTokenV3;

import java.util.ArrayList;

public class HomepageListModel extends TimelineModel{
	public ArrayList<BarV3> bars;
	public ArrayList<InfosModel> infos;
	public ArrayList<PostV3> list;
	public ArrayList<UserTokenV3> userinfos;
}

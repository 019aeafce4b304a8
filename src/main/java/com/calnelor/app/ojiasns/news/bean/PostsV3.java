package com.calnelor.app.ojiasns.news.bean;

import java.util.ArrayList;

/**
 * 帖子列表
 * 
 */
public class PostsV3 extends TimelineModelV3 {
	/**
	 * list holds TieZiV3 entries; paging uses the inherited hasmore and timeline.
	 */
	public ArrayList<TieZiV3> list;
}

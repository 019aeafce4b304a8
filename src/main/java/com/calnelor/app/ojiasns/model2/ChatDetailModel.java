/*
 * Timeline page of TrendsModel items, with hasmore, next and timeline inherited from
 * TimelineModel.
 */
package com.calnelor.app.ojiasns.model2;

import java.util.ArrayList;

/**
 * 帖子
 * 
 */
public class ChatDetailModel extends TimelineModel {
	public ArrayList<TrendsModel> trends;
}

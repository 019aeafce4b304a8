/*
 * Holds a bar page's data for its book: bar and author ids and names, cover, member and post
 * counts, the latest chapters per book, honour ranking, activity icon, gift notes, the viewer's
 * BarRightInfo, bar state and sign-in streak. bookSimpleInfo starts as an empty list, so it is
 * non-null until replaced.
 */
package com.calnelor.app.ojiasns.bar.model;

import com.calnelor.app.ojiasns.model2.BaseModel;

import java.util.ArrayList;

public class BarBooks extends BaseModel {

	/**
	 * 吧id
	 */
	public long barId;
	/**
	 * 作品名
	 */
	public String name;
	/**
	 * 作者id
	 */
	public long authorId;

	/**
	 * 作者笔名
	 */
	public String authorName;
	/**
	 * 作品封面url
	 */
	public String cover;
	/**
	 * 吧成员数
	 */
	public long fansCount;
	/**
	 * 帖子数
	 */
	public long postCount;
	/**
	 * 作品下线最新的更新章节
	 */
	public ArrayList<BookSimpleInfo> bookSimpleInfo = new ArrayList<BookSimpleInfo>();

	/**
	 * 荣誉排行
	 */
	public ArrayList<RongyuRank> ranking;
	/**
	 * 曾获得的活动图标
	 */
	public Act act;

	/**
	 * 礼物信息记录
	 */
	public ArrayList<String> giftInfoList;
	/**
	 * 用户状态
	 */
	public BarRightInfo userInfo;

	/**
	 * 吧状态
	 */
	public int barState;
	/**
	 * 是否签到
	 */
	public boolean whetherSign;
	/**
	 * 连续签到数目
	 */
	public int signSeriesCount;

}

/*
 * Gathers what an author's home page shows: the viewing user, the author, header and signature
 * text, fan, follow and work counts, latest posts, finished books, the book still in progress, a
 * 0/1 follow flag, the viewer's flower count and the gift list.
 */
package com.calnelor.app.ojiasns.bar.model;

import com.calnelor.app.ojiasns.model2.AuthorGift;
import com.calnelor.app.ojiasns.model2.BaseModel;

import java.util.ArrayList;

public class AuthorIndex extends BaseModel {

	/**
	 * 当前页面正在看的用户的个人信息
	 */
	public UserBase user;
	/**
	 * 作者信息
	 */
	public Author author;
	/**
	 * 首页头图（头图下方的文字）
	 */
	public String authorDepiction;
	/**
	 * 签名档
	 */
	public String authorIntroduction;
	/**
	 * 粉丝数量
	 */
	public int fansCount;
	/**
	 * 关注数量
	 */
	public int followCount;
	/**
	 * 作品总数
	 */
	public int postAllCount;
	/**
	 * 最新帖子列表
	 */
	public ArrayList<LatestPost> userLatestPostList;
	/**
	 * 已完结作品列表
	 */
	public ArrayList<Book> finishedBookList;
	/**
	 * 待完结作品
	 */
	public Book latestBook;
	/**
	 * 是否已关注该作者（0：未关注，1：已关注）
	 */
	public int following;
	/**
	 * 鲜花数
	 */
	public int ownFlowerCount;
	/**
	 * 礼物排行 礼物信息列表（作者最新活动头图信息）
	 */
	public ArrayList<AuthorGift> giftList;
	
}

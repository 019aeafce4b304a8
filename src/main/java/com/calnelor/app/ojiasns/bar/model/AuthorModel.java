/*
 * Sums up one bar: its highest chapter number, submission, fan and member counts, whether the
 * viewer follows it, the owner's AuthorInfo, content types, tag headings and the bar id.
 */
package com.calnelor.app.ojiasns.bar.model;

import com.calnelor.app.ojiasns.model2.BaseModel;
import com.calnelor.app.ojiasns.news.bean.BarContentType;

import java.util.ArrayList;

public class AuthorModel extends BaseModel {
	
	/**
	 * 本吧最大的章节序号
	 */
	public long postnum;
	/**
	 * 本吧投稿总数
	 */
	public long applypostnum;
	/**
	 * 本吧粉丝数目
	 */
	public long barfansnum;
	/**
	 * 本吧是否已经关注 true已经关注，false未关注
	 */
	public boolean attention;
	/**
	 * 本吧成员总数
	 */
	public long attentionuser;
	/**
	 * 吧主信息
	 */
	public AuthorInfo author;
	/**
	 * 吧制定信息
	 */
	public ArrayList<BarContentType> bs;
	/**
	 * 标签分类信息
	 */
	public ArrayList<String> heads;
	/**
	 * 吧ID
	 */
	public long barId;
	
}

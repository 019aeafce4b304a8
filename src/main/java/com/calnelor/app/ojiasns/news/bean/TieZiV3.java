package com.calnelor.app.ojiasns.news.bean;

import com.calnelor.app.ojiasns.model2.BaseModel;

/**
 * 帖子
 * 
 */
public class TieZiV3 extends BaseModel {

	// 发表用户信息
	public UserTokenV3 userInfo;

	// 标题
	public TitleV3 title;

	// 帖子内容
	public PostArr postArr;

	//是否点赞
	public boolean ispoint;

	//所在frbar名字
	public String barName;
}

/*
 * Credential model for a signed-in user: the token, password, contact and profile fields, QQ,
 * WeChat and Weibo nicknames and ids, a thirdType value and a followed flag.
 */
package com.calnelor.app.ojiasns.news.bean;

import com.calnelor.app.ojiasns.model2.BaseModel;

/**
 * 用户凭证
 * 
 */
public class UserTokenV3 extends BaseModel {
	public String token;
	public String nick;
	public String pwd;
	public String mobile;
	public String account;
	public String weixinNick;
	public String weixinId;
	public String qqNick;
	public String qqId;
	public String weiboNick;
	public String weiboId;
	public String head;
	public String sign;
	public int gender;
	public String thirdType;
	public long birthday;
	//是否已经关注
	public boolean isattention;
}

/*
 * Credential model for a signed-in user: the token, author id, managed bar ids, profile fields,
 * and nicknames and ids from QQ, Weibo and WeChat.
 */
package com.calnelor.app.ojiasns.model2;

/**
 * 用户凭证
 * 
 */
public class UserToken extends BaseModel {
	public String token;
	public long authorId;
	public long[] manageBarIds;
	public String head;
	public String nick;
	public String account;
	public String mobile;
	public String mySign;
	public int gender;
	public long birthday;

	// 第三方昵称&ID
	public String qqNick;
	public String weiboNick;
	public String weixinNick;
	public String qqId;
	public String weiboId;
	public String weixinId;

	public String thirdType;
}

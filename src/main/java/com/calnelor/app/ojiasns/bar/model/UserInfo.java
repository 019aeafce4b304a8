/*
 * Holds a user's follow state, several counts and token info, and checks whether that info carries
 * a usable nick.
 */
package com.calnelor.app.ojiasns.bar.model;

import com.calnelor.app.ojiasns.model2.BaseModel;
import com.calnelor.app.ojiasns.news.bean.UserTokenV3;

public class UserInfo extends BaseModel {

	/**
	 * 是否关注
	 */
	public boolean attention;
	/**
	 * 收藏数量
	 */
	public long attentionuser;
	/**
	 * 报名数量
	 */
	public long applypostnum;
	/**
	 * 发帖数量
	 */
	public long postnum;
	/**
	 * 粉丝数量
	 */
	public long barfansnum;
	/**
	 * 用户信息
	 */
	public UserTokenV3 info;

	/**
	 * 没有用户信息或昵称为空时返回true
	 */
	public boolean isEmpty() {
		if (info != null) {
			// Replaces a null nick with an empty string in the info object itself, so this check
			// also changes the data it reads.
			if(info.nick==null)info.nick="";
			return info.nick.isEmpty();
		}
		return true;
	}
}

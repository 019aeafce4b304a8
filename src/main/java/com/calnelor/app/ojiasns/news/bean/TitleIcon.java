package com.calnelor.app.ojiasns.news.bean;

import java.io.Serializable;

/**
 * 用户头衔icon
 * 
 */
public class TitleIcon implements Serializable {
	// 吧头衔
	public String barLvIcon;

	// vip等级头衔
	public String vipLvIcon;

	// 贵族头衔
	public String nobilityIcon;

	// 作者头衔
	public String personalIcon;

}

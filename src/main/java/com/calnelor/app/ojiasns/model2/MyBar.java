/*
 * Extends Bar with an attention flag, the owner's UserBase, an activity count held as a string,
 * and an intro text.
 */
package com.calnelor.app.ojiasns.model2;

import com.calnelor.app.ojiasns.bar.model.Bar;
import com.calnelor.app.ojiasns.bar.model.UserBase;

public class MyBar extends Bar {
	public int isAttention;// 当前用户是否关注了,0否,1是
	public UserBase user;// bar吧主
	public String activityNum;//参与活动的总数
	public String intro;//个性签名
}

/*
 * WeChat pay parameters that WXPayLauncher copies into a PayReq; packageValue maps to the JSON key
 * "package", which is a Java keyword.
 */
package com.calnelor.app.ojiasns.wallet.wechat;

import com.alibaba.fastjson.annotation.JSONField;
import com.calnelor.app.ojiasns.model2.BaseModel;

public class WXPlatformData extends BaseModel
{
	public String appid;
	public String partnerid;
	public String prepayid;
	@JSONField(name = "package")
	public String packageValue;
	public String noncestr;
	public String timestamp;
	public String sign;
}

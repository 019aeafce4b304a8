/*
 * Payment platform parameters; package1 maps to the JSON key "package", which is a Java keyword.
 */
package com.calnelor.app.ojiasns.wallet.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.calnelor.app.ojiasns.model2.BaseModel;

public class PlatformData extends BaseModel
{
	public String appId;
	public String timeStamp;
	public String nonceStr;
	@JSONField(name = "package")
	public String package1;

	public String signType;
	public String paySign;
}

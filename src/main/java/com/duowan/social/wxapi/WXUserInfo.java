package com.duowan.social.wxapi;

/**
 * A WeChat user's info as WXEntryActivity reads it from WeChat's userinfo answer.
 */
public class WXUserInfo {
    public String accessToken;
    public String unionId;
    public String nickname;
    public String openId;
    public int sex;
    public String city;
    public String province;
    public String country;
    public String headImgUrl;
}

/*
 * Account profile: account, mobile, nick, head, the weixin, weibo and qq ids and nicks, a
 * signature, an int gender and a long birthday.
 */
package com.calnelor.app.ojiasns.model2;

public class User extends BaseModel {
    public String account;
    public String mobile;
    public String nick;
    public String head;
    public String weixinId;
    public String weixinNick;
    public String weiboId;
    public String weiboNick;
    public String qqId;
    public String qqNick;
    public String mySign;
    public int gender;
    public long birthday;
}

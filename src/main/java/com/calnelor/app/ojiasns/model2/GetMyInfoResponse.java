/*
 * Profile data: head, nick and sign, an embedded UserBase, and int counters for mentions, posts,
 * follows, fans and followed bars.
 */
package com.calnelor.app.ojiasns.model2;

import com.calnelor.app.ojiasns.bar.model.UserBase;

public class GetMyInfoResponse extends BaseModel {
    public String head;
    public String nick;
    public String sign;
    public UserBase user;
    public int mentionExt;
    public int reciver;
    public int postCount;
    public int followCount;
    public int fansCount;
    public int attentionBarCount;//关注的bar数量
}

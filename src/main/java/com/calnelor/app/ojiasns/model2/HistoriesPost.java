/*
 * Pairs a Post with a UserBase and a second, optional UserBase. TrendsModel keeps a list of these
 * as histories.
 */
package com.calnelor.app.ojiasns.model2;

import com.calnelor.app.ojiasns.bar.model.Post;
import com.calnelor.app.ojiasns.bar.model.UserBase;

public class HistoriesPost extends BaseModel {
    public Post post;
    public UserBase user;
    public UserBase replyUser;// 可能为空,回复谁
}

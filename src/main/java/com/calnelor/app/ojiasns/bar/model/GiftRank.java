/*
 * One gift ranking row: user id, nick, avatar, score, rank and author id.
 */
package com.calnelor.app.ojiasns.bar.model;

import com.calnelor.app.ojiasns.model2.BaseModel;

public class GiftRank extends BaseModel {

	public long id;

	public String nick;

	public String head;

	public int score;

	public int ranking;

	public long authorId;
}

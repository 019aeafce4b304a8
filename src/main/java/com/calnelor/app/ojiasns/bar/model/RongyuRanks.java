/*
 * Holds a ranking list plus the current user's ranking and its score gap.
 */
package com.calnelor.app.ojiasns.bar.model;

import com.calnelor.app.ojiasns.model2.BaseModel;

import java.util.List;

public class RongyuRanks extends BaseModel {
	public List<RongyuRank> ranking;
	public long currentUserRanking;
	/**
	 * 当前用户Ranking所对应的吧内经验与前一个ranking差距
	 */
	public long diffScore;
}

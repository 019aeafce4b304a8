/*
 * Holds a main post with its reply posts, the current user, supporting users and own support flag,
 * the bar, today's VIP seat count, VIP seats and gift records.
 */
package com.calnelor.app.ojiasns.bar.model;

import com.calnelor.app.ojiasns.model2.TimelineModel;

import java.util.ArrayList;

public class ReplyPost extends TimelineModel {
	public ArrayList<Post> replyPosts;

	public Post mainPost;

	public UserBase mine;

	public ArrayList<UserBase> supportUsers;

	public int mySupport;

	public Bar bar;

	public long todayVipSeatCount;

	public ArrayList<VipSeat> vipSeats;

	public ArrayList<String> giftRecords;
}

/*
 * A timeline page of comments together with the Post they belong to.
 */
package com.calnelor.app.ojiasns.bar.model;

import com.calnelor.app.ojiasns.model2.TimelineModel;

import java.util.ArrayList;

public class Comments extends TimelineModel {

	public Post post;

	public ArrayList<Comment> comments;
}

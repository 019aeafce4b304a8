/*
 * Wraps a single Comment as one response body.
 */
package com.calnelor.app.ojiasns.bar.model;

import com.calnelor.app.ojiasns.model2.BaseModel;

public class CommentResponse extends BaseModel {

	public Comment comment;
}

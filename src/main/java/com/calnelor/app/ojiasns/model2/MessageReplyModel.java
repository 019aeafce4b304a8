/*
 * Timeline page of MessageRepliesModel items, with paging fields from TimelineModel.
 */
package com.calnelor.app.ojiasns.model2;

import com.calnelor.app.ojiasns.bar.model.MessageRepliesModel;

import java.util.ArrayList;

public class MessageReplyModel extends TimelineModel {
	public ArrayList<MessageRepliesModel> replies;
}

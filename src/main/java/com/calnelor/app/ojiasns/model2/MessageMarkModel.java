/*
 * Timeline page of MessageTicksModel items.
 */
package com.calnelor.app.ojiasns.model2;

import java.util.ArrayList;

public class MessageMarkModel extends TimelineModel {
	public ArrayList<MessageTicksModel> ticks;
}

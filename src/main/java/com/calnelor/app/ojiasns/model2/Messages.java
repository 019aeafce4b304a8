/*
 * Timeline page of model2 Message items, with TimelineModel's hasmore, next and timeline.
 */
package com.calnelor.app.ojiasns.model2;

import java.util.ArrayList;

public class Messages extends TimelineModel {
	public ArrayList<Message> messages;
}

/*
 * A timeline page holding GiftRecordAuthor entries.
 */
package com.calnelor.app.ojiasns.bar.model;

import com.calnelor.app.ojiasns.model2.TimelineModel;

import java.util.ArrayList;

public class GiftRecordAuthorResponse extends TimelineModel {

	public ArrayList<GiftRecordAuthor> records;
}

/*
 * Holds gift list data for a bar: flower and coin balances, a password flag, the gifts and the
 * owned flower count.
 */
package com.calnelor.app.ojiasns.bar.model;

import com.calnelor.app.ojiasns.model2.BaseModel;

import java.util.ArrayList;

public class UserGiftListResponse extends BaseModel {
	public long barId;
	public int flowerNum;
	public float oCoin;
	public boolean hasPsw;
	public ArrayList<Gift> gifts;
	public long ownFlowerCount;
}

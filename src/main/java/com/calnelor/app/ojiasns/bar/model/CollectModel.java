/*
 * A page marker plus the collected posts; posts starts as an empty list.
 */
package com.calnelor.app.ojiasns.bar.model;

import com.calnelor.app.ojiasns.model2.BaseModel;
import com.calnelor.app.ojiasns.model2.Page;

import java.util.ArrayList;

public class CollectModel extends BaseModel {

	public Page page;
	
	public ArrayList<PostModel> posts = new ArrayList<PostModel>();
}

/*
 * StateModel with a url string added.
 */
package com.calnelor.app.ojiasns.model2;

public class UploadHead extends StateModel {
	public String url;
}

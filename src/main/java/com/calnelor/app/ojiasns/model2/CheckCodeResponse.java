/*
 * Extends UserToken with an int state result code.
 */
package com.calnelor.app.ojiasns.model2;

public class CheckCodeResponse extends UserToken {
	public int state;
}

/*
 * Extends GetMyInfoResponse with two lists of long user ids.
 */
package com.calnelor.app.ojiasns.model2;

import java.util.ArrayList;

public class GetMyDataResponse extends GetMyInfoResponse {
    public ArrayList<Long> shieldUids;//aid关注流集合
    public ArrayList<Long> followerUids;//uid关注流集合
}

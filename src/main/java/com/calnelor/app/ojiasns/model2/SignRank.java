/*
 * The current user's ranking position plus the list of SignRankBean entries.
 */
package com.calnelor.app.ojiasns.model2;

import java.io.Serializable;
import java.util.ArrayList;

public class SignRank implements Serializable {
    public long currentUserRanking;
    public ArrayList<SignRankBean> ranking;
}

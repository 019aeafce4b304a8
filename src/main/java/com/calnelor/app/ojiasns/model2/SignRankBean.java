/*
 * One ranking entry: a UserBase with its score and ranking position.
 */
package com.calnelor.app.ojiasns.model2;

import com.calnelor.app.ojiasns.bar.model.UserBase;

import java.io.Serializable;

public class SignRankBean implements Serializable {
    public UserBase user;
    public long score;
    public long ranking;
}

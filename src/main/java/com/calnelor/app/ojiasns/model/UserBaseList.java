/*
 * Holds a list of UserBase entries; the constructor sets only users, so label stays null until
 * assigned.
 */
package com.calnelor.app.ojiasns.model;

import com.calnelor.app.ojiasns.bar.model.UserBase;

import java.util.List;

public class UserBaseList {
    public String label;
    public List<UserBase> users;

    public UserBaseList(List<UserBase> users) {
        this.users = users;
    }
}

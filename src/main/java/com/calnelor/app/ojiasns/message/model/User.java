/*
 * Serializable user record with an id, a nick and a head string.
 */
package com.calnelor.app.ojiasns.message.model;

import java.io.Serializable;

public class User implements Serializable {
    public long id;
    public String nick;
    public String head;
}

/*
 * Small serializable user snapshot (uid, nick, head), used as SendVO's sender.
 */
package com.calnelor.app.ojiasns.message.model;

import java.io.Serializable;

public class SimpleUser implements Serializable {
    public long uid;
    public String nick;
    public String head;
}

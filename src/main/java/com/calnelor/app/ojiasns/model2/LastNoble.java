/*
 * Nobility id, name and expiry time; the same fields as CurrentNoble.
 */
package com.calnelor.app.ojiasns.model2;

import java.io.Serializable;

public class LastNoble implements Serializable {
    public long nobilityId;
    public String nobilityName;
    public long expireTime;
}

/*
 * Nobility id, name and expiry time; the same three fields as LastNoble.
 */
package com.calnelor.app.ojiasns.model2;

import java.io.Serializable;

public class CurrentNoble implements Serializable {
    public long nobilityId;
    public String nobilityName;
    public long expireTime;//过期时间
}

package com.calnelor.app.ojiasns.news.bean;

import java.io.Serializable;

/**
 * 判断昵称是否存在
 */
public class ProtectExist implements Serializable {
    /**
     * result defaults to false when never assigned.
     */
    public boolean result;
}

// Stand-in for the WeChat SDK (no registry serves it): answers as when WeChat is not installed.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}

// Stand-in for the WeChat SDK (no registry serves it): answers as when WeChat is not installed.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}

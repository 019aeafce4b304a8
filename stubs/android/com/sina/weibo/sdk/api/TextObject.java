// Stand-in for the Weibo SDK (no registry serves it): answers as when Weibo is not installed.
package com.sina.weibo.sdk.api;

public class TextObject {
    public String title;
    public String text;
    public String actionUrl;
}

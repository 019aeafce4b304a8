package com.duowan.social;

/**
 * Posted on the EventBus after a successful share: targetId is the id of the chosen target
 * button, shareType the share type the caller passed in, or -1.
 */
public class ShareResultEvent {
    public int targetId;
    public int shareType;
}

package com.duowan.social;

/**
 * Posted on the EventBus when a share is done; shareAppId names the share target, when known.
 */
public class ShareCompleteEvent {
    public String shareAppId;
}

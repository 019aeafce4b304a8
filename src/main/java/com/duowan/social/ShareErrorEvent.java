package com.duowan.social;

/**
 * Posted on the EventBus when the other app could not send the share.
 */
public class ShareErrorEvent {
    public String message;
}

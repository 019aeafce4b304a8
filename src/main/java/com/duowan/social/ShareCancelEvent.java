package com.duowan.social;

/**
 * Posted on the EventBus when the user cancels a share in the other app.
 */
public class ShareCancelEvent {
}

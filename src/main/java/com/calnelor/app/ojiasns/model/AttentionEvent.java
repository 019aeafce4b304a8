/*
 * Adds no fields or behaviour; both constructors pass the type and, optionally, the book and bar
 * ids straight to BarEvent.
 */
package com.calnelor.app.ojiasns.model;

import com.calnelor.app.ojiasns.event.BarEvent;

/**
 * 关注/加入书架事件; 也是 BarEvent, 书架和我的吧随之刷新.
 */
public class AttentionEvent extends BarEvent {

    public AttentionEvent(int type) {
        super(type);
    }

    public AttentionEvent(int type, long bookId, long barId) {
        super(type, bookId, barId);
    }
}

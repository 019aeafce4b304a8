/*
 * Holds a change type and, through the second constructor, the book and bar it concerns; the
 * one-argument form leaves both ids 0.
 */
package com.calnelor.app.ojiasns.event;

/**
 * 吧/书架变化事件: type 1 加入书架(bookId), 3 只重排, 其他重新加载.
 */
public class BarEvent {
    public int type;
    public long bookId;
    public long barId;

    public BarEvent(int type) {
        this.type = type;
    }

    public BarEvent(int type, long bookId, long barId) {
        this.type = type;
        this.bookId = bookId;
        this.barId = barId;
    }
}

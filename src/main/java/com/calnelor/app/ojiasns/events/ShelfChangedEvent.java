/*
 * Passes type, book id and bar id unchanged to the AttentionEvent constructor and adds no state of
 * its own.
 */
package com.calnelor.app.ojiasns.events;

import com.calnelor.app.ojiasns.model.AttentionEvent;

/**
 * 阅读页加入书架.
 */
public class ShelfChangedEvent extends AttentionEvent {

    public ShelfChangedEvent(int type, long bookId, long barId) {
        super(type, bookId, barId);
    }
}

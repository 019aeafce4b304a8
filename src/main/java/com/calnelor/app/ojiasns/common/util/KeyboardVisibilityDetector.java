/*
 * Tracks whether the soft keyboard appears open by comparing the root view's height with the
 * window's visible frame on each global layout pass of the anchor view's tree. The constructor
 * registers the detector with the tree observer at once. State changes flow from onGlobalLayout
 * into notifyShown or notifyHidden, which call the registered listeners in insertion order.
 * Listeners are told only about transitions, not about repeated layouts in the same state.
 */
package com.calnelor.app.ojiasns.common.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

public class KeyboardVisibilityDetector implements ViewTreeObserver.OnGlobalLayoutListener {

    private final View anchorView;
    /**
     * Starting state comes from the caller; passing true means the first notification can only be
     * a hide.
     */
    private boolean keyboardShown;
    private final List<KeyboardListener> listeners = new LinkedList<KeyboardListener>();
    private int keyboardHeight;

    public KeyboardVisibilityDetector(View anchorView, boolean keyboardShown) {
        this.anchorView = anchorView;
        this.keyboardShown = keyboardShown;
        anchorView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public KeyboardVisibilityDetector(View anchorView) {
        this(anchorView, false);
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();

        anchorView.getWindowVisibleDisplayFrame(r);

        // A frame with zero width or height is ignored and leaves the state unchanged.
        if (r.width() != 0 && r.height() != 0) {
            // Space hidden from the visible frame; more than 120px counts as a shown keyboard
            int heightDiff = anchorView.getRootView().getHeight() - (r.bottom - r.top);

            if (!keyboardShown && heightDiff > 120) {
                keyboardShown = true;
                notifyShown(heightDiff);
            } else if (keyboardShown && heightDiff < 120) {
                keyboardShown = false;
                notifyHidden();
            }
        }
    }

    public boolean isKeyboardShown() {
        return keyboardShown;
    }

    public void addListener(KeyboardListener listener) {
        listeners.add(listener);
    }

    private void notifyShown(int heightDiff) {
        keyboardHeight = heightDiff;

        for (KeyboardListener listener : listeners) {
            if (listener != null) {
                listener.onShown(heightDiff);
            }
        }
    }

    private void notifyHidden() {
        for (KeyboardListener listener : listeners) {
            if (listener != null) {
                listener.onHidden();
            }
        }
    }

    public static interface KeyboardListener {
        void onShown(int heightDiff);

        void onHidden();
    }

}

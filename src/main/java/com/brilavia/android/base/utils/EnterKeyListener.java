/*
 * Treats the Enter key as a submit, hiding the soft keyboard and running the given action.
 */
package com.brilavia.android.base.utils;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class EnterKeyListener implements View.OnKeyListener {
  private Runnable action;

  public EnterKeyListener(Runnable action) {
    this.action = action;
  }

  @Override
  public boolean onKey(View v, int keyCode, KeyEvent event) {
    // Both press and release of Enter are consumed, but the keyboard is hidden and the action run
    // only on ACTION_UP while the input method is active, so it fires once per key.
    if (KeyEvent.KEYCODE_ENTER == keyCode) {
      InputMethodManager inputManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

      if (event.getAction() == KeyEvent.ACTION_UP && inputManager.isActive()) {
        // hide soft keyboard
        inputManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        if (action != null) {
          action.run();
        }

      }
      return true;
    } else {
      return false;
    }
  }
}

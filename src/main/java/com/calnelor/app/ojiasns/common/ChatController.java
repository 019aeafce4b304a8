/*
 * Builds a ChatInputHelper from a Context. It fills in the input method manager and, when the
 * context is an Activity, the activity field that the helper's window and fragment methods rely
 * on. Instances come only from create(), and any other context leaves activity null.
 */
package com.calnelor.app.ojiasns.common;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

public final class ChatController extends ChatInputHelper {
    private Context context;

    private ChatController(Context context) {
        this.context = context;
        init();
    }

    public static ChatController create(Context context) {
        return new ChatController(context);
    }

    private void init() {
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        } else {
            Log.w("ChatController_", "Due to Context class " + context.getClass().getSimpleName() + ", the @RootContext Activity won't be populated");
        }
    }
}

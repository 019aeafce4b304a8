/*
 * Base class for request callbacks. Subclasses handle the success body and the finish step. The
 * default onError turns a Volley error into text through HttpErrors and shows it as a toast.
 */
package com.brilavia.android.base.http.callback;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.brilavia.android.base.AppStore;
import com.brilavia.android.base.http.HttpErrors;
import com.brilavia.android.base.utils.ui.DialogHelper;

import org.json.JSONException;

abstract public class ResponseCallback {
    public abstract void onSuccess(String response) throws JSONException;

    public abstract void onFinish();

    public void onError(VolleyError error) {

        Application app = AppStore.application;
        if (app != null) {
            String errorMessage = HttpErrors.getErrorMessage(app, error);
            // Nothing is shown while AppStore.application is null, for empty text such as a
            // timeout's, or for the literal "response error".
            if (!TextUtils.isEmpty(errorMessage) && !errorMessage.equals("response error")) {
                DialogHelper.showToast(errorMessage);
            }
        }

    }

}

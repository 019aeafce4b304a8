/*
 * Two sign-in requests for a bar, each showing a wait dialog on the given activity: one fetches
 * sign-in info for the month day to check, the other submits make-up sign-ins for the given days.
 */
package com.calnelor.app.ojiasns.account;

import android.app.Activity;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.request.ApiRequest;
import com.calnelor.app.ojiasns.model2.SignInfoModel;
import com.calnelor.app.ojiasns.model2.StateModel;
import com.brilavia.android.base.ApiHost;

/**
 * 签到接口调用
 */
public class SignApi {

    public static void getSignInfo(Activity activity, long barId, long toCheckMonthDay, BaseJsonListener<SignInfoModel> callback) {
        ApiRequest request = new ApiRequest(ApiHost.getBaseUrl() + "/sign/view.do");
        request.enableDialogWithTheme(activity, R.string.dialog_wait);
        request.addParam("barId", barId);
        // toCheckMonthDay is sent as a long; its meaning is set by the caller and the server.
        request.addParam("toCheckMonthDay", toCheckMonthDay);
        request.execute(callback);
    }

    public static void fillSigns(Activity activity, long barId, String signDays, BaseJsonListener<StateModel> callback) {
        ApiRequest request = new ApiRequest(ApiHost.getBaseUrl() + "/sign/fillSigns.do");
        request.enableDialogWithTheme(activity, R.string.dialog_wait);
        request.addParam("barId", barId);
        // signDays is passed through as the caller formatted it.
        request.addParam("signDays", signDays);
        request.execute(callback);
    }
}

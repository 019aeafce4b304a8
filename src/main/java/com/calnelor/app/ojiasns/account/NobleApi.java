/*
 * Two noble-rank requests, each showing a wait dialog on the given activity: one reads rank info
 * for an author in a bar, the other creates an order for a chosen price level.
 */
package com.calnelor.app.ojiasns.account;

import android.app.Activity;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.request.ApiRequest;
import com.calnelor.app.ojiasns.model2.NobleModel;
import com.calnelor.app.ojiasns.model2.NobleOrder;
import com.brilavia.android.base.ApiHost;

/**
 * 贵族接口
 */
public class NobleApi {

    /**
     * Fetches the noble rank info for one author (or, with authorId 0, the author of the bar), with
     * a wait dialog.
     */
    public static void getNobleRankInfo(Activity activity, long authorId, long barId, BaseJsonListener<NobleModel> callback) {
        ApiRequest request = new ApiRequest(ApiHost.getBaseUrl() + "/order/nobilityRankInfo");
        request.enableDialogWithTheme(activity, R.string.dialog_wait);
        request.addParam("authorId", authorId);
        request.addParam("barId", barId);
        request.execute(callback);
    }

    /**
     * The price level is sent under the parameter name "code". authorId is a String here, not the
     * long that getNobleRankInfo takes.
     */
    public static void createNobleOrder(Activity activity, String authorId, String nobleLevelPrice, BaseJsonListener<NobleOrder> callback) {
        ApiRequest request = new ApiRequest(ApiHost.getBaseUrl() + "/order/create4NobilityRank");
        request.enableDialogWithTheme(activity, R.string.dialog_wait);
        request.addParam("authorId", authorId);
        request.addParam("code", nobleLevelPrice);
        request.execute(callback);
    }
}

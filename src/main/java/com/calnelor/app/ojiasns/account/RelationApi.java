/*
 * Sends follow and unfollow requests for a user and reports the new state. Each method builds an
 * ApiRequest from the base URL plus an endpoint chosen by its flag, adds the user id as a
 * parameter, and runs it with a listener. That listener shows a toast and then passes the new
 * state to the optional callback. The two methods use different endpoint pairs, parameter names
 * and state types: boolean in one, 0/1 int in the other.
 */
package com.calnelor.app.ojiasns.account;

import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.request.ApiRequest;
import com.calnelor.app.ojiasns.model2.BaseModel;
import com.brilavia.android.base.ApiHost;
import com.brilavia.android.base.utils.ui.DialogHelper;

/**
 * 关注和取消关注Api.
 */
public class RelationApi {

    public interface BooleanCallback {
        void onResult(boolean result);
    }

    public interface IntCallback {
        void onResult(int result);
    }

    /**
     * 设置关注 or 取消关注
     */
    public static void setAttention(final long uid, final boolean cancel, final BooleanCallback callback) {
        // When cancel is true the cancel endpoint is used, and the callback later receives
        // !cancel, so true means the user is now followed.
        final ApiRequest request = new ApiRequest(ApiHost.getBaseUrl() + (cancel ? "/user/cancelAttentionUser" : "/user/attentionUser"));
        request.enableDialog(null, false);
        request.addParam("mainUid", uid);
        request.execute(new BaseJsonListener<BaseModel>() {
            @Override
            public void onResult(int statusCode, BaseModel result) {
                if (cancel) {
                    DialogHelper.showToast("取消关注");
                } else {
                    DialogHelper.showToast("已关注");
                }
                if (callback != null) {
                    callback.onResult(!cancel);
                }
            }
        });
    }


    /**
     * 切换关注状态
     *
     * @return 切换后的状态
     */
    public static int toggleFollow(final long uid, final int action, final IntCallback callback) {
        // An action of 0 means follow; any other value unfollows.
        final ApiRequest request = new ApiRequest(ApiHost.getBaseUrl() + (action == 0 ? "/relationship/follow" : "/relationship/cancelFollow"));
        request.enableDialog(null, false);
        request.addParam("targetUid", uid);
        request.execute(new BaseJsonListener<BaseModel>() {
            @Override
            public void onResult(int statusCode, BaseModel result) {
                if (action == 0) {
                    DialogHelper.showToast("已关注");
                } else {
                    DialogHelper.showToast("取消关注");
                }
                if (callback != null) {
                    // 状态取反
                    callback.onResult(action == 0 ? 1 : 0);
                }
            }
        });
        // Returned at once, before the request finishes. Action 0 gives 1 and any other action
        // gives 0, which is the same value the callback later receives.
        return action == 0 ? 1 : 0;
    }
}

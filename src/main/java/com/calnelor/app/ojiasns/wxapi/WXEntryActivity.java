/*
 * Receives callbacks from the WeChat SDK, turns the response into an AuthData event posted on the
 * default EventBus, and then closes itself. onCreate builds the API object and hands it the
 * launching intent, and onNewIntent does the same when the running instance is reused, so onResp
 * runs once for each delivered response.
 */
package com.calnelor.app.ojiasns.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.calnelor.app.ojiasns.common.AuthData;
import com.brilavia.android.base.utils.ui.DialogHelper;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI wxApi;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		wxApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so that later getIntent calls see this delivery rather than the
		// one that first created the activity.
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		AuthData data = new AuthData();
		// The error code is copied into socialType for every outcome, so subscribers can tell
		// success (ERR_OK) from cancel or failure.
		data.socialType = resp.errCode;
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:// 成功
			if (resp instanceof SendAuth.Resp) {
				Bundle b = new Bundle();
				SendAuth.Resp r = (SendAuth.Resp) resp;
				// the state must end with our package name, otherwise the auth is rejected
				if (r.state == null || !r.state.endsWith(getPackageName())) {
					// A rejected state is reported under the "ex" key instead of "code", so
					// subscribers must check which key is present.
					b.putString("ex", "auth fail: " + r.state);
				} else {
					b.putString("code", r.code);
				}
				data.data = b;
			}
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			// 取消
			DialogHelper.showToast("用户取消微信登录");
			break;
		default:
			// 失败
		}
		// Posted for every response, including cancel, failure and an ERR_OK that is not a
		// SendAuth response; in those cases this method leaves data.data unassigned.
		de.greenrobot.event.EventBus.getDefault().post(data);
		finish();
	}
}

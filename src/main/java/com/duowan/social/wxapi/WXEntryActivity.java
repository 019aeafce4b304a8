/*
 * Receives WeChat's replies through the SDK and turns them into event bus posts. onCreate and
 * onNewIntent both give the incoming intent to the SDK, which calls onResp. A successful share
 * posts a result event and a completion event, cancel and failure post their own events, and a
 * successful login whose state ends with this package name starts AuthTask. AuthTask trades the
 * login code for a token and user profile over HTTP in the background, then posts a WXUserInfo and
 * closes the activity. The static ShareBase fields isSharing and shareCount tie a reply to the
 * share that started it.
 */
package com.duowan.social.wxapi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.duowan.social.HttpUtil;
import com.duowan.social.R;
import com.duowan.social.ShareBase;
import com.duowan.social.ShareCancelEvent;
import com.duowan.social.ShareCompleteEvent;
import com.duowan.social.ShareErrorEvent;
import com.duowan.social.ShareResultEvent;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 微信回调
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the same RenrenConfig.appKey that WeChatShare sends with.
		api = WXAPIFactory.createWXAPI(this, ShareBase.RenrenConfig.appKey, false);
		api.handleIntent(getIntent(), this);
		Log.e("Social", "WXEntryActivity onCreate");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replies that arrive as a new intent to a running instance go through the same handler as
		// in onCreate.
		api.handleIntent(intent, this);
		Log.e("Social", "WXEntryActivity onNewIntent");
	}

	/**
	 * 微信发送请求到第三方应用时，会回调到该方法 
	 */
	@Override
	public void onReq(BaseReq req) {
	}

	/**
	 * 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
	 */
	@Override
	public void onResp(BaseResp resp) {
		Log.e("Social", "WXEntryActivity onResp: " + resp.errCode);
		// The activity closes after the reply unless AuthTask has been started, in which case
		// AuthTask closes it.
		boolean isFinish = true;
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			if (resp instanceof SendAuth.Resp) {
				SendAuth.Resp authResp = (SendAuth.Resp) resp;
				//用户同意授权获取授权临时票据code，以便后面进行token交换和最好的用户信息获取
				if (authResp.state != null && authResp.state.endsWith(getPackageName())) {
					new AuthTask(this).execute(authResp.code);
					isFinish = false;
				} else {// 授权状态不属于本应用
					isFinish = true;
					Log.e("Social", "WXEntryActivity onResp auth fail: " + authResp.state + " != " + getPackageName());
				}
			} else {
				EventBus eventBus = EventBus.getDefault();
				ShareCompleteEvent event = new ShareCompleteEvent();
				// shareCount holds the id of the chosen target: the chat button maps to
				// redirectUri and anything else to scope.
				event.shareAppId = ShareBase.shareCount == R.id.socialize_wechat ? ShareBase.RenrenConfig.redirectUri : ShareBase.RenrenConfig.scope;
				// isSharing limits the toast and the analytics event to one reply per share, and
				// is cleared before either is shown.
				if (com.duowan.social.ShareBase.isSharing) {
					com.duowan.social.ShareBase.isSharing = false;
					if (!TextUtils.isEmpty(ShareBase.RenrenConfig.scope)) {
						Toast.makeText(this.getApplicationContext(), "分享成功", Toast.LENGTH_SHORT).show();
						MobclickAgent.onEvent(this, ShareBase.RenrenConfig.scope);
					}
				}

				// Zero means no target is pending, so no result event is posted; resetting it to 0
				// after posting keeps a repeated reply from posting again.
				if (com.duowan.social.ShareBase.shareCount != 0) {
					ShareResultEvent resultEvent = new ShareResultEvent();
					resultEvent.targetId = com.duowan.social.ShareBase.shareCount;
					eventBus.post(resultEvent);

					if (com.duowan.social.ShareBase.shareCount == R.id.socialize_wechat && !TextUtils.isEmpty(ShareBase.RenrenConfig.redirectUri)) {
						MobclickAgent.onEvent(this, ShareBase.RenrenConfig.redirectUri);
					} else if (com.duowan.social.ShareBase.shareCount == R.id.socialize_wxcircle && !TextUtils.isEmpty(ShareBase.RenrenConfig.scope)) {
						MobclickAgent.onEvent(this, ShareBase.RenrenConfig.scope);
					}
					com.duowan.social.ShareBase.shareCount = 0;
				}

				// EventBus center
				eventBus.post(event);
			}
			break;
		// 发送取消
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			ShareCancelEvent cancelEvent = new ShareCancelEvent();
			EventBus.getDefault().post(cancelEvent);
			break;
		// 发送失败
		case BaseResp.ErrCode.ERR_SENT_FAILED:
			ShareErrorEvent errorEvent = new ShareErrorEvent();
			errorEvent.message = resp.errStr;
			EventBus.getDefault().post(errorEvent);
			break;
		default:
			break;
		}
		if (isFinish) {
			finish();
		}
		if (api != null) {
			// Unregistered after every reply, including the login path where AuthTask is still
			// running; WeChatShare.isAvailable registers again before the next share.
			api.unregisterApp();// 使用完毕后从微信注销
		}
	}

	class AuthTask extends AsyncTask<String, Integer, String[]> {
		ProgressDialog progressDialog = null;
		Activity activity = null;

		public AuthTask(Activity activity) {
			this.activity = activity;
		}

		@Override
		protected String[] doInBackground(String... params) {
			return fetchUserAuth(params);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage("授权中...");
			progressDialog.setCanceledOnTouchOutside(false);
			// Cancelling the dialog cancels the task and closes the activity; a cancelled
			// AsyncTask skips onPostExecute, so handleUserInfo never runs.
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
					finish();
				}
			});
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(String[] result) {
			handleUserInfo(result);
		}

		/**
		 * Makes two requests in turn: the code is exchanged for access_token and openid, and the
		 * profile is fetched only if both are non-empty. Returns {access_token, profile JSON}, or
		 * null when a reply has errcode, a key is missing or parsing throws.
		 */
		protected String[] fetchUserAuth(String... code) {
			String[] userResult = null;

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("appid", ShareBase.RenrenConfig.appKey);
			map.put("secret", ShareBase.RenrenConfig.appSecret);
			// Only the first argument is read; onResp calls execute with exactly one code.
			map.put("code", code[0]);
			map.put("grant_type", "authorization_code");
			String authUrl = "https://api.weixin.qq.com/sns/oauth2/access_token";
			String result = HttpUtil.request(authUrl, map);
			Log.e("Social", "WXEntryActivity AuthTask access_token result received");
			String access_token = null;
			String openid = null;
			try {
				JSONObject json = new JSONObject(result);
				// An errcode key marks a failed exchange; otherwise a missing key leaves its value
				// null, and the profile request is skipped.
				if (json.has("errcode")) {
					Log.e("Social", "WXEntryActivity AuthTask access_token error: " + result);
				} else {
					//ACCESS_TOKEN
					if (json.has("access_token")) {
						access_token = json.getString("access_token");
					}
					//OPENID
					if (json.has("openid")) {
						openid = json.getString("openid");
					}
				}
			} catch (Exception e) {
				Log.e("Social", "WXEntryActivity AuthTask access_token JSONException ", e);
			}

			if (!TextUtils.isEmpty(access_token) && !TextUtils.isEmpty(openid)) {
				//获取用户信息
				HashMap<String, String> hmap = new HashMap<String, String>();
				hmap.put("access_token", access_token);
				hmap.put("openid", openid);
				hmap.put("lang", "zh_CN");
				String infoUrl = "https://api.weixin.qq.com/sns/userinfo";
				String infoResult = HttpUtil.request(infoUrl, hmap);
				Log.e("Social", "WXEntryActivity AuthTask userinfo result: " + infoResult);

				try {
					JSONObject infoJson = new JSONObject(infoResult);
					if (infoJson.has("errcode")) {
						Log.e("Social", "WXEntryActivity AuthTask userinfo error: " + infoResult);
					} else {
						userResult = new String[] {
								access_token, infoResult
						};
					}
				} catch (Exception e) {
					Log.e("Social", "WXEntryActivity AuthTask userinfo JSONException ", e);
				}
			}

			return userResult;
		}

		protected void handleUserInfo(String[] result) {
			super.onPostExecute(result);
			try {
				// A null result from fetchUserAuth throws here and lands in the catch, so no
				// WXUserInfo is posted, but the dialog is still dismissed and the activity
				// finished.
				JSONObject infoJson = new JSONObject(result[1]);
				WXUserInfo userinfo = new WXUserInfo();
				userinfo.accessToken = result[0];
				//UnionID
				if (infoJson.has("unionid")) {
					userinfo.unionId = infoJson.getString("unionid");
				}
				//nickname
				if (infoJson.has("nickname")) {
					userinfo.nickname = infoJson.getString("nickname");
				}
				//OPENID
				if (infoJson.has("openid")) {
					userinfo.openId = infoJson.getString("openid");
				}
				//性别
				if (infoJson.has("sex")) {
					// sex is read as an int and every other field as a string; an absent key
					// leaves its WXUserInfo field at its default.
					userinfo.sex = infoJson.getInt("sex");
				}
				//城市
				if (infoJson.has("city")) {
					userinfo.city = infoJson.getString("city");
				}
				//省份
				if (infoJson.has("province")) {
					userinfo.province = infoJson.getString("province");
				}
				//国家
				if (infoJson.has("country")) {
					userinfo.country = infoJson.getString("country");
				}
				//用户头像
				if (infoJson.has("headimgurl")) {
					userinfo.headImgUrl = infoJson.getString("headimgurl");
				}
				EventBus.getDefault().post(userinfo);
			} catch (Exception e) {
				Log.e("Social", "WXEntryActivity AuthTask userinfo JSONException ", e);
			}

			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Clearing the references after dismissal lets the dialog and activity be released.
			progressDialog = null;
			activity = null;
			finish();
		}
	}
}

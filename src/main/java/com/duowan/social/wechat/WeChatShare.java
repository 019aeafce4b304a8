/*
 * Sends a web page link with a thumbnail to WeChat, either to a chat or to the timeline as scene
 * chooses. The app key is registered only in isAvailable, which the platform needs before share
 * can send. The reply does not come through the empty onActivityResult but through
 * WXEntryActivity.
 */
package com.duowan.social.wechat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.duowan.social.ShareBase;
import com.duowan.social.ShareUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信分享
 * 
 * <ul>
 * <li>分享给微信好友</li>
 * <li>分享朋友圈</li>
 * </ul>
 */
public class WeChatShare extends ShareBase {
	private IWXAPI api;
	private int scene;

	/**
	 * 构造函数
	 * 
	 * @param scene WXSceneSession：好友|WXSceneTimeline：朋友圈
	 */
	public WeChatShare(Activity activity, int scene) {
		super(activity);
		this.scene = scene;
		Log.d("Social", "WX APP_KEY:" + RenrenConfig.appKey);
		api = WXAPIFactory.createWXAPI(activity, RenrenConfig.appKey);
	}

	/**
	 * 判断是否安装微信平台
	 */
	@Override
	public boolean isAvailable(Activity activity) {
		boolean isAvailable = api.isWXAppInstalled() && api.isWXAppSupportAPI();// 判断是否安装微信平台
		if (isAvailable) {
			Log.d("Social", "WX register APP_KEY:" + RenrenConfig.appKey);
			isAvailable = api.registerApp(RenrenConfig.appKey);//将应用的appId注册到微信
		}
		return isAvailable;
	}

	@Override
	public String getPlatformName(Context context) {
		return "微信";
	}

	@Override
	public String getShareAppId() {
		// The chat scene yields RenrenConfig.redirectUri; any other scene, timeline included,
		// yields RenrenConfig.scope.
		return scene == SendMessageToWX.Req.WXSceneSession ? RenrenConfig.redirectUri : RenrenConfig.scope;
	}

	@Override
	public void share(Activity activity, String title, String targetText, String targetUrl, String targetImg) {
		// Empty or null text becomes an empty string so the timeline join below never inserts the
		// word null; for example, a null title with text hi gives hi.
		if (TextUtils.isEmpty(title)) {
			title = "";
		}
		if (TextUtils.isEmpty(targetText)) {
			targetText = "";
		}
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = targetUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		if (scene == SendMessageToWX.Req.WXSceneTimeline) {
			// The timeline gets one title made of title plus text and no description.
			msg.title = title + targetText;//分享朋友圈屏蔽描述
		} else {
			msg.title = title;
			msg.description = targetText;
		}

		byte[] imageData = null;
		// Without a target image, the app icon bitmap is turned into bytes through WXImageObject.
		if (TextUtils.isEmpty(targetImg)) {
			Bitmap bmp = ShareUtils.getAppIcon(activity);
			WXImageObject imgObj = new WXImageObject(bmp);
			imageData = imgObj.imageData;
		} else {
			imageData = loadThumbnail(targetImg);
		}
		if (imageData != null) {
			msg.thumbData = imageData;//设置缩略图 限制32k
		}
		int length = imageData != null ? imageData.length : 0;
		Log.d("Social", "WX imageData:" + imageData + " length: " + length);
		// The limit is 32 * 1024 = 32768 bytes: a 40000-byte thumbnail reports an error and
		// nothing is sent, while a missing thumbnail counts as length 0 and the message is sent
		// without one.
		if (length > 32 * 1024) {
			notifyError("图片大小超过32K...");
		} else {
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The tag is wx_ plus the current time in milliseconds, so two requests sent in the
			// same millisecond share a tag.
			req.transaction = "wx_" + System.currentTimeMillis();
			req.message = msg;
			req.scene = scene;
			api.sendReq(req);
			//resp分享成功，则errCode为0
			Log.d("Social", "WX send:" + req.transaction);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}

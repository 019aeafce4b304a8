/*
 * Hosts a web page in a WebView and exposes a JavaScript bridge named "Ouj" through which the page
 * can navigate, show dialogs and loading indicators, read device and user data, start payments and
 * share. Bridge calls arrive off the UI thread, so most re-post their work with runOnUiThread, and
 * most first pass isOujUrl, which checks the host of currentUrl. MyWebViewClient keeps currentUrl
 * in step with each page load. Results go back to the page through callJsCallback, which builds a
 * "javascript:" URL and loads it. Payment outcomes come back later as a WalletRecord on the
 * EventBus, which is registered in onCreate and released in onDestroy.
 */
package com.calnelor.app.ojiasns.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.social.SocialActivity;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.UrlRouter;
import com.calnelor.app.ojiasns.bar.AuthorActivity;
import com.calnelor.app.ojiasns.bar.BarActivity_;
import com.calnelor.app.ojiasns.bar.UserPostActivity;
import com.calnelor.app.ojiasns.base.activity.BaseToolBarActivity;
import com.calnelor.app.ojiasns.common.SocialAuthManager;
import com.calnelor.app.ojiasns.common.widget.CommonAlertDialog;
import com.calnelor.app.ojiasns.common.widget.CommonDialog;
import com.calnelor.app.ojiasns.common.widget.LoadingDialog;
import com.calnelor.app.ojiasns.model2.User;
import com.calnelor.app.ojiasns.session.UserPreferences;
import com.calnelor.app.ojiasns.wallet.PayHelper;
import com.calnelor.app.ojiasns.wallet.PayManager;
import com.calnelor.app.ojiasns.wallet.alipay.AlipayTask;
import com.calnelor.app.ojiasns.wallet.model.WalletRecord;
import com.calnelor.app.ojiasns.wallet.wechat.WXNewOrderRet;
import com.calnelor.app.ojiasns.wallet.wechat.WXPayLauncher;
import com.calnelor.app.ojiasns.wallet.wechat.WXPlatformData;
import com.brilavia.android.base.util.DensityUtil;
import com.brilavia.android.base.utils.Logger;
import com.calnelor.push.PushPrefs;
import com.brilavia.android.base.util.VersionUtil;
import com.brilavia.android.base.util.NetworkUtil;
import com.brilavia.android.base.utils.ui.DialogHelper;
import com.brilavia.android.base.webview.BaseChromeClient;
import com.brilavia.android.base.webview.KLWebView;

import de.greenrobot.event.EventBus;

import java.net.URISyntaxException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launch helpers target WebActivity_ rather than this class. initWebView reads url, title,
 * hideMenuButton and showBackIcon, so those fields must be set before it runs.
 */
public class WebActivity extends BaseToolBarActivity {

	/**
	 * Filled by the page through setShareInfo. The menu's share action uses these four fields only
	 * when both shareTitle and shareUrl are non-empty; otherwise it scrapes the page.
	 */
	private String shareTitle;
	private String shareUrl;
	private String shareContent;
	private String shareImageUrl;

	protected String url;
	protected String title;

	protected KLWebView webView;
	protected ProgressBar progressBar;
	protected TextView copyrightView;

	/**
	 * Holds the initial url or the last URL reported by page start or finish. isOujUrl tests this
	 * value for every gated bridge call.
	 */
	protected String currentUrl;
	/**
	 * Set whenever the bridge opens another screen. onResume then fires one 'onResume' jQuery
	 * event into the page and clears the flag; the page is not reloaded.
	 */
	protected boolean reloadOnResume;
	protected boolean hideMenuButton;
	protected boolean hideShare;
	/**
	 * Name of the page's JavaScript function that receives the payment result. It is set by wxPay
	 * or aliPay and read in onEventMainThread.
	 */
	protected String payCallback;

	/**
	 * Only one loading dialog is kept. showLoading replaces it, and hideLoading and onDestroy
	 * dismiss it and drop the reference.
	 */
	protected LoadingDialog loadingDialog;

	private PopupWindow popupMenu;
	private View menuAnchorView;

	/**
	 * When false, initWebView hides the whole toolbar container, not just the icon.
	 */
	protected boolean showBackIcon = true;

	public static void startWithUrl(Activity activity, String url) {
		Intent intent = new Intent(activity, WebActivity_.class);
		intent.putExtra("url", url);
		activity.startActivity(intent);
	}

	/**
	 * needTopBar travels as an extra; this class does not read it.
	 */
	public static void startWithTitle(Activity activity, String url, String title,
			boolean needTopBar) {
		Intent intent = new Intent(activity, WebActivity_.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		intent.putExtra("needTopBar", needTopBar);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// pay results (WalletRecord) arrive on the EventBus
		EventBus.getDefault().register(this);
	}

	/**
	 * EventBus calls this on the main thread, which callJsCallback needs. Type 1 counts as
	 * success, so type 1 with title "ok" runs javascript:cb(true, 'ok'). PayManager is
	 * unregistered even when no callback is stored.
	 */
	public void onEventMainThread(WalletRecord event) {
		if (!TextUtils.isEmpty(payCallback)) {
			boolean isSuc = (event.type == 1);
			callJsCallback(payCallback, new Object[] { isSuc, event.title });
		}

		PayManager.getInstance(this).unregister();
	}

	long lastBackPressTime = 0;

	/**
	 * Settings, both clients and the bridge object are installed before loadUrl, so the first page
	 * already has window.Ouj and its loads reach MyWebViewClient.
	 */
	protected void initWebView() {
		if (toolbarContainer != null) {
			if (!showBackIcon) {
				toolbarContainer.setVisibility(View.GONE);
			} else {
				// SHOW BACK BUTTON AS CLOSE
				ImageView backView = (ImageView) toolbarContainer.findViewById(R.id.toolbar_back);
				if (backView != null) {
					backView.setImageResource(R.drawable.icon_title_close);
				}
			}
		}

		WebSettings settings = webView.getSettings();
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setJavaScriptEnabled(true);

		webView.setWebChromeClient(new MyWebChromeClient());
		webView.setWebViewClient(new MyWebViewClient());
		// Page script reaches this object as window.Ouj. The share menu's injected script relies
		// on this name.
		webView.addJavascriptInterface(new AppJavascriptInterface(), "Ouj");

		if (!hideMenuButton) {
			menuAnchorView = addMenuIcon(R.drawable.icon_menu_more, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showMenuPopup();
				}
			});
		}

		if (!TextUtils.isEmpty(url)) {
			// currentUrl is set before loading so that isOujUrl already passes for bridge calls
			// made before onPageStarted runs.
			currentUrl = url;
			webView.loadUrl(url);
		}

		// Without an explicit title, onReceivedTitle later shows the page's own title.
		if (!TextUtils.isEmpty(title)) {
			setToolbarTitle(title);
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();

		if (webView != null) {
			webView.onResume();

			if (reloadOnResume) {
				// The guard window.jQuery && makes this a no-op on pages that don't load jQuery.
				webView.loadUrl("javascript:window.jQuery && jQuery(document).trigger('onResume');");
			}
		}
		// Cleared even when webView is null, so one flag produces at most one event.
		reloadOnResume = false;
	}

	@SuppressLint("NewApi")
	@Override
	protected void onPause() {
		super.onPause();

		if (webView != null) {
			webView.onPause();
		}
	}

	final class AppJavascriptInterface {

		@JavascriptInterface
		public void jsReturn() {
			finish();
		}

		@JavascriptInterface
		public void toUri(final String uri) {
			if (isOujUrl()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						reloadOnResume = true;
						Intent intent;
						try {
							// With flags 0, parseUri accepts both intent: URIs and plain URIs. A
							// syntax error is only logged, and nothing is started.
							intent = Intent.parseUri(uri, 0);
							startActivity(intent);
						} catch (URISyntaxException e) {
							e.printStackTrace();
						}
					}
				});
			}
		}

		@JavascriptInterface
		public void openUrl(final String url, final String title, final boolean showToolbar) {
			if (isOujUrl()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						reloadOnResume = true;
						// Opens a new WebActivity, stacked on this one, with the given title and
						// toolbar flag.
						startWithTitle(WebActivity.this, url, title, showToolbar);
					}
				});
			}
		}

		@JavascriptInterface
		public void copy(final String text) {
			if (isOujUrl()) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
						clipboard.setText(text);
						DialogHelper.showToast("复制成功");
					}
				});
			}
		}

		@JavascriptInterface
		public void historyBack() {
			if (isOujUrl()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The WebView history is used up first; the activity's back handling runs
						// only when there is no page to return to.
						if (webView.canGoBack()) {
							webView.goBack();
						} else {
							onBackPressed();
						}
					}
				});
			}
		}

		@JavascriptInterface
		public void closeWebview() {
			if (isOujUrl()) {
				// RESULT_OK reaches a caller that started this screen for a result. finish runs
				// directly on the bridge thread.
				setResult(RESULT_OK);
				finish();
			}
		}

		@JavascriptInterface
		public void setTitle(final String title) {
			if (isOujUrl()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setToolbarTitle(title);
					}
				});
			}
		}

		@JavascriptInterface
		@TargetApi(17)
		public void showLoading(final String title) {
			if (isOujUrl()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}

						// isDestroyed exists only from API 17, hence the SDK_INT guard and
						// @TargetApi. Because && binds tighter than ||, this reads as finishing OR
						// (API 17+ AND destroyed).
						if (isFinishing() || Build.VERSION.SDK_INT >= 17 && isDestroyed())
							return;

						loadingDialog = new LoadingDialog(WebActivity.this, title);
						loadingDialog.show();
					}
				});
			}
		}

		@JavascriptInterface
		@TargetApi(17)
		public void showLoading(final String title, String desc, final boolean cancelable) {
			if (isOujUrl()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						// The old reference is dropped before the lifecycle check, so a finishing
						// activity keeps no dialog.
						loadingDialog = null;

						if (isFinishing() || Build.VERSION.SDK_INT >= 17 && isDestroyed())
							return;

						loadingDialog = new LoadingDialog(WebActivity.this, title);
						loadingDialog.setCancelable(cancelable);
						loadingDialog.show();
					}
				});
			}
		}

		@JavascriptInterface
		public void hideLoading() {
			if (isOujUrl()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						loadingDialog = null;
					}
				});
			}
		}

		@JavascriptInterface
		public void showTip(final String message, final String duration) {
			if (isOujUrl()) {
				if (!TextUtils.isEmpty(message)) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							int time = 0;
							try {
								// The duration string goes straight to Toast as its duration,
								// where 0 is LENGTH_SHORT and 1 is LENGTH_LONG. "1" gives a long
								// toast, and a non-numeric string falls back to 0, a short one.
								time = Integer.parseInt(duration);
							} catch (NumberFormatException e) {
								// IGNORE
							}
							Toast.makeText(getApplicationContext(), message, time).show();
						}
					});
				}
			}
		}

		@SuppressLint("NewApi")
		@JavascriptInterface
		public void showDialog(final String content) {
			if (isOujUrl()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (isFinishing() || Build.VERSION.SDK_INT >= 17 && isDestroyed())
							return;

						// A single confirm button that only dismisses; nothing is sent back to the
						// page.
						CommonDialog mDialog = new CommonDialog(WebActivity.this);
						mDialog.setMessage(content);
						mDialog.setConfirmButtonRes(R.string.dialog_btn_comfirm,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
						mDialog.show();
					}
				});
			}
		}

		@SuppressLint("NewApi")
		@JavascriptInterface
		public void confirm(final String title, final String content, final String callback,
				final String options) {
			if (isOujUrl()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (isFinishing() || Build.VERSION.SDK_INT >= 17 && isDestroyed())
							return;
						CommonAlertDialog mDialog = new CommonAlertDialog(WebActivity.this);
						mDialog.setTitle(title);
						mDialog.setMessage(content);

						String targets = "";

						if (!TextUtils.isEmpty(options)) {
							targets = options;
						}

						String[] optionArray = targets.split(",");

						if (optionArray.length > 0) {

							mDialog.setFirstButton(optionArray[0], new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// A Boolean falls to the plain toString branch of
									// callJsCallback, so this runs javascript:callback(true).
									callJsCallback(callback, true);
									dialog.dismiss();
								}
							});
						}

						if (optionArray.length == 2) {
							mDialog.setSecondButton(optionArray[1], new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									callJsCallback(callback, false);
									dialog.dismiss();
								}
							});
						}

						mDialog.show();
					}
				});
			}
		}

		@JavascriptInterface
		public void openLogin() {
			if (isOujUrl()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// reloadOnResume makes the page get an 'onResume' event when the login
						// screen returns. finishOnSucc is passed to LoginActivity_.
						reloadOnResume = true;
						Intent loginIntent = new Intent(WebActivity.this, LoginActivity_.class);
						loginIntent.putExtra("finishOnSucc", true);
						startActivity(loginIntent);
					}
				});
			}
		}

		@JavascriptInterface
		public void getDeviceInfo(final String callback) {
			if (isOujUrl()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Keys sent: os, device_token, app_version_name and app_version_code. If a
						// put throws, the partly filled object is still sent.
						JSONObject data = new JSONObject();
						try {
							data.put("os", "android");
							data.put("device_token", PushPrefs.getPushId(getApplicationContext()));
							data.put("app_version_name",
									VersionUtil.getVersionName(getApplicationContext()));
							data.put("app_version_code",
									VersionUtil.getVersionCode(getApplicationContext()));
						} catch (JSONException e) {
							e.printStackTrace();
						}

						callJsCallback(callback, data);
					}
				});
			}
		}

		@JavascriptInterface
		public void getUserInfo(final String callback) {
			if (isOujUrl()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							SharedPreferences preferences = new UserPreferences(
									getApplicationContext()).getSharedPreferences();
							// Every entry in the user preferences is copied into the JSON as is.
							// Any failure is logged, and then no callback runs.
							Map<String, ?> map = preferences.getAll();

							JSONObject userInfo = new JSONObject();
							for (Map.Entry<String, ?> entry : map.entrySet()) {
								userInfo.put(entry.getKey(), entry.getValue());
							}
							callJsCallback(callback, userInfo);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}

		@JavascriptInterface
		public void getNetworkType(final String callback) {
			if (isOujUrl()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A String result is single-quoted by callJsCallback; a null result means
						// no callback runs.
						callJsCallback(callback, NetworkUtil.getNetworkType());
					}
				});
			}

		}

		@JavascriptInterface
		public void wxPay(final String payInfo, final String callback) {
			if (isOujUrl()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							Logger.log("wx pay: " + payInfo);
							// PayManager is registered before launching so the later WalletRecord
							// result can reach onEventMainThread. payInfo is parsed with fastjson
							// into WXPlatformData. A false return from pay, or any exception,
							// posts failure code 1; aliPay uses code 2.
							PayManager.getInstance(WebActivity.this).register();

							WXNewOrderRet wxNewOrder = new WXNewOrderRet();
							wxNewOrder.platformData = com.alibaba.fastjson.JSONObject.parseObject(payInfo,
									WXPlatformData.class);
							WXPayLauncher wxPayLauncher = new WXPayLauncher();
							payCallback = callback;
							if (!wxPayLauncher.pay(WebActivity.this, wxNewOrder)) {
								PayHelper.postFailed(1);
							}

						} catch (Exception e) {
							e.printStackTrace();
							PayHelper.postFailed(1);
						}
					}
				});
			}
		}

		@JavascriptInterface
		public void aliPay(final String orderInfo, final String callback) {
			if (isOujUrl()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							Logger.log("aliPay pay: " + orderInfo);
							PayManager.getInstance(WebActivity.this).register();
							new AlipayTask(WebActivity.this).prepare(orderInfo);
							// Stored only after prepare returns, so if prepare throws, payCallback
							// keeps its previous value.
							payCallback = callback;
						} catch (Exception e) {
							e.printStackTrace();
							PayHelper.postFailed(2);
						}
					}
				});
			}
		}

		@JavascriptInterface
		public void openUserHome(final String userId) {
			if (isOujUrl()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							User user = new User();
							// userId must parse as a long; otherwise the exception is logged and
							// nothing opens.
							user.id = Long.parseLong(userId);
							UserPostActivity.startPersonal(getActivity(), null, user);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}

		@JavascriptInterface
		public void openAuthorHome(final String authorId) {
			if (isOujUrl()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							AuthorActivity.startAuthorPage(getActivity(), null, Long.parseLong(authorId),
									null);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}

		@JavascriptInterface
		public void openBarHome(final String barId) {
			if (isOujUrl()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							Intent intent = new Intent(getActivity(), BarActivity_.class);
							intent.putExtra("barId", Long.parseLong(barId));
							// NEW_TASK is added here but not by the user or author page helpers.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}

		@JavascriptInterface
		public void shareMessage(final String title, final String url, final String content,
				final String imageUrl) {
			if (isOujUrl()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showShareDialog(title, url, content, imageUrl);
					}
				});
			}
		}

		@JavascriptInterface
		public void setShareInfo(final String title, final String url, final String content,
				final String imageUrl) {
			// The fields are assigned directly on the bridge thread and read later by the menu's
			// share click.
			if (isOujUrl()) {
				WebActivity.this.shareTitle = title;
				WebActivity.this.shareUrl = url;
				WebActivity.this.shareContent = content;
				WebActivity.this.shareImageUrl = imageUrl;
			}
		}

		@JavascriptInterface
		public void getShareInfo(final String findImg, final String findDesc) {
			Logger.log("findImg: " + findImg + ", findDesc: " + findDesc);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (webView != null) {
						showShareDialog(webView.getTitle(), webView.getOriginalUrl(), findDesc,
								findImg);
					}
				}
			});
		}

		@JavascriptInterface
		public void hideMenuButton() {
			// The flag is set on the bridge thread, and the menu is cleared on the UI thread.
			hideMenuButton = true;

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					clearMenu();
				}
			});
		}

		@JavascriptInterface
		public void hideShare() {
			// Takes effect the next time showMenuPopup builds the popup.
			hideShare = true;
		}
	}

	public class MyWebChromeClient extends BaseChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The bar stays visible and tracks progress until a load reports 100.
			if (newProgress == 100) {
				progressBar.setVisibility(View.GONE);
			} else {
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			// An explicit title passed at launch wins over the title the page reports.
			if (TextUtils.isEmpty(WebActivity.this.title)) {
				setToolbarTitle(title);
			} else {
				setToolbarTitle(WebActivity.this.title);
			}
		}
	}

	public class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (!TextUtils.isEmpty(url)) {
				if (url.endsWith(".apk")) {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
					return true;
				} else if (url.startsWith("ouj://")) {
					UrlRouter.route(WebActivity.this, Uri.parse(url));
					return true;
				}
			}
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Updating at start as well as finish keeps the isOujUrl gate following navigation and
			// redirects.
			currentUrl = url;
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			currentUrl = url;
			super.onPageFinished(view, url);
			try {
				Uri uri = Uri.parse(url);
				copyrightView.setText(String.format("网页由 %s 提供", uri.getHost()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Listeners are released before super.onDestroy. The WebView is destroyed last and set to
		// null, so later runnables that check webView for null skip their work.
		PayManager.getInstance(this).unregister();
		EventBus.getDefault().unregister(this);

		super.onDestroy();

		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		loadingDialog = null;

		if (webView != null) {
			webView.destroy();
			webView = null;
		}
	}

	/**
	 * Returns false for an empty currentUrl and when parsing throws. A host passes when it equals
	 * the name exactly or ends with a dot followed by it; a host that only ends in the same
	 * letters, without the dot, fails.
	 */
	private boolean isOujUrl() {
		boolean isOuj = false;
		if (!TextUtils.isEmpty(currentUrl)) {
			try {
				Uri uri = Uri.parse(currentUrl);
				String host = uri.getHost();
				// only ouj.com and its subdomains may use the JS bridge
				if ("ouj.com".equals(host) || host.endsWith(".ouj.com"))
					isOuj = true;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return isOuj;
	}

	/* POPUP */
	private void showMenuPopup() {
		// A new popup is built on each open, so hideShare changes apply. It is 145dp wide and
		// shifted 100dp left of the anchor. Focus, outside touch and a background drawable
		// together let a tap outside dismiss it.
		View popupView = getLayoutInflater().inflate(R.layout.dialog_web_menu, null);

		popupMenu = new PopupWindow(popupView, DensityUtil.dpToPx(145), ViewGroup.LayoutParams.WRAP_CONTENT);
		popupMenu.setFocusable(true);
		popupMenu.setOutsideTouchable(true);
		popupMenu.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupMenu.showAsDropDown(menuAnchorView, -DensityUtil.dpToPx(100), 0);

		View copyView = popupView.findViewById(R.id.action_copy);
		copyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupMenu.dismiss();

				ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(webView.getOriginalUrl());
				DialogHelper.showToast("复制成功");
			}
		});

		View shareView = popupView.findViewById(R.id.action_share);
		// The share view's parent row is hidden, so the whole menu entry disappears.
		if (hideShare) {
			((View) shareView.getParent()).setVisibility(View.GONE);
		} else {
			shareView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupMenu.dismiss();
					// If explicit share info is set, it is used. Otherwise the injected script
					// calls back getShareInfo with the first image's src (or empty) and the
					// description meta content, falling back to location.href.
					if (!TextUtils.isEmpty(shareTitle) && !TextUtils.isEmpty(shareUrl)) {
						showShareDialog(shareTitle, shareUrl, shareContent, shareImageUrl);
					} else if (webView != null) {
						// 取页面第一张图片和description（没有则用当前地址）作为分享信息
						webView.loadUrl("javascript:window.Ouj.getShareInfo(''+(document.getElementsByTagName('img')[0] && document.getElementsByTagName('img')[0]['src'] || \"\"), '' + (document.getElementsByName('description')[0] && document.getElementsByName('description')[0].content || document.getElementsByName('Description')[0] && document.getElementsByName('Description')[0].content || location.href));");
					}
				}
			});
		}

		View browserView = popupView.findViewById(R.id.action_browser);
		browserView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupMenu.dismiss();
				Intent inBrowser = new Intent(Intent.ACTION_VIEW);
				inBrowser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Uses the URL the WebView first requested for this page, not currentUrl.
				inBrowser.setData(Uri.parse(webView.getOriginalUrl()));
				startActivity(inBrowser);
			}
		});

		View refreshView = popupView.findViewById(R.id.action_refresh);
		refreshView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupMenu.dismiss();
				if (webView != null) {
					webView.reload();
				}
			}
		});
	}

	/**
	 * The clicked platform view is mapped to a target id passed as the jump extra; an unrecognised
	 * view sends 0.
	 */
	private void showShareDialog(final String title, final String url, final String content,
			final String imageUrl) {
		SocialAuthManager authManager = new SocialAuthManager(getActivity());
		authManager.showShareDialog(getActivity(), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int jumpId = 0;
				switch (v.getId()) {
				case R.id.social_weibo:
					jumpId = R.id.socialize_sina;
					break;
				case R.id.social_qq:
					jumpId = R.id.socialize_qq;
					break;
				case R.id.social_weixin:
					jumpId = R.id.socialize_wechat;
					break;
				case R.id.social_weixin_circle:
					jumpId = R.id.socialize_wxcircle;
					break;
				case R.id.social_qzone:
					jumpId = R.id.socialize_qzone;
					break;
				}

				Intent socialIntent = new Intent(getActivity(), SocialActivity.class);
				socialIntent.putExtra("com.duowan.social.args.share_tile", title);
				socialIntent.putExtra("com.duowan.social.args.share_content", content);
				socialIntent.putExtra("com.duowan.social.args.share_url", url);
				socialIntent.putExtra("com.duowan.social.args.image_url", imageUrl);
				socialIntent.putExtra("com.duowan.social.args.social_toast", false);
				socialIntent.putExtra("com.duowan.social.args.jump", jumpId);
				startActivity(socialIntent);
			}
		});
	}

	/**
	 * Must run on the UI thread because it loads into webView; every caller here does. A null data
	 * value sends nothing.
	 */
	private void callJsCallback(String callbackName, Object data) {
		if (data == null) {
			return;
		}

		String params = "";
		if (data instanceof JSONObject) {
			params = ((JSONObject) data).toString();
		} else if (data instanceof Object[]) {
			Object[] objs = (Object[]) data;
			for (int i = 0; i < objs.length; i++) {
				Object obj = objs[i];

				if (i != 0) {
					params += ", ";
				}

				if (obj instanceof String) {
					params += "'" + obj.toString() + "'";
				} else {
					params += obj.toString();
				}
			}
		} else if (data instanceof String) {
			params = "'" + data.toString() + "'";
		} else {
			params = data.toString();
		}

		// A JSONObject's text is inserted as an object literal, so the callback receives an object
		// rather than a string.
		String url = String.format("javascript:%s(%s)", callbackName, params);
		Logger.log(url);
		webView.loadUrl(url);
	}
}

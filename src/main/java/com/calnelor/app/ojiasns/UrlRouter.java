package com.calnelor.app.ojiasns;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.calnelor.app.ojiasns.activity.SplashActivity;
import com.calnelor.app.ojiasns.activity.WebActivity;
import com.calnelor.app.ojiasns.bar.BarActivity;
import com.calnelor.app.ojiasns.bar.BookDetailActivity;
import com.calnelor.app.ojiasns.bar.CommentActivity;
import com.calnelor.app.ojiasns.bar.PostDetailActivity;
import com.brilavia.android.base.utils.Logger;
import com.brilavia.android.base.utils.ui.DialogHelper;

public class UrlRouter {

	private static final String[] routeHosts = { "toPostDetail", "toReplyComments", "toUri" };

	/**
	 * route url.<br/>
	 * With the query parameter oujAction=toExternalWebView the uri is opened by the system browser.<br/>
	 * Otherwise, ouj://&lt;host&gt;?&lt;params&gt; is handled by host:
	 * <ol>
	 *     <li><b>toPostDetail</b>: open topic post detail page with parameter {postId}</li>
	 *     <li><b>toReplyComments</b>: open reply comments page with parameters {postId, mainPostId}</li>
	 *     <li><b>toBarIndex</b>: open bar page with parameter {barId}</li>
	 *     <li><b>toBookInfo</b>: open book detail page with parameter {bookId}</li>
	 *     <li><b>toUri</b>: Use intent to perform uri activity with parameter {uri}</li>
	 * </ol>
	 * Unknown ouj hosts restart the splash page; other urls with a host open in the web view.
	 * @param activity
	 * 	 activity context object
	 * @param uri
	 * 	 uri to be routed
	 * @return true if route is done
	 */
	public static boolean route(Activity activity, Uri uri) {
		// A null uri is never routed.
		if (uri == null) return false;
		try {
			Logger.d("routeUrl: " + uri.toString());
			String action = uri.getQueryParameter("oujAction");
			String host = uri.getHost();

			// With oujAction present, only toExternalWebView is handled. Any other action returns
			// false.
			if (!TextUtils.isEmpty(action))
			{
				if (TextUtils.isEmpty(action)) {
					WebActivity.startWithUrl(activity, uri.toString());
					return true;
				} else if ("toExternalWebView".equals(action)) {
					// start by system browser
					Intent intent=new Intent("android.intent.action.VIEW");
					// NEW_TASK lets the browser start outside this task.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setData(uri);
					activity.startActivity(intent);
					return true;
				}
			} else {
				// Prefix test on the whole string, so any scheme starting with "ouj" matches.
				if (uri.toString().startsWith("ouj")) {
					if (host.equals("toPostDetail")) {
						// A missing or non-numeric id makes Long.valueOf throw. The catch below
						// then shows a toast and returns false.
						PostDetailActivity.start(activity, null, Long.valueOf(uri.getQueryParameter("postId")));
						return true;
					} else if (host.equals("toReplyComments")) {
						String postId = uri.getQueryParameter("postId");
						String mainPostId = uri.getQueryParameter("mainPostId");
						CommentActivity.start(activity, Long.valueOf(postId), Long.valueOf(mainPostId));
						return true;
					} else if (host.equals("toBarIndex")) {
						String barId = uri.getQueryParameter("barId");
						BarActivity.start(activity, Long.valueOf(barId), null, 0L);
						return true;
					} else if (host.equals("toBookInfo")) {
						String bookId = uri.getQueryParameter("bookId");
						BookDetailActivity.start(activity, Long.valueOf(bookId), 0L);
						return true;
					} else if (host.equals("toUri")) {
						String strUri = uri.getQueryParameter("uri");
						Intent intent = Intent.parseUri(strUri, 0);
						// The parsed intent is limited to a browsable one with no explicit
						// component or selector. Read and write URI grant flags are stripped.
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.setComponent(null);
						intent.setSelector(null);
						intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
						activity.startActivity(intent);
						return true;
					} else {
						// An unknown ouj host clears the task and restarts the splash page, yet
						// still returns false.
						Intent intent = new Intent(activity, SplashActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						activity.startActivity(intent);
						return false;
					}
				} else if (!TextUtils.isEmpty(host)) {
					WebActivity.startWithUrl(activity, uri.toString());
					return true;
				}
			}
		} catch (Throwable e) {
			// Also covers ActivityNotFoundException when no app handles the intent.
			DialogHelper.showToast("无法处理的消息类型.");
			e.printStackTrace();
		}
		return false;
	}
}

/*
 * Applies a page's config JSON to the top bar of a NormalActivity, either hiding the bar or
 * showing it with its title, back button and account button. A null config or any other activity
 * type leaves the screen unchanged.
 */
package com.brilavia.android.base.webview;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.brilavia.android.base.R;
import com.brilavia.android.base.webview.ui.NormalActivity;

import org.json.JSONObject;

public class TopBarController {

	private Activity activity;
	
	public TopBarController(Activity activity) {
		this.activity = activity;
	}
	
	public void updateTopBar(String pageName, JSONObject config) {
		if(config == null || !(activity instanceof NormalActivity)) {
			return;
		}
		NormalActivity activity = (NormalActivity) this.activity;
		boolean noTopBar = config.optBoolean("noTopBar", false);//false为默认值
		View topBar = activity.findViewById(R.id.main_top_bar);
		if(noTopBar) {
			topBar.setVisibility(View.GONE);
		}else {
			topBar.setVisibility(View.VISIBLE);
			// A missing title gives an empty string, which clears both titles.
			String titleStr = config.optString("title");
			activity.setTitle(titleStr);
			TextView textView = (TextView) activity.findViewById(R.id.title);
			if ((textView != null)) {
				textView.setText(titleStr);
			}
			updateBackButton(pageName, config);
			updateAccountButton(config);
		}
	}
	
	private void updateBackButton(String pageName, JSONObject config) {
		// Only "true" or "must" show the button, and a missing key counts as "true"; any other
		// value hides it.
		String allowBack = config.optString("allowBack", "true");
		View backBtn = activity.findViewById(R.id.backBtn);
		if(allowBack.equals("true") || allowBack.equals("must")) {
			backBtn.setVisibility(View.VISIBLE);
		}else {
			backBtn.setVisibility(View.GONE);
		}
	}
	
	private void updateAccountButton(JSONObject config) {
		// A missing nobtn reads as false, so the account button is shown.
		boolean noBtn = config.optBoolean("nobtn");
		View accBtn = activity.findViewById(R.id.accountBtn);
		if(noBtn) {
			accBtn.setVisibility(View.GONE);
		}else {
			accBtn.setVisibility(View.VISIBLE);
		}
	}
	
}

/*
 * Shows a bar's ranking in a web view. start builds the rank page address from barId and the app
 * environment and launches BarRankWebActivity_ with it. After the views are bound, showMenuPopup
 * installs a chrome client that drives the progress bar, and a tab listener that switches the web
 * view between the rank page and the level page.
 */
package com.calnelor.app.ojiasns.bar;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioGroup;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.activity.WebActivity;
import com.brilavia.android.base.AppStore;
import com.brilavia.android.base.webview.BaseChromeClient;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

public class BarRankWebActivity extends WebActivity {

    @Extra
    long barId;

    @ViewById
    RadioGroup tabGroup;


    public static void start(Activity context, long barId) {

        Intent intent = new Intent(context, BarRankWebActivity_.class);
        intent.putExtra("barId", barId);
        // Passed as the url extra, which the subclass copies into url; %d formats the long barId.
        intent.putExtra("url",
                String.format("http://m.barsite.example/act/app/rank.html?barId=%d&env=%s", barId, AppStore.getEnvironment()));
        context.startActivity(intent);
    }

    @AfterViews
    void showMenuPopup() {

        webView.setWebChromeClient(new BaseChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; any other value shows it at that value, so 40 shows it
                // 40% full. super is called after in both cases.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });


        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The rank tab reloads the rank page with the same barId and environment; any
                // other checked id loads the level page, which carries no barId.
                if (checkedId == R.id.bar_rank_radio) {
                    webView.loadUrl(String.format("http://m.barsite.example/act/app/rank.html?barId=%d&env=%s", barId, AppStore.getEnvironment()));
                } else {
                    webView.loadUrl("http://m.barsite.example/act/app/level.html");

                }
            }
        });
    }
}

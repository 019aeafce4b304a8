/*
 * Entry point that sends a link to UrlRouter for a logged-in user, or otherwise restarts at
 * SplashActivity, and then closes itself.
 */
package com.calnelor.app.ojiasns.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.calnelor.app.ojiasns.UrlRouter;
import com.calnelor.app.ojiasns.base.activity.BaseActivity;
import com.calnelor.app.ojiasns.session.UserPreferences;

public class RedirectActivity
  extends BaseActivity
{
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    if (getIntent() != null)
    {
      boolean handled = false;
      // Links are only routed when a user id above zero is stored
      if (new UserPreferences(this).id().getOr(Long.valueOf(0L)) > 0L)
      {
        String url = getIntent().getStringExtra("url");
        // A non-empty "url" extra takes priority over the intent's data URI. A route that reports
        // false still falls through to the splash screen.
        handled = !TextUtils.isEmpty(url) ? UrlRouter.route(this, Uri.parse(url))
            : UrlRouter.route(this, getIntent().getData());
      }
      if (!handled)
      {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(268468224);
        startActivity(intent);
      }
    }
    // finish() runs on every path, so this activity never stays on screen.
    finish();
  }
}

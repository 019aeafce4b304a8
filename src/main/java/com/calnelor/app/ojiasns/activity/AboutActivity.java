/*
 * Shows the app name with its version and lets the user start AppVersionHelper from the update
 * button. The fields are bound, and showVersion is called, from the subclass once the layout is
 * set.
 */
package com.calnelor.app.ojiasns.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.base.activity.BaseToolBarActivity;
import com.brilavia.android.base.modules.AppVersionHelper;
import com.brilavia.android.base.util.VersionUtil;

public class AboutActivity extends BaseToolBarActivity {

    TextView versionText;
    Button updateButton;

    private AppVersionHelper releasable;

    void showVersion() {
        // Produces text such as "Name V1.2": the app name, a space, "V" and the version name.
        versionText.setText(String.format("%s V%s", getString(R.string.app_name), VersionUtil.getVersionName(getApplicationContext())));
    }

    void onCopyrightClick(View v) {
    }

    void onUpdateClick(View v) {
        releasable = new AppVersionHelper(this, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stays null until the update button has been clicked, so release only runs if a helper
        // was created.
        if (releasable != null) {
            releasable.release();
        }
    }
}

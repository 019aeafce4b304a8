package com.brilavia.android.base;

import android.app.Application;
import android.text.TextUtils;

import com.brilavia.android.base.http.VolleyHttp;
import com.brilavia.android.base.util.ManifestUtil;
import com.brilavia.android.base.util.VersionUtil;

/**
 * Sets up the base library: AppStore's application, channel and version from the manifest, and
 * the Volley queue.
 */
public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppStore.application = this;
        AppStore.setChannel(ManifestUtil.getMetaData(this, "UMENG_CHANNEL"));
        AppStore.setAppVersion(VersionUtil.getVersionCode(this));
        VolleyHttp.init(this);
    }

    public boolean isLoggedOut() {
        return TextUtils.isEmpty(AppStore.getUid());
    }
}

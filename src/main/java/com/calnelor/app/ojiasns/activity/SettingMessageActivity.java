/*
 * Message settings screen with four toggles. The mention and receive settings are sent to the
 * server as 2 for on and 1 for off, and are stored locally once the request answers. Message
 * notification and its sound are stored locally only. The shield-list row is shown only while
 * message notification is on.
 */
package com.calnelor.app.ojiasns.activity;

import android.view.View;
import android.view.ViewGroup;

import com.calnelor.app.ojiasns.base.activity.BaseToolBarActivity;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.request.ApiRequest;
import com.calnelor.app.ojiasns.common.widget.Toggle;
import com.calnelor.app.ojiasns.fragment.ShieldListFragment_;
import com.calnelor.app.ojiasns.model2.BaseModel;
import com.calnelor.app.ojiasns.session.UserPreferences;
import com.brilavia.android.base.ApiHost;

/**
 * 消息设置
 */
public class SettingMessageActivity extends BaseToolBarActivity {

    UserPreferences userSettings;
    ViewGroup shieldWrapper;
    Toggle mentionToggle;
    Toggle reciverToggle;
    Toggle shieldToggle;
    Toggle allowToggle;

    /**
     * Sets each toggle from stored values and then attaches its listener. mentionExt and reciver
     * default to 1 (off), and both notify flags default to true. Every field is dereferenced here,
     * so all of them must be non-null.
     */
    void initToggles() {
        mentionToggle.setValue(userSettings.mentionExt().getOr(1) == 2);
        mentionToggle.setOnToggleChanged(new Toggle.ToggleListener() {
            @Override
            public void onToggleChanged(boolean value) {
                saveSetting("mentionExt", value);
            }
        });

        reciverToggle.setValue(userSettings.reciver().getOr(1) == 2);
        reciverToggle.setOnToggleChanged(new Toggle.ToggleListener() {
            @Override
            public void onToggleChanged(boolean value) {
                saveSetting("reciver", value);
            }
        });

        boolean shield = userSettings.notifyMessage().getOr(true);
        shieldWrapper.setVisibility(shield ? View.VISIBLE : View.GONE);
        shieldToggle.setValue(shield);
        shieldToggle.setOnToggleChanged(new Toggle.ToggleListener() {
            @Override
            public void onToggleChanged(boolean value) {
                // Stored locally only, with no server request.
                userSettings.notifyMessage().put(value);
                shieldWrapper.setVisibility(value ? View.VISIBLE : View.GONE);
            }
        });

        allowToggle.setValue(userSettings.notifyMessageVoice().getOr(true));
        allowToggle.setOnToggleChanged(new Toggle.ToggleListener() {
            @Override
            public void onToggleChanged(boolean value) {
                userSettings.notifyMessageVoice().put(value);
            }
        });
    }

    void shieldWrapper(View view) {
        FragmentActivity.start(getActivity(), "屏蔽用户名", ShieldListFragment_.class.getName(),
                null);
    }

    /**
     * Posts settingName and 1 or 2 to /user/setting. The callback updates the matching local value
     * whatever state comes back, unless userSettings is null by then. Names other than mentionExt
     * and reciver are sent but never stored.
     */
    private void saveSetting(final String settingName, boolean value) {
        final int settingValue = value ? 2 : 1;
        ApiRequest request = new ApiRequest(ApiHost.getBaseUrl()
                + "/user/setting");
        request.addParam("settingName", settingName);
        request.addParam("settingValue", settingValue);
        request.execute(new BaseJsonListener<BaseModel>() {
            @Override
            public void onResult(int state, BaseModel data) {
                if (userSettings == null)
                    return;
                if ("mentionExt".equals(settingName))
                    userSettings.mentionExt().put(settingValue);
                else if ("reciver".equals(settingName))
                    userSettings.reciver().put(settingValue);
            }
        });
    }
}

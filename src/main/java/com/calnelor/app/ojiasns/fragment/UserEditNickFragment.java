/*
 * Edits the user's nickname. showCurrentNick displays the cached nick. onSubmitClick checks the
 * new nick's length in GBK bytes, posts it to /user/update-nick, and on status 0 stores it in
 * userCache and finishes the activity.
 */
package com.calnelor.app.ojiasns.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.base.fragment.BaseFragment;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.request.ApiRequest;
import com.calnelor.app.ojiasns.model2.StateModel;
import com.calnelor.app.ojiasns.session.UserPreferences;
import com.brilavia.android.base.ApiHost;
import com.brilavia.android.base.utils.ui.DialogHelper;

import java.io.UnsupportedEncodingException;

public class UserEditNickFragment extends BaseFragment {
    TextView warnText;

    TextView costText;

    TextView currentNick;

    EditText nickInput;

    UserPreferences userCache;

    void showCurrentNick() {
        currentNick.setText(userCache.nick().get());
    }

    void onSubmitClick(View view) {
        final String nick = nickInput.getText().toString();
        if (TextUtils.isEmpty(nick)) {
            DialogHelper.showToast("请输入新昵称");
            return;
        }
        try {
            // Length is counted in GBK bytes, where an ASCII character is one byte and a common
            // CJK character is two. So "ab" (2 bytes) passes while "a" fails, and 7 CJK characters
            // (14 bytes) pass while 8 (16 bytes) are too long.
            if (nick.getBytes("GBK").length < 2) {
                DialogHelper.showCenterToast("昵称太短了");
                return;
            }
            if (nick.getBytes("GBK").length > 14) {
                DialogHelper.showCenterToast("昵称太长了");
                return;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String url = ApiHost.getBaseUrl() + "/user/update-nick";
        ApiRequest request = new ApiRequest(url);
        request.enableDialogWithTheme(getActivity(), R.string.update_user_wait);
        request.addParam("nickName", nick);
        request.execute(new BaseJsonListener<StateModel>() {
            @Override
            public void onResult(int statusCode, StateModel rsp) {
                // A response that arrives after the fragment is detached is dropped without
                // touching the cache.
                if (UserEditNickFragment.this.getActivity() == null) {
                    return;
                }
                // Status 0 is the only success. The cache is updated with the nick captured at
                // submit time, not with the input's current text.
                if (statusCode == 0) {
                    userCache.nick().put(nick);
                    DialogHelper.showToast("修改成功");
                    UserEditNickFragment.this.getActivity().finish();
                } else {
                    DialogHelper.showToast("修改失败");
                }
            }
        });
    }

}

/*
 * Edits the user's signature. loadSign fills the input from the PrefUtil "sign" entry, and
 * onSubmitClick rejects empty text and passes it to updateSign. updateSign posts it to
 * /user/update-sign; on success it stores the text in both UserPreferences.mySign and PrefUtil
 * "sign", then closes the activity.
 */
package com.calnelor.app.ojiasns.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.base.fragment.BaseFragment;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.request.ApiRequest;
import com.calnelor.app.ojiasns.common.util.PrefUtil;
import com.calnelor.app.ojiasns.news.bean.ProtectExist;
import com.calnelor.app.ojiasns.session.UserPreferences;
import com.brilavia.android.base.ApiHost;
import com.brilavia.android.base.utils.ui.DialogHelper;

public class UserEditDescFragment extends BaseFragment {

    EditText descInput;

    UserPreferences userCache;

    /**
     * The default is an empty string, so when no signature has been stored the input is left
     * untouched.
     */
    void loadSign() {
        String sign = (String) PrefUtil.get(
                getActivity().getApplicationContext(), "sign", "");
        if (!TextUtils.isEmpty(sign)) {
            descInput.setText(sign);
            // Puts the cursor after the last character, so the user can keep typing at the end.
            descInput.setSelection(sign.length());
        }
    }

    void onSubmitClick(View view) {
        String desc = descInput.getText().toString();
        if (TextUtils.isEmpty(desc)) {
            DialogHelper.showToast("请输入新的签名");
            return;
        }
        // "mySign" serves both as the request parameter name and as the non-empty key that allows
        // the cache write on success.
        updateSign("mySign", desc);
    }

    /**
     * key becomes the parameter name of the request. value is both sent to the server and, on
     * success, cached.
     */
    void updateSign(final String key, final String value) {
        String url = ApiHost.getBaseUrl() + "/user/update-sign";
        ApiRequest request = new ApiRequest(url);
        request.enableDialogWithTheme(getActivity(), R.string.update_user_wait);
        request.addParam(key, String.valueOf(value));
        request.execute(new BaseJsonListener<ProtectExist>() {
            @Override
            public void onResult(int statusCode, ProtectExist rsp) {
                // Returns early when getActivity() is null, since the code below calls getActivity().finish().
                if (UserEditDescFragment.this.getActivity() == null) {
                    return;
                }
                // Success is decided by rsp.result, not by statusCode.
                if (rsp.result) {
                    if (!TextUtils.isEmpty(key)) userCache.mySign().put(value);
                    // This PrefUtil entry is what loadSign reads the next time, so a successful
                    // edit is prefilled when the page is reopened.
                    PrefUtil.put(UserEditDescFragment.this.getContext(), "sign", value);
                    DialogHelper.showToast("修改成功");
                    UserEditDescFragment.this.getActivity().finish();
                } else {
                    DialogHelper.showToast("修改失败");
                }
            }
        });
    }

}

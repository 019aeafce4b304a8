/*
 * Sends the trimmed text of the feedback field, with the device parameters, to the feedback
 * endpoint under a progress dialog, and closes the screen after the reply.
 */
package com.calnelor.app.ojiasns.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.calnelor.app.ojiasns.LogEntry;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.account.AccountHelper;
import com.calnelor.app.ojiasns.base.activity.BaseToolBarActivity;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.request.ApiRequest;
import com.calnelor.app.ojiasns.model2.StateModel;
import com.brilavia.android.base.ApiHost;
import com.brilavia.android.base.utils.ui.DialogHelper;

public class FeedbackActivity extends BaseToolBarActivity {

    EditText contentEdit;

    /**
     * The log entry is recorded on every tap, even when the empty check stops the request; input
     * made only of whitespace counts as empty.
     */
    void submit(View view) {
        LogEntry.log("suggestsend");
        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            DialogHelper.showCenterToast("请输入意见内容");
        } else {
            ApiRequest request = new ApiRequest(ApiHost.getBaseUrl() + "/feedback/add");
            request.enableDialogWithTheme(this, R.string.dialog_send);
            request.addParam("content", content);
            AccountHelper.addDeviceParams(request);
            request.execute(new BaseJsonListener<StateModel>() {
                // The callback shows the success toast and finishes without reading statusCode or
                // model.
                @Override
                public void onResult(int statusCode, StateModel model) {
                    DialogHelper.showCenterToast("反馈成功");
                    finish();
                }
            });
        }
    }

}

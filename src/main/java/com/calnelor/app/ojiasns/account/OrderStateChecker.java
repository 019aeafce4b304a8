/*
 * Polls the server for an order's state in the background while a wait dialog that cannot be
 * dismissed covers the screen, then reports the outcome to the subclass. pollOrderState asks up to
 * four times, one second apart, and stops early once state 4 comes back; otherwise it returns 0.
 * onPostExecute closes the dialog and shows a notice with the order id when the state is not 4. It
 * calls onOrderConfirmed only while the activity is not finishing.
 */
package com.calnelor.app.ojiasns.account;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.calnelor.app.ojiasns.common.request.ApiRequest;
import com.calnelor.app.ojiasns.common.widget.LoadingDialog;
import com.brilavia.android.base.ApiHost;
import com.brilavia.android.base.AppStore;

import org.json.JSONObject;

/**
 * 检测订单执行状态
 */
public abstract class OrderStateChecker extends AsyncTask<Void, Void, Integer> {
    /**
     * A field, not a local, so one task instance polls at most four times in total.
     */
    private int retryCount = 0;
    private LoadingDialog progressDialog;

    protected abstract void onOrderConfirmed(Integer orderState);

    private Activity activity;
    private String orderId;

    public OrderStateChecker(Activity activity, String orderId) {
        this.activity = activity;
        this.orderId = orderId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // 显示等待确认进度框
        progressDialog = new LoadingDialog(activity, "正在等待服务器确认...");
        // The dialog cannot be cancelled by back press or by touching outside it, so the wait
        // lasts until polling ends.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    @Override
    protected Integer doInBackground(Void... params) {

        return pollOrderState(params);
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);

        // 查询结束，关闭进度框
        if (activity != null && !activity.isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
            activity = null;

            if (result.intValue() != 4) {
                Toast.makeText(AppStore.application, "服务器还没确认收款，您的订单号是" + orderId + " ，稍后发消息通知您", Toast.LENGTH_LONG).show();
            }

            // execute callback on this context
            onOrderConfirmed(result);
        }
    }

    protected Integer pollOrderState(Void... params) {
        // retryCount++ < 4 allows counts 0 to 3, so there are four requests, each followed by a
        // one-second sleep unless state 4 returns early.
        while (retryCount++ < 4) {
            ApiRequest request = new ApiRequest(1, ApiHost.getBaseUrl() + "/order/getState.do");
            request.addParam("orderId", orderId);
            try {
                String responseJson = request.executeSync();
                if (!TextUtils.isEmpty(responseJson)) {
                    JSONObject jsonObject = new JSONObject(responseJson);
                    if (jsonObject.has("data")) {
                        int code = jsonObject.getJSONObject("data").optInt("state");
                        // State 4 is the only state that ends polling early. Any other value, or a
                        // response without "data", leads to another try.
                        if (code == 4) {
                            return code;    // 已确认，结束查询流程
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }
}

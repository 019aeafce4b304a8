/*
 * Runs the Alipay SDK payment off the calling thread and turns its result into PayHelper events.
 * prepare builds a PayTask on a worker thread, then sends message 0x02 carrying the payment string
 * to the handler, which calls pay. pay starts a second worker that calls payV2 and sends the
 * result map back as SDK_PAY_FLAG. The handler, created without a Looper argument, runs on the
 * looper of the thread that constructs this object, so construction must happen on a thread that
 * has one.
 */
package com.calnelor.app.ojiasns.wallet.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.calnelor.app.ojiasns.wallet.PayHelper;

import java.lang.ref.WeakReference;
import java.util.Map;

public class AlipayTask {
    /**
     * Weak so the worker threads do not keep the activity alive; get may return null once it is
     * gone.
     */
    WeakReference<Activity> activityRef;

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    AlipayResult payResult = new AlipayResult((Map<String, String>) msg.obj);
                    payResult.getResult();

                    String resultStatus = payResult.getResultStatus();

                    // Status strings map to outcomes: "9000" success, "8000" processing with no
                    // order, "4000" failure, "6002" network error, "6001" cancelled, and anything
                    // else failure, all with method 2.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        PayHelper.postSuccess(2);
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        PayHelper.postProcessingNoOrder();
                    } else if (TextUtils.equals(resultStatus, "4000")) {
                        PayHelper.postFailed(2);
                    } else if (TextUtils.equals(resultStatus, "6002")) {
                        PayHelper.postNetworkError(2);
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        PayHelper.postCancelled(2);
                    } else {
                        PayHelper.postFailed(2);
                    }
                    break;
                }
                case 0x02: {
                    String payInfo = msg.getData().getString("payInfo");
                    pay(payInfo);
                    break;
                }
                default:
                    break;
            }
        }

    };

    public AlipayTask(Activity activity) {
        this.activityRef = new WeakReference<Activity>(activity);
    }

    private static final int SDK_PAY_FLAG = 1;

    public void pay(final String payInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                final Activity activity = activityRef.get();
                PayTask alipay = new PayTask(activity);
                // payV2 blocks until the SDK finishes, which is why it runs on its own thread; the
                // result map goes back through the handler.
                Map<String, String> result = alipay.payV2(payInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    public void prepare(final String payInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                final Activity activity = activityRef.get();
                new PayTask(activity);
                Message msg = new Message();
                msg.what = 0x02;
                // getData creates the message's Bundle if none exists, so putString can be called
                // on it directly.
                msg.getData().putString("payInfo", payInfo);
                handler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}

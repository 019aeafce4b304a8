/*
 * Parses a JSON response body and routes it by its status field. Status "0" goes to onResponse and
 * then onResult, with the data parsed into responseClass. Status "-5" posts the message as a
 * TextHolder on the default EventBus. Any other status calls onRequestError and then onFailure;
 * each of these calls the parent's onError, so one error status reaches onError twice unless a
 * subclass overrides one of them. Subclasses implement onResult(int, T), and the parent's
 * single-argument onResult funnels into it with status 0.
 */
package com.calnelor.app.ojiasns.common.callback;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.calnelor.app.ojiasns.model.TextHolder;
import com.brilavia.android.base.http.callback.JsonCallback;
import com.brilavia.android.base.utils.Logger;

import de.greenrobot.event.EventBus;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求监听类，主要处理服务器返回的状态码并分发到{@link JsonCallback}的回调方法
 * @param <T> 解析结果的类型
 */
public abstract class BaseJsonListener<T extends Serializable> extends JsonCallback<T> {

    @Override
    public void onSuccess(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        Logger.log("result", "response=" + response);
        String status = jsonObject.optString("status");
        // getString throws JSONException when msg is absent, and that exception propagates out of
        // onSuccess; optString above yields an empty string for a missing status instead.
        String msg = jsonObject.getString("msg");
        if (status.equals("0")) { /*正常*/
            if (jsonObject.has("data")) {
                String data = jsonObject.getString("data");
                // Any data containing a brace is parsed as an object of responseClass. Other data
                // is handled as plain text: for example "abc" is passed on as the raw string cast
                // to T, and an empty string yields null.
                if (data.contains("{")) { /*一般对象*/
                    T t = (T) JSON.parseObject(data, responseClass);
                    onResponse(0, msg, t);
                } else if (data.equals("")) { /*没有内容 此时返回null*/
                    onResponse(0, msg, null);
                } else { /*此时data是String类型，直接返回*/
                    onResponse(0, msg, (T) data);
                }
            } else {
                onResponse(0, msg, null);
            }
        } else if (status.equals("-5")) {
            TextHolder th = new TextHolder();
            th.text = msg;
            EventBus.getDefault().post(th);
        } else {
            onRequestError(-1, new VolleyError(msg));
            if (!TextUtils.isEmpty(msg)) {
                onFailure(-1, new VolleyError(msg));
            } else {
                onFailure(-1, new VolleyError("\u670d\u52a1\u5668\u51fa\u5c0f\u5dee\u4e86..."));
            }
        }
    }

    /**
     * 返回成功的解析结果，在继承类中实现
     * @param status 返回的status状态码
     * @param t      解析后的对象
     */
    public abstract void onResult(int status, T t);

    /**
     * 服务器返回错误状态时调用，在{@link #onRequestError(int, VolleyError)}之后
     * @param errorCode 错误码
     * @param error     错误对象
     */
    public void onFailure(int errorCode, VolleyError error) {
        super.onError(error);
    }

    /**
     * 服务器返回错误状态时调用
     * @param errorCode 错误码
     * @param error     错误对象
     */
    public void onRequestError(int errorCode, VolleyError error) {
        super.onError(error);
    }

    /**
     * 带有返回数据的状态码的回调函数
     * {@link #onSuccess(String)}中使用的回调
     * @param code 返回数据的状态码
     * @param msg  返回数据的提示信息
     * @param t    解析数据后的对象，可能为空
     */
    public void onResponse(int code, String msg, T t) {
        onResult(code, t);
    }

    @Override
    public void onResult(T t) {
        onResult(0, t);
    }

    @Override
    public void onFinish() {

    }
}

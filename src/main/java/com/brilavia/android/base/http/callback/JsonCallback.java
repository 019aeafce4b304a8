/*
 * Parses the response body with fastjson into the subclass's type argument and hands the typed
 * object to onResult.
 */
package com.brilavia.android.base.http.callback;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.json.JSONException;

public abstract class JsonCallback<T> extends ResponseCallback {

    public Class<?> responseClass;

    /**
     * Works only for a direct subclass that names a concrete type, such as new
     * JsonCallback<User>() { ... }. A raw or still-generic subclass fails one of the casts.
     */
    public JsonCallback() {
        Type superType = getClass().getGenericSuperclass();
        responseClass = (Class<?>) ((ParameterizedType) superType).getActualTypeArguments()[0];
    }

    public abstract void onResult(T result);

    @Override
    public void onSuccess(String result) throws JSONException {
        onResult((T) JSON.parseObject(result, responseClass));
    }

}

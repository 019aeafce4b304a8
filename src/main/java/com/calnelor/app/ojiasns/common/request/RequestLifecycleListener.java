package com.calnelor.app.ojiasns.common.request;

/**
 * 请求生命周期监听
 * 由CallbackRequest进行分发
 */
public interface RequestLifecycleListener {

    /**
     * 请求开始时回调
     */
    public void onRequestStart();

    /**
     * 请求结束时候回调
     */
    public void onRequestStop();

    /**
     * 在CallbackRequest构造时回调
     *
     * @param url           url
     * @param type          type
     * @param firstKeyPos   firstKeyPos
     * @param secondKeyPos  secondKeyPos
     */
    public void onPrepare(String url, int type, int firstKeyPos, int secondKeyPos);

}

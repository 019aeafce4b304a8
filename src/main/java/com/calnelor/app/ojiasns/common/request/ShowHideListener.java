package com.calnelor.app.ojiasns.common.request;

/**
 * 备用请求生命周期监听
 */
public interface ShowHideListener {

    /**
     * 请求开始时回调
     */
    public void onShow();

    /**
     * 请求结束时候回调
     */
    public void onHide();

}

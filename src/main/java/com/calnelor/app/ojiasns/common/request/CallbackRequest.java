package com.calnelor.app.ojiasns.common.request;

import com.android.volley.Request;

/**
 * 带回调更新请求类
 * 通过request的生命周期方法回调显示或隐藏界面元素
 */
public class CallbackRequest extends ApiRequest {
	/** 事件监听 */
	private RequestLifecycleListener listener;
	/** 备用事件监听 */
	private ShowHideListener altListener;
	/** 是否启用备用回调方法 */
	private boolean useAltListener;
	
	/**
	 * 构造函数
     *
     * @param l            通信回调监听
     * @param showHideL    备用显示隐藏监听
     * @param url          url
	 */
	public CallbackRequest(RequestLifecycleListener l, ShowHideListener showHideL, String url) {
		// Defaults type to Request.Method.GET.
		this(l, showHideL, Request.Method.GET, url);
	}

	public CallbackRequest(RequestLifecycleListener l, ShowHideListener showHideL, int type, String url) {
		this(l, showHideL, 17, type, url);
	}

	/**
	 * 构造函数
     *
     * @param l            通信回调监听
     * @param showHideL    备用显示隐藏监听
	 * @param firstKey     传给onPrepare的第三个参数
	 * @param type         传给onPrepare的第四个参数
	 * @param url          url
	 */
	public CallbackRequest(RequestLifecycleListener l, ShowHideListener showHideL, int firstKey, int type, String url) {
		// The request is built through ApiRequest(url), so it is GET. type only reaches onPrepare
		// as its fourth argument, with 0 as its second.
		super(url);
		listener = l;
		altListener = showHideL;
		// 构造时通知监听
		if(l != null) {
            l.onPrepare(url, 0, firstKey, type);
        }
	}

	/**
	 * 设置启用更换的加载显示或隐藏回调方法
	 *
	 * @param useAlternative true则表示使用备用方法，false则表示使用默认方法
     */
	public void setUseAltListener(boolean useAlternative) {
		useAltListener = useAlternative;
    }

	@Override
	protected void onRequestStart() {
		// Only one of the two listeners is notified. Keep useAltListener unchanged from start to
		// stop, or start and stop go to different listeners. ApiRequest shows its dialog when one
		// is enabled.
		super.onRequestStart();
		if (!useAltListener) {
			if(listener != null) {
                listener.onRequestStart();
            }
		} else if (altListener != null) {
			altListener.onShow();
		}
	}

	@Override
	protected void clearCachedResponse() {
		super.clearCachedResponse();
		if (!useAltListener) {
			if(listener != null) {
                listener.onRequestStop();
            }
		} else if (altListener != null) {
			altListener.onHide();
		}
	}
}

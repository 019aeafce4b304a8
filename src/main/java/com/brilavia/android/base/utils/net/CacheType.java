package com.brilavia.android.base.utils.net;

/**
 * 缓存策略
 */
public enum CacheType {
  /**
   * 不使用缓存
   */
  NONE,
  /**
   * 优先从缓存读取，缓存读完了从网络取最新的
   */
  CACHE_AND_REQUEST,
  /**
   * 只从缓存读，不联网
   */
  CACHE_ONLY,
	/**
	 * 优先从网络读取
	 */
	CACHE_NETWORK_FIRST
}

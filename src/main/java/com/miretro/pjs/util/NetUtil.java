package com.miretro.pjs.util;

import com.ta.util.http.AsyncHttpClient;

/**
 * 网络工具类
 */
public class NetUtil {

	/**
	 * Shared by every caller, so changes to its settings affect all requests; getNewClient returns
	 * an independent client.
	 */
	private static AsyncHttpClient asyncHttpClient = new AsyncHttpClient();// 共用的异步网络请求客户端

	private NetUtil() {
	}

	/**
	 * 获取唯一的 asyncHttpClient 对象
	 * 
	 * @return AsyncHttpClient
	 */
	public static AsyncHttpClient getStaticClient() {
		return asyncHttpClient;
	}

	/**
	 * 获取一个新的 asyncHttpClient 对象
	 * 
	 * @return AsyncHttpClient
	 */
	public static AsyncHttpClient getNewClient() {
		return new AsyncHttpClient();
	}

}

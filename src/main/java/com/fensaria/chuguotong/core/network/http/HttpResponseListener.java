package com.fensaria.chuguotong.core.network.http;

/**
 * Callbacks run on the executor thread: onStart first, then onConnectionState(false) when offline,
 * otherwise a subclass response method or onFailure.
 */
public abstract class HttpResponseListener {
	public static final int STATE_START = 1;
	public static final int STATE_ERROR = 2;
	public static final int STATE_DONE = 3;

	/**
	 * 请求开始时回调
	 * @param action 请求类型标识
	 */
	public abstract void onStart(int action, final String url);

	/**
	 * 请求
	 * @param action 请求类型标识
	 */
	public void onRequestStart(int action) {
	}

	/**
	 * 下载等耗时间请求，进度监听
	 * @param progress 进度
	 * @param max 总量
	 */
	public void onProgress(int progress, int max) {
	}

	/**
	 * 连接是否可用回调
	 * @param action
	 * @param connected
	 */
	public abstract void onConnectionState(int action, boolean connected, int statusCode);

	/**
	 * 连接失败回调
	 * @param action
	 * @param statusCode
	 * @param error
	 * @param throwable
	 */
	public abstract void onFailure(int action, int statusCode, final String error, Throwable throwable);

	/**
	 * 回调结束
	 * @param action
	 */
	public abstract void onFinish(int action);
}

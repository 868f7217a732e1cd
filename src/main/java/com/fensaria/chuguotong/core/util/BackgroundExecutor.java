/*
 * Shares one cached thread pool across the app and reports whether an active network connection
 * exists.
 */
package com.fensaria.chuguotong.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 功能描述 : 后台任务线程池与网络状态
 */
public final class BackgroundExecutor {
	/**
	 * Cached pool: threads are made on demand and reused when idle, with no upper bound on their
	 * number.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	private BackgroundExecutor() {
	}

	public static ExecutorService getExecutor() {
		return EXECUTOR;
	}

	/**
	 * Same pool as getExecutor.
	 */
	public static ExecutorService getInstance() {
		return EXECUTOR;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null ConnectivityManager or no active network both lead to false.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isNetworkConnected(Context context) {
		return isNetworkAvailable(context);
	}
}

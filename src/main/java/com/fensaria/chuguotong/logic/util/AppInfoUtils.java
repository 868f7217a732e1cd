/*
 * Reads the app's version code and name from the package manager and reports the device model and
 * a local IPv4 address. init must run before the no-argument getVersionCode, which uses the
 * context stored there.
 */
package com.fensaria.chuguotong.logic.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 功能描述 : 应用与设备信息. init 保存 Context 供无参方法使用.
 */
public final class AppInfoUtils {
	private static Context appContext;

	private AppInfoUtils() {
	}

	public static void init(Context context) {
		// Stores the application context, not the caller's, so the static field does not hold an
		// activity.
		appContext = context.getApplicationContext();
	}

	private static PackageInfo packageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// An empty PackageInfo gives versionCode 0 and a null versionName instead of throwing.
			return new PackageInfo();
		}
	}

	public static int getVersionCode() {
		return packageInfo(appContext).versionCode;
	}

	/**
	 * Same value as the no-argument form but as text, for example "12", using the given context.
	 */
	public static String getVersionCode(Context context) {
		return String.valueOf(packageInfo(context).versionCode);
	}

	public static String getVersionName(Context context) {
		return packageInfo(context).versionName;
	}

	/** 机型 */
	public static String getProduct() {
		return Build.MODEL;
	}

	/** 本机第一个非回环 IPv4 地址, 没有时为 0.0.0.0 */
	public static String getIpAddress() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					// Four address bytes mean IPv4; loopback and 16-byte IPv6 addresses are
					// skipped, and the first match in enumeration order wins.
					if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			// 无可用网络接口
		}
		// Also reached when listing the interfaces throws.
		return "0.0.0.0";
	}
}

/*
 * Replaces the process's default uncaught-exception handler so that a crash is reported and the
 * app exits after a short pause. The first getInstance call builds the singleton through the
 * context constructor, which saves the previous default handler and then installs itself; the
 * no-argument constructor installs nothing. On a crash, handleException shows a toast through the
 * main looper, records version and Build fields into deviceInfo, and logs the trace with its
 * causes; the handler then sleeps three seconds and kills the process. The saved handler is used
 * only when handleException returns false, which happens only for a null throwable.
 */
package com.fensaria.chuguotong.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.fensaria.chuguotong.core.util.Logger;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = CrashHandler.class.getSimpleName();

	// 系统默认的异常处理（默认情况下，系统会终止当前的异常程序）
	private Thread.UncaughtExceptionHandler defaultHandler;

	private Context context;

	// 用来存储设备信息
	private Map<String, String> deviceInfo = new HashMap<String, String>();

	private static CrashHandler instance;

	public CrashHandler() {
	}

	public CrashHandler(Context context) {
		this.context = context;
		init();
	}

	private void init() {
		// 获取系统默认的异常处理
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		// 将当前实例设为系统默认的异常处理
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	// 保证只有一个CrashHandler实例
	public static synchronized CrashHandler getInstance(Context context) {
		// Later calls return the first instance and ignore their context.
		if (instance == null) instance = new CrashHandler(context);
		return instance;
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		Logger.error(TAG, "uncaughtException");

		// 如果未处理异常，则交给系统默认的进行处理
		if (!handleException(e) && defaultHandler != null) {
			defaultHandler.uncaughtException(t, e);
		} else {
			// 如果自己进行异常处理，则退出并关闭应用程序
			try {
				// Gives the toast posted to the main looper time to appear before the process
				// ends.
				Thread.sleep(3000);// 等待三秒退出程序
			} catch (InterruptedException ex) {
				Logger.error(TAG, "error : " + ex);
			}
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		}
	}

	// 进行异常处理的方法
	private boolean handleException(Throwable ex) {
		Log.e(TAG, "handleException");
		// 如果该异常为空，直接返回为false，表示让系统进行异常处理
		if (ex == null) {
			return false;
		}
		// 弹出一个toast提示用户该程序出现了异常
		showErrorToast();
		// 收集设备信息
		collectDeviceInfo();
		// 在日志中输出异常的详细信息
		logStackTrace(ex);
		// Debug调试，打印到logcat中
		ex.printStackTrace();
		return true;
	}

	private void showErrorToast() {
		// 在主线程中进行toast显示
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, "系统异常！", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void logStackTrace(Throwable ex) {
		Logger.error(TAG, String.valueOf(ex));
		StackTraceElement[] stacks = ex.getStackTrace();
		if (stacks != null) {
			int length = stacks.length;
			for (int i = 0; i < length; i++) {
				StackTraceElement  stack = stacks[i];
				Logger.error(TAG, "\tat " + stack);
			}
		}

		// 打印异常的原因
		ex = ex.getCause();
		while (ex != null) {
			Logger.error(TAG, "Caused by: ");
			Logger.error(TAG, String.valueOf(ex));
			StackTraceElement[] causeStack = ex.getStackTrace();
			// 统计与上一层末尾相同的栈帧数
			int commonTrace = 0;
			int m = stacks.length;
			int n = causeStack.length;
			// Counts the frames shared at the bottom of both traces, as printStackTrace does. With
			// 10 enclosing frames and 8 cause frames whose last 5 match, commonTrace is 5, so 3
			// frames print followed by "... 5 more". The pre-decrements stop at the end of the
			// shorter trace.
			while (--n >= 0 && --m >= 0 && stacks[m].equals(causeStack[n])) {
				commonTrace ++;
			}
			for (int i = 0; i < causeStack.length - commonTrace; i++) {
				StackTraceElement  ste = causeStack[i];
				Logger.error(TAG, "\tat " + ste);
			}
			if (commonTrace > 0) {
				Logger.error(TAG, "\t... " + commonTrace + " more");
			}
			
			// Each cause is compared against the trace printed just before it, not the outermost
			// one.
			stacks = causeStack;
			ex = ex.getCause();
		}
	}

	// 收集设备信息
	private void collectDeviceInfo() {
		try {
			PackageInfo packageInfo =  context.getPackageManager() 
					.getPackageInfo(context.getPackageName(),PackageManager.GET_ACTIVITIES);
			if (packageInfo != null) {
				// A missing versionName is stored as the string "null".
				String versionName = packageInfo.versionName == null ? "null" : packageInfo.versionName;
				String versionCode = packageInfo.versionCode + "";
				
				deviceInfo.put("versionName", versionName);
				deviceInfo.put("versionCode", versionCode);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// 利用反射获取设备信息（API）
		for (Field field : Build.class.getDeclaredFields()) {
			try {
				field.setAccessible(true);
				// get(null) reads static fields; any exception for one field, including a null
				// value, is caught so the remaining fields are still collected.
				deviceInfo.put(field.getName(), field.get(null).toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}

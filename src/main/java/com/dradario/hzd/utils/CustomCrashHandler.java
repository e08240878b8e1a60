/*
 * Process-wide singleton for uncaught exceptions. setCustomCrashHanler makes it the default
 * handler and remembers the previous one. Each uncaught throwable is logged with the thread name
 * and package, then forwarded to that previous handler.
 */
package com.dradario.hzd.utils;

import android.content.Context;
import android.util.Log;

/**
 * 全局异常捕获：记录日志后交给原来的默认处理器
 */
public class CustomCrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CustomCrashHandler";
	private static CustomCrashHandler instance = new CustomCrashHandler();
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	private CustomCrashHandler() {
	}

	public static CustomCrashHandler getInstance() {
		return instance;
	}

	public void setCustomCrashHanler(Context context) {
		this.context = context;
		// Skipping when already installed keeps defaultHandler from pointing at this instance,
		// which would make uncaughtException call itself endlessly.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "应用崩溃 线程:" + thread.getName() + " 包:" + (context == null ? "" : context.getPackageName()), ex);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}

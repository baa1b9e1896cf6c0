/*
 * Wraps android.util.Log's d, i and w behind one static flag; messages sent while it is off are
 * dropped, not buffered, so turn it on before the lines you need.
 */
package com.netease.unisdk.dctool;

import android.util.Log;

/**
 * The SDK's log: writes to android.util.Log only while logging is on (ntSetLogOpen); off at start.
 */
public class LogUtils {
	private static boolean logOpen = false;

	public static void setLogOpen(boolean open) {
		logOpen = open;
	}

	public static void d(String tag, String msg) {
		if (logOpen) {
			Log.d(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (logOpen) {
			Log.i(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (logOpen) {
			Log.w(tag, msg);
		}
	}
}

package com.lorvatro.lianairiji.util.log;

import android.util.Log;

public class Logger {

	/**
	 * Each wrapper checks this flag before delegating to android.util.Log; setting it to false
	 * silences every level at once.
	 */
	private static final boolean LOG_ENABLE = true;

	/**
	 * 普通信息
	 * 
	 * @param msg
	 */
	public static void i(String tag, String msg) {
		if (LOG_ENABLE)
			Log.i(tag, msg);
	}

	/**
	 * 详细信息
	 * 
	 * @param msg
	 */
	public static void v(String tag, String msg) {
		if (LOG_ENABLE)
			Log.v(tag, msg);
	}

	/**
	 * 调试信息
	 * 
	 * @param msg
	 */
	public static void d(String tag, String msg) {
		if (LOG_ENABLE)
			Log.d(tag, msg);
	}

	/**
	 * 警告信息
	 * 
	 * @param msg
	 */
	public static void w(String tag, String msg) {
		if (LOG_ENABLE)
			Log.w(tag, msg);
	}

	/**
	 * 错误信息
	 * 
	 * @param msg
	 */
	public static void e(String tag, String msg) {
		if (LOG_ENABLE)
			Log.e(tag, msg);
	}

}

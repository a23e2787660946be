package com.rendara.proxy.utils;

import android.util.Log;

import com.rendara.proxy.constant.SmartLinkHomeConstant;

/**
 * Log front that writes only while SmartLinkHomeConstant.DEBUG is set.
 */
public class ForyouLog {

	public static void e(String tag, String msg) {
		if (SmartLinkHomeConstant.DEBUG) {
			Log.e(tag, msg);
		}
	}

	public static void logError(String tag, String msg) {
		if (SmartLinkHomeConstant.DEBUG) {
			Log.e(tag, msg);
		}
	}
}

/*
 * Starts the app's SmartService on any broadcast it receives, with an explicit intent limited to
 * this app's own package.
 */
package com.rendara.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SmartReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent smartService = new Intent("com.rendara.service.SmartService")
				.setPackage(context.getPackageName());
		context.startService(smartService);
	}
}

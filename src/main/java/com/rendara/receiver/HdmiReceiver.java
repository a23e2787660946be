/*
 * Reacts to broadcasts by updating the HDMI state of the shared SmartService singleton. An
 * HDMI_PLUGGED event with state true marks HDMI as connected, restarts the service, locks the
 * screen and starts a home app by intent action. State false returns to the mobile home, drops the
 * Bluetooth link, and queues screen unlock and orientation release on the service's handler. Any
 * other action sets the state to unknown.
 */
package com.rendara.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rendara.MACAUDIOApplication;
import com.rendara.home.MainActivity;
import com.rendara.proxy.utils.ServiceUtils;
import com.rendara.service.SmartService;

public class HdmiReceiver extends BroadcastReceiver {

	/**
	 * Captured once at construction, so if the singleton does not exist yet, this instance ignores
	 * every broadcast it gets.
	 */
	private SmartService smartService;

	public HdmiReceiver() {
		smartService = SmartService.getInstance();
	}

	@Override
	public void onReceive(final Context context, Intent intent) {
		final String action = intent.getAction();
		try {
			if (smartService == null) {
				return;
			}
			// Every action other than HDMI_PLUGGED, shutdown included, ends with HDMI state HDMI_UNKNOWN.
			if (!action.equals("android.intent.action.HDMI_PLUGGED")) {
				if (action != null
						&& action.equals("android.intent.action.ACTION_SHUTDOWN")) {
					smartService.setHDMIstate(SmartService.HDMI_UNKNOWN);
					return;
				}
				smartService.setHDMIstate(SmartService.HDMI_UNKNOWN);
				return;
			}
			// A missing extra counts as unplugged.
			boolean mHDMIPlugged = intent.getBooleanExtra("state", false);
			if (!mHDMIPlugged) {
				try {
					MACAUDIOApplication.saveLog("hdmi plug out unconnect");
					smartService.startMobileHome();
					smartService.isInHdmi = false;
					smartService.setHDMIstate(SmartService.HDMI_DISCONNECTED);
					smartService.unConnectBT(null);
					// Queued on the service's handler instead of being run here directly.
					smartService.mHandler.post(new Runnable() {
						@Override
						public void run() {
							smartService.setScreenLock(false);
							smartService.unForceLandscape();
						}
					});
					return;
				} catch (Exception unplugException) {
					unplugException.printStackTrace();
					return;
				}
			} else {
				smartService.isInHdmi = true;
				smartService.setHDMIstate(SmartService.HDMI_CONNECTED);
				smartService.isSppFailde = false;
				MACAUDIOApplication.saveLog("hdmi plug re start()");
				smartService.start();
			}
		} catch (Exception startException) {
			return;
		}
		// Reached only on the plugged-in path, because every other branch returns.
		try {
			smartService.setScreenLock(true);
			try {
				ServiceUtils.startApp(context,"com.foryou.intent.action.smartlinkhome",null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (MainActivity.mainActivity != null)
				MainActivity.mainActivity.checkState();
		} catch (Exception hdmiException) {
			try {
				hdmiException.printStackTrace();
			} catch (Exception ignored) {
			}
		}
	}
}

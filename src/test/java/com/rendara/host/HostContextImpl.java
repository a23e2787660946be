package com.rendara.host;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.util.Log;

import com.rendara.service.SmartService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import static org.robolectric.Shadows.shadowOf;

/**
 * Host part, not app code: the phone's system around ContextImpl. Service intents follow
 * Android's own rule (by action alone allowed below targetSdkVersion 21, with a warning), a start
 * creates SmartService when it is not running, and a bind is answered with SmartService.onBind for
 * that intent.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class HostContextImpl extends ShadowContextImpl {

	@Implementation
	@Override
	protected void validateServiceIntent(Intent service) {
		if (service.getComponent() == null && service.getPackage() == null) {
			if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion
					>= Build.VERSION_CODES.LOLLIPOP) {
				throw new IllegalArgumentException("Service Intent must be explicit: " + service);
			}
			Log.w("ContextImpl", "Implicit intents with startService are not safe: " + service);
		}
	}

	@Implementation
	@Override
	protected ComponentName startService(Intent service) {
		ComponentName name = super.startService(service);
		if (isSmartService(service)) {
			Phone.serviceStarted(service);
		}
		return name;
	}

	@Implementation
	@Override
	protected boolean bindService(Intent service, ServiceConnection conn, int flags) {
		SmartService running = SmartService.getInstance();
		if (running != null && isSmartService(service)) {
			shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
					service, new ComponentName(running, SmartService.class), running.onBind(service));
		}
		return super.bindService(service, conn, flags);
	}

	private static boolean isSmartService(Intent service) {
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveService(service, 0);
		return info != null && SmartService.class.getName().equals(info.serviceInfo.name);
	}
}

/*
 * Keeps one binding to the info service per listener and registers each listener through a
 * callback transport. Adding a listener starts the service, binds through a fresh context wrapper
 * and records a token. On connection the shared binder stores the service interface in a static
 * field, then the listener's own callback builds the transport, which registers itself. Removing a
 * listener unregisters its transport and unbinds. The static service reference is cleared once no
 * bindings remain.
 */
package com.rendara.proxy;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.rendara.proxy.binder.listener.InfoCallbackListener;
import com.rendara.proxy.binder.service.IInfoInterface;

import java.util.HashMap;

public final class InfoProxy {
	private final static String TAG = InfoProxy.class.getSimpleName();
	private static InfoProxy mProxy;
	private final static Intent INFO_SERVICE_ACTION = new Intent(
			"com.rendara.service.InfoService").setComponent(
			new ComponentName("com.garvarex.hdmi.mhl",
					"com.rendara.service.SmartService" ));
	private static IInfoInterface mInfoService = null;

	/**
	 * Keyed by the wrapper made in each bind call, so every successful bind has its own entry. The
	 * map's emptiness decides when the service reference is dropped.
	 */
	private static HashMap<Context, ServiceBinder> sConnectionMap = new HashMap<Context, ServiceBinder>();

	private HashMap<InfoCallbackListener, IInfoCallbackListenerTransport> mInfoListenerMap = new HashMap<InfoCallbackListener, IInfoCallbackListenerTransport>();
	private HashMap<InfoCallbackListener, ServiceToken> mInfoTokenMap = new HashMap<InfoCallbackListener, ServiceToken>();

	private InfoProxy() {
	}

	public static InfoProxy getInstance() {
		if (mProxy == null) {
			mProxy = new InfoProxy();
		}

		return mProxy;
	}

	private static ServiceToken bindToService(final Context context,
			ServiceConnection callback) {
		try {
			ContextWrapper cw = new ContextWrapper(context);
			cw.startService(new Intent( "com.rendara.service.SmartService").setPackage("com.garvarex.hdmi.mhl"));
			ServiceBinder sb = new ServiceBinder(callback);
			// A flags value of zero does not create the service, which is why it is started
			// explicitly just before binding.
			if (cw.bindService(INFO_SERVICE_ACTION, sb, 0)) {
				sConnectionMap.put(cw, sb);
				return new ServiceToken(cw);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	private static void unbindFromService(ServiceToken token) {
		if (token == null) {
			return;
		}

		ContextWrapper cw = token.mWrappedContext;
		// Removing the entry first means a token that was already unbound returns early instead of
		// unbinding twice.
		ServiceBinder sb = sConnectionMap.remove(cw);
		if (sb == null) {
			return;
		}

		cw.unbindService(sb);
		if (sConnectionMap.isEmpty()) {
			mInfoService = null;
		}
	}

	private static class ServiceToken {
		ContextWrapper mWrappedContext;

		ServiceToken(ContextWrapper context) {
			mWrappedContext = context;
		}
	}

	private static class ServiceBinder implements ServiceConnection {
		ServiceConnection mCallback;

		ServiceBinder(ServiceConnection callback) {
			mCallback = callback;
		}

		public void onServiceConnected(ComponentName className,
				android.os.IBinder service) {
			mInfoService = IInfoInterface.Stub.asInterface(service);

			if (mCallback != null) {
				mCallback.onServiceConnected(className, service);
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			if (mCallback != null) {
				mCallback.onServiceDisconnected(className);
			}
		}
	}

	public synchronized void addInfoCallbackListener(
			final InfoCallbackListener aListener, Context context) {
		// A listener that already holds a token is left alone, so repeated adds create no extra
		// binding. If binding fails, no token is stored and a later add tries again.
		if (mInfoTokenMap.containsKey(aListener)) {
			return;
		}
		ServiceConnection callback = new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName name) {

				if (mInfoService != null) {
					IInfoCallbackListenerTransport aCallback = mInfoListenerMap
							.remove(aListener);
					if (aCallback != null) {
						try {
							mInfoService.unRegisterInfoCallback(aCallback);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				}

			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// The static reference was set by the shared binder just before this callback
				// runs. The map check stops a second transport from being registered for the same
				// listener.
				if (mInfoService != null
						&& !mInfoListenerMap.containsKey(aListener)) {
					try {
						mInfoListenerMap.put(aListener,
								new IInfoCallbackListenerTransport(aListener,
										mInfoService));

					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		};
		ServiceToken token = bindToService(context, callback);
		if (token != null) {
			mInfoTokenMap.put(aListener, token);
		}

	}

	public synchronized void removeInfoCallbackListener(
			InfoCallbackListener aListener) {
		ServiceToken token = mInfoTokenMap.remove(aListener);
		if (token != null) {
			IInfoCallbackListenerTransport aCallback = mInfoListenerMap
					.remove(aListener);
			if (aCallback != null && mInfoService != null) {

				try {
					mInfoService.unRegisterInfoCallback(aCallback);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			unbindFromService(token);
		}
	}

}

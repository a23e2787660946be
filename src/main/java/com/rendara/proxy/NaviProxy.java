/*
 * Keeps one binding to the navigation service per listener and exposes pass-through GPS and TTS
 * calls on the shared connection. Adding a listener starts the service, binds through a fresh
 * context wrapper and stores a token. On connection the shared binder saves the service interface
 * statically and then the listener's callback builds a transport that registers itself. Removing a
 * listener unregisters and unbinds, and the reference is cleared when no bindings remain. The
 * pass-through methods act only while some listener's binding has delivered the service.
 */
package com.rendara.proxy;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.rendara.proxy.binder.listener.NaviCallbackListener;
import com.rendara.proxy.binder.service.INaviInterface;

import java.util.HashMap;

public final class NaviProxy {
	private final static String TAG = NaviProxy.class.getSimpleName();
	private static NaviProxy mProxy;
	private final static Intent NAVI_SERVICE_ACTION = new Intent(
			"com.rendara.service.NaviService").setComponent(
			new ComponentName("com.garvarex.hdmi.mhl",
					"com.rendara.service.SmartService" ));
	private static INaviInterface mNaviService = null;

	/**
	 * Each bind adds an entry under its own new wrapper. The map empties only when every binding
	 * is released, which is when the service reference is cleared.
	 */
	private static HashMap<Context, ServiceBinder> sConnectionMap = new HashMap<Context, ServiceBinder>();

	private HashMap<NaviCallbackListener, INaviCallbackListenerTransport> mNaviListenerMap = new HashMap<NaviCallbackListener, INaviCallbackListenerTransport>();
	private HashMap<NaviCallbackListener, ServiceToken> mNaviTokenMap = new HashMap<NaviCallbackListener, ServiceToken>();

	public final static int GPS_PRO_STANDTARD = 1;
	public final static int GPS_PRO_OTHER = 2;

	private NaviProxy() {
	}

	public static NaviProxy getInstance() {
		if (mProxy == null) {
			mProxy = new NaviProxy();
		}

		return mProxy;
	}

	private static ServiceToken bindToService(final Context context,
			ServiceConnection callback) {
		try {
			ContextWrapper cw = new ContextWrapper(context);
			cw.startService(new Intent( "com.rendara.service.SmartService").setPackage("com.garvarex.hdmi.mhl"));
			ServiceBinder sb = new ServiceBinder(callback);
			// A flags value of zero will not create the service, so it is started just before
			// binding.
			if (cw.bindService(NAVI_SERVICE_ACTION, sb, 0)) {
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
		// An unknown or already released token returns here, so unbinding twice is avoided.
		ServiceBinder sb = sConnectionMap.remove(cw);
		if (sb == null) {
			return;
		}

		cw.unbindService(sb);
		if (sConnectionMap.isEmpty()) {
			mNaviService = null;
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
			mNaviService = INaviInterface.Stub.asInterface(service);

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

	public synchronized void addNaviCallbackListener(
			final NaviCallbackListener aListener, Context context) {
		// Duplicate adds return at once. If the bind fails, no token is kept and a later add
		// retries.
		if (mNaviTokenMap.containsKey(aListener)) {
			return;
		}
		ServiceConnection callback = new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName name) {

				if (mNaviService != null) {
					INaviCallbackListenerTransport aCallback = mNaviListenerMap
							.remove(aListener);
					if (aCallback != null) {
						try {
							mNaviService.unRegisterNaviCallback(aCallback);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				}

			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// The shared binder stores the service just before forwarding here. The map check
				// prevents registering a second transport for the same listener.
				if (mNaviService != null
						&& !mNaviListenerMap.containsKey(aListener)) {
					try {
						mNaviListenerMap.put(aListener,
								new INaviCallbackListenerTransport(aListener,
										mNaviService));

					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		};
		ServiceToken token = bindToService(context, callback);
		if (token != null) {
			mNaviTokenMap.put(aListener, token);
		}

	}

	public synchronized void removeNaviCallbackListener(
			NaviCallbackListener aListener) {
		// Only a listener that holds a token is torn down. Its transport is unregistered only
		// while the service reference is still set.
		ServiceToken token = mNaviTokenMap.remove(aListener);
		if (token != null) {
			INaviCallbackListenerTransport aNavi = mNaviListenerMap
					.remove(aListener);
			if (aNavi != null && mNaviService != null) {

				try {
					mNaviService.unRegisterNaviCallback(aNavi);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			unbindFromService(token);
		}
	}

	/**
	 * Does nothing while no service is bound. A remote failure is caught and printed.
	 */
	public void notifyTTSOutPut(boolean isStart) {
		if (mNaviService != null) {
			try {
				mNaviService.notifyTTSOutPut(isStart);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns false both when no service is bound and when the remote call fails, so a false
	 * result alone does not tell the caller which case occurred.
	 */
	public boolean setGpsProtocolType(int protocolType) {
		if (mNaviService != null) {
			try {
				return mNaviService.setGpsProtocolType(protocolType);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Silently skipped when no service is bound, like the start and stop calls below.
	 */
	public void setGpsDataFrequency(int frequency) {
		if (mNaviService != null) {
			try {
				mNaviService.setGpsDataFrequency(frequency);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public void startGps() {
		if (mNaviService != null) {
			try {
				mNaviService.startGps();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public void stopGps() {
		if (mNaviService != null) {
			try {
				mNaviService.stopGps();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

}

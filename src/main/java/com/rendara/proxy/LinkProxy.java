/*
 * Keeps one binding to the link service per listener and registers each listener through a
 * callback transport. Adding a listener starts the service, binds through a new context wrapper
 * and records the returned token. When the connection comes up, the shared binder saves the
 * service interface in a static field and forwards to the listener's own callback, which creates
 * the transport that registers itself. Removing a listener unregisters and unbinds. The service
 * reference is dropped when the last binding goes.
 */
package com.rendara.proxy;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.rendara.proxy.binder.listener.LinkCallbackListener;
import com.rendara.proxy.binder.service.ILinkInterface;

import java.util.HashMap;

public final class LinkProxy {
	private final static String TAG = LinkProxy.class.getSimpleName();
	private static LinkProxy mProxy;
	private final static Intent LINK_SERVICE_ACTION = new Intent(
			"com.rendara.service.LinkService").setComponent(
			new ComponentName("com.garvarex.hdmi.mhl",
					"com.rendara.service.SmartService" ));
	private static ILinkInterface mLinkService = null;

	/**
	 * One entry per successful bind, since every bind makes its own wrapper. When it becomes empty
	 * the static service reference is cleared.
	 */
	private static HashMap<Context, ServiceBinder> sConnectionMap = new HashMap<Context, ServiceBinder>();

	private HashMap<LinkCallbackListener, ILinkCallbackListenerTransport> mLinkListenerMap = new HashMap<LinkCallbackListener, ILinkCallbackListenerTransport>();
	private HashMap<LinkCallbackListener, ServiceToken> mLinkTokenMap = new HashMap<LinkCallbackListener, ServiceToken>();

	private LinkProxy() {
	}

	public static LinkProxy getInstance() {
		if (mProxy == null) {
			mProxy = new LinkProxy();
		}

		return mProxy;
	}

	private static ServiceToken bindToService(final Context context,
			ServiceConnection callback) {
		try {
			ContextWrapper cw = new ContextWrapper(context);
			cw.startService(new Intent( "com.rendara.service.SmartService").setPackage("com.garvarex.hdmi.mhl"));
			ServiceBinder sb = new ServiceBinder(callback);
			// With flags of zero the bind does not create the service, so the preceding
			// startService call is what brings it up.
			if (cw.bindService(LINK_SERVICE_ACTION, sb, 0)) {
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
		// A missing entry means this token was never bound or is already unbound, and nothing more
		// is done.
		ServiceBinder sb = sConnectionMap.remove(cw);
		if (sb == null) {
			return;
		}

		cw.unbindService(sb);
		if (sConnectionMap.isEmpty()) {
			mLinkService = null;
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
			mLinkService = ILinkInterface.Stub.asInterface(service);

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

	public synchronized void addLinkCallbackListener(
			final LinkCallbackListener aListener, Context context) {
		// Repeat adds for the same listener are ignored. A failed bind stores no token, so the
		// listener can be added again later.
		if (mLinkTokenMap.containsKey(aListener)) {
			return;
		}
		ServiceConnection callback = new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName name) {

				// Dropping the transport from the map on disconnect lets the next connect register
				// a fresh one for this listener.
				if (mLinkService != null) {
					ILinkCallbackListenerTransport aCallback = mLinkListenerMap
							.remove(aListener);
					if (aCallback != null) {
						try {
							mLinkService.unRegisterLinkCallback(aCallback);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				}

			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				if (mLinkService != null
						&& !mLinkListenerMap.containsKey(aListener)) {
					try {
						mLinkListenerMap.put(aListener,
								new ILinkCallbackListenerTransport(aListener,
										mLinkService));

					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		};
		ServiceToken token = bindToService(context, callback);
		if (token != null) {
			mLinkTokenMap.put(aListener, token);
		}

	}

	public synchronized void removeLinkCallbackListener(
			LinkCallbackListener aListener) {
		ServiceToken token = mLinkTokenMap.remove(aListener);
		if (token != null) {
			ILinkCallbackListenerTransport aCallback = mLinkListenerMap
					.remove(aListener);
			// The unregister is skipped when the service reference is already cleared, but the
			// binding is still released below.
			if (aCallback != null && mLinkService != null) {

				try {
					mLinkService.unRegisterLinkCallback(aCallback);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			unbindFromService(token);
		}
	}

}

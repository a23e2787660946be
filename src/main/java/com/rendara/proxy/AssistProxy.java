/*
 * Keeps one shared proxy that binds callers to a remote assist service and registers their
 * listeners with it. addAssistCallbackListener starts a companion service, binds through a fresh
 * context wrapper and keeps a token for each listener. When the bind connects, ServiceBinder
 * stores the remote interface in a static field and forwards to a per-listener callback, which
 * builds a transport that registers itself. removeAssistCallbackListener unregisters that
 * transport and unbinds, and the shared interface is cleared once no binding is left.
 */
package com.rendara.proxy;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.rendara.proxy.binder.listener.AssistCallbackListener;
import com.rendara.proxy.binder.service.IAssistInterface;

import java.util.HashMap;

public final class AssistProxy {

	/**
	 * Created on the first getInstance call and then reused.
	 */
	private static AssistProxy mProxy;
	private final static String TAG = AssistProxy.class.getSimpleName();

	/**
	 * Explicit intent: the action plus a fixed package, so the bind targets one app.
	 */
	private static final Intent ASSIST_SERVICE_ACTION = new Intent(Constant.ASSIST_SERVICE_ACTION).setPackage("com.garvarex.hdmi.mhl");

	/**
	 * Remote interface shared by every binding; set in ServiceBinder.onServiceConnected and
	 * cleared when the last binding is removed.
	 */
	private static IAssistInterface mAssistService = null;

	/**
	 * Listener to its registered transport; an entry appears only after the service connects.
	 */
	private HashMap<AssistCallbackListener, IAssistCallbackListenerTransport> mAssistListenerMap;
	/**
	 * Listener to its binding token; a listener found here counts as added, so repeat adds are
	 * ignored.
	 */
	private HashMap<AssistCallbackListener, ServiceToken> mAssistTokenMap;
	/**
	 * Wrapper context to its connection, shared by all bindings; when it becomes empty,
	 * mAssistService is dropped.
	 */
	private static HashMap<Context, ServiceBinder> sConnectionMap = new HashMap<Context, ServiceBinder>();
	
	private AssistProxy() {
		mAssistListenerMap = new HashMap<AssistCallbackListener, IAssistCallbackListenerTransport>();
		mAssistTokenMap = new HashMap<AssistCallbackListener, ServiceToken>();
	}

	public static AssistProxy getInstance() {
		if (mProxy == null) {
			mProxy = new AssistProxy();
		}
		return mProxy;
	}

	/**
	 * Returns null when bindService returns false or anything throws, and the caller then stores
	 * no token. Each call makes a new ContextWrapper as the map key, so even the same context gets
	 * a separate entry.
	 */
	private static ServiceToken bindToService(Context context,
			ServiceConnection callback) {
		try {
			ContextWrapper cw = new ContextWrapper(context);
			cw.startService(new Intent(Constant.SMART_SERVICE_ACTION).setPackage("com.garvarex.hdmi.mhl"));
			ServiceBinder sb = new ServiceBinder(callback);
			// With flags 0, the bind does not create the service on its own; the startService call
			// above is made first.
			if (cw.bindService(ASSIST_SERVICE_ACTION, sb, 0)) {
				sConnectionMap.put(cw, sb);
				return new ServiceToken(cw);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The entry is removed before unbinding, so a second call with the same token returns early
	 * instead of unbinding twice.
	 */
	private static void unbindFromService(ServiceToken token) {
		if (token == null) {
			return;
		}
		ContextWrapper cw = token.mWrappedContext;
		ServiceBinder sb = sConnectionMap.remove(cw);
		if (sb == null) {
			return;
		}
		cw.unbindService(sb);
		// The shared interface is dropped only when the last binding is gone, because other
		// listeners may still use it.
		if (sConnectionMap.isEmpty()) {
			mAssistService = null;
		}
	}

	/**
	 * Handle that ties a listener to the wrapper context used as the connection map key.
	 */
	private static class ServiceToken {
		ContextWrapper mWrappedContext;

		ServiceToken(ContextWrapper context) {
			mWrappedContext = context;
		}
	}

	public synchronized void addAssistCallbackListener(
			final AssistCallbackListener aListener, Context context) {
		if (!mAssistTokenMap.containsKey(aListener)) {
			ServiceConnection callback = new ServiceConnection(){

				@Override
				public void onServiceDisconnected(ComponentName name) {
					// The transport is removed and unregistered only while mAssistService is set;
					// otherwise its map entry stays.
					if (mAssistService != null) {
						final IAssistCallbackListenerTransport aCallback = mAssistListenerMap
								.remove(aListener);
						if (aCallback != null) {
							try {
								mAssistService.unRegisterAssistCallback(aCallback);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
					}
				}

				@Override
				public void onServiceConnected(ComponentName name,
						IBinder service) {
					// ServiceBinder stores the interface before forwarding here, so this check
					// sees the new connection.
					if (mAssistService != null) {
						if (!mAssistListenerMap.containsKey(aListener)) {
							try {
								// The transport's constructor registers it with the service; if
								// that throws RemoteException, no map entry is made.
								mAssistListenerMap.put(
										aListener,
										new IAssistCallbackListenerTransport(aListener,
												mAssistService));
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
					}
				}};
			// The token is stored only after a successful bind, so after a failed bind a later add
			// for the same listener tries again.
			ServiceToken token = bindToService(context, callback);
			if (token != null)
				mAssistTokenMap.put(aListener, token);
		}
	}

	public synchronized void removeAssistCallbackListener(
			final AssistCallbackListener aListener) {
		// A listener that was never added, or was already removed, has no token, and nothing
		// happens.
		ServiceToken token = mAssistTokenMap.remove(aListener);
		if (token != null) {
			final IAssistCallbackListenerTransport aCallback = mAssistListenerMap
					.remove(aListener);
			// If the service never connected, there is no transport and only the unbind runs.
			if (aCallback != null && mAssistService != null) {
				try {
					mAssistService.unRegisterAssistCallback(aCallback);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			unbindFromService(token);
		}
	}

	/**
	 * The connection actually passed to bindService; it keeps the remote interface in the shared
	 * static field, then forwards to the per-listener callback.
	 */
	private static class ServiceBinder implements ServiceConnection {
		ServiceConnection mCallback;

		ServiceBinder(ServiceConnection callback) {
			mCallback = callback;
		}

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Set before forwarding, so the listener callback can already use mAssistService.
			mAssistService = IAssistInterface.Stub.asInterface(service);
			if (mCallback != null) {
				mCallback.onServiceConnected(className, service);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			if (mCallback != null) {
				mCallback.onServiceDisconnected(className);
			}
		}
	}

}

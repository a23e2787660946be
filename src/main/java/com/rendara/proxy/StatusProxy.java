/*
 * Manages listener bindings to a remote status service. An add binds a new connection for the
 * listener. When it connects, ServiceBinder saves the shared static IStatusInterface and hands
 * control to the listener's anonymous connection, which creates and maps an
 * IStatusCallbackListenerTransport once. Removing a listener drops its token and transport,
 * unregisters the transport, and unbinds; the interface goes back to null after the final binding
 * is released.
 */
package com.rendara.proxy;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.rendara.proxy.binder.listener.StatusCallbackListener;
import com.rendara.proxy.binder.service.IStatusInterface;

import java.util.HashMap;

public final class StatusProxy {
    private static final String TAG = StatusProxy.class.getSimpleName();

    private static final Intent STATUS_SERVICE_ACTION = new Intent("com.rendara.service.StatusService").setComponent(new ComponentName("com.garvarex.hdmi.mhl", "com.rendara.service.SmartService"));

    private static StatusProxy mProxy;

    /**
     * One stub for the whole process, replaced on every connect and cleared in unbindFromService
     * only when no binding is left.
     */
    private static IStatusInterface mSmartService = null;
    private static HashMap<Context, ServiceBinder> sConnectionMap = new HashMap<Context, ServiceBinder>();

    private HashMap<StatusCallbackListener, IStatusCallbackListenerTransport> mStatusListenerMap = new HashMap<StatusCallbackListener, IStatusCallbackListenerTransport>();
    /**
     * Holds a token from the moment binding succeeds until removal, and its presence is the only
     * test for a duplicate add.
     */
    private HashMap<StatusCallbackListener, ServiceToken> mStatusTokenMap = new HashMap<StatusCallbackListener, ServiceToken>();

    private StatusProxy() {
    }

    public static StatusProxy getInstance() {
        if (mProxy == null) {
            mProxy = new StatusProxy();
        }
        return mProxy;
    }

    private static ServiceToken bindToService(Context context, ServiceConnection callback) {
        try {
            ContextWrapper cw = new ContextWrapper(context);
            // The bind below uses flags 0, without BIND_AUTO_CREATE, so it connects only to a
            // running service; this start request is what brings the service up.
            cw.startService(new Intent("com.rendara.service.SmartService").setPackage("com.garvarex.hdmi.mhl"));
            ServiceBinder sb = new ServiceBinder(callback);
            if (cw.bindService(STATUS_SERVICE_ACTION, sb, 0)) {
                // The new wrapper is both the map key and the token's content, tying the token to
                // this exact ServiceBinder.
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
        // Removing the entry makes a repeated unbind with the same token return early instead of
        // unbinding twice.
        ServiceBinder sb = sConnectionMap.remove(cw);
        if (sb == null) {
            return;
        }
        cw.unbindService(sb);
        if (sConnectionMap.isEmpty()) {
            mSmartService = null;
        }
    }

    synchronized public void addStatusCallbackListener(final StatusCallbackListener aListener, Context context) {
        if (mStatusTokenMap.containsKey(aListener)) {
            return;
        }
        ServiceConnection callback = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {
                if (mSmartService == null) {
                    return;
                }
                // Removing the transport lets a later onServiceConnected build a fresh one if the
                // service comes back.
                IStatusCallbackListenerTransport aCallback = mStatusListenerMap.remove(aListener);
                if (aCallback == null) {
                    return;
                }
                try {
                    mSmartService.unRegisterStatusCallback(aCallback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (mSmartService == null) {
                    return;
                }
                // Stops a reconnect from replacing a transport that is still mapped for this
                // listener.
                if (mStatusListenerMap.containsKey(aListener)) {
                    return;
                }
                try {
                    mStatusListenerMap.put(aListener, new IStatusCallbackListenerTransport(aListener, mSmartService));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };

        ServiceToken token = bindToService(context, callback);
        if (token != null) {
            mStatusTokenMap.put(aListener, token);
        }
    }

    synchronized public void removeStatusCallbackListener(StatusCallbackListener aListener) {
        // A listener that was never added, whose bind failed, or that was already removed returns
        // here untouched.
        ServiceToken token = mStatusTokenMap.remove(aListener);
        if (token == null) {
            return;
        }
        IStatusCallbackListenerTransport aStatus = mStatusListenerMap.remove(aListener);
        // Unregistration comes before unbindFromService, which may set the shared stub back to
        // null.
        if (aStatus != null && mSmartService != null) {
            try {
                mSmartService.unRegisterStatusCallback(aStatus);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        unbindFromService(token);
    }

    private static class ServiceBinder implements ServiceConnection {
        ServiceConnection mCallback;

        ServiceBinder(ServiceConnection callback) {
            mCallback = callback;
        }

        public void onServiceConnected(ComponentName className, android.os.IBinder service) {
            mSmartService = IStatusInterface.Stub.asInterface(service);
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

    private static class ServiceToken {
        ContextWrapper mWrappedContext;

        ServiceToken(ContextWrapper context) {
            mWrappedContext = context;
        }
    }
}

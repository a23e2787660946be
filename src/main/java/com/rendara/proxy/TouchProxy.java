/*
 * Binds touch listeners to a remote touch service and exposes calls for showing the screen, going
 * home, reporting phone UI status and calibration. Each listener gets its own binding. When it
 * connects, ServiceBinder stores the shared static ITouchInterface, and the listener's connection
 * asks the service to show the screen, reports a status byte and maps a transport. Removal hides
 * the screen, reports another status byte and unregisters before unbinding; the public calls do
 * nothing while no stub is set.
 */
package com.rendara.proxy;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.rendara.proxy.binder.listener.TouchCallbackListener;
import com.rendara.proxy.binder.service.ITouchInterface;

import java.util.HashMap;

public final class TouchProxy {
    private static final String TAG = TouchProxy.class.getSimpleName();

    private static final Intent TOUCH_SERVICE_ACTION = new Intent("com.rendara.service.TouchService").setComponent(new ComponentName("com.garvarex.hdmi.mhl", "com.rendara.service.SmartService"));

    private static TouchProxy mProxy;

    /**
     * Shared by all bindings; set on each connect and nulled by unbindFromService after the last
     * binding is released.
     */
    private static ITouchInterface mTouchService = null;
    /**
     * Each bind adds its own ContextWrapper key, so the map size counts live bindings rather than
     * distinct contexts.
     */
    private static HashMap<Context, ServiceBinder> sConnectionMap = new HashMap<Context, ServiceBinder>();

    private HashMap<TouchCallbackListener, ITouchCallbackListenerTransport> mTouchListenerMap = new HashMap<TouchCallbackListener, ITouchCallbackListenerTransport>();
    /**
     * The key set of this map decides whether an add is a duplicate.
     */
    private HashMap<TouchCallbackListener, ServiceToken> mTouchTokenMap = new HashMap<TouchCallbackListener, ServiceToken>();

    private TouchProxy() {
    }

    public static TouchProxy getInstance() {
        if (mProxy == null) {
            mProxy = new TouchProxy();
        }
        return mProxy;
    }

    private static ServiceToken bindToService(Context context, ServiceConnection callback) {
        try {
            ContextWrapper cw = new ContextWrapper(context);
            // Started before binding because the bind flags are 0, without BIND_AUTO_CREATE, and
            // such a binding connects only to a service that is running.
            cw.startService(new Intent("com.rendara.service.SmartService").setPackage("com.garvarex.hdmi.mhl"));
            ServiceBinder sb = new ServiceBinder(callback);
            if (cw.bindService(TOUCH_SERVICE_ACTION, sb, 0)) {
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
        ServiceBinder sb = sConnectionMap.remove(cw);
        if (sb == null) {
            return;
        }
        cw.unbindService(sb);
        // With three listeners bound, removing two leaves one entry and the stub stays; removing
        // the third nulls it, and the public calls below become no-ops.
        if (sConnectionMap.isEmpty()) {
            mTouchService = null;
        }
    }

    /**
     * A failed bind stores no token, so the same listener may be added again later.
     */
    synchronized public void addTouchCallbackListener(final TouchCallbackListener aListener, Context context) {
        if (mTouchTokenMap.containsKey(aListener)) {
            return;
        }
        ServiceConnection callback = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {
                if (mTouchService == null) {
                    return;
                }
                ITouchCallbackListenerTransport aCallback = mTouchListenerMap.remove(aListener);
                if (aCallback == null) {
                    return;
                }
                try {
                    mTouchService.unRegisterTouchCallback(aCallback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (mTouchService == null) {
                    return;
                }
                // Runs on every connect, including a reconnect where the listener is already
                // mapped, before the duplicate check returns.
                showScreen(true);
                if (mTouchListenerMap.containsKey(aListener)) {
                    return;
                }
                try {
                    // The status report comes before the transport is built; if either throws, the
                    // listener stays unmapped.
                    mTouchService.reportPhoneUIStatus((byte) 0x02);
                    mTouchListenerMap.put(aListener, new ITouchCallbackListenerTransport(aListener, mTouchService));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };

        ServiceToken token = bindToService(context, callback);
        if (token != null) {
            mTouchTokenMap.put(aListener, token);
        }
    }

    synchronized public void removeTouchCallbackListener(TouchCallbackListener aListener) {
        ServiceToken token = mTouchTokenMap.remove(aListener);
        if (token == null) {
            return;
        }
        ITouchCallbackListenerTransport aCallback = mTouchListenerMap.remove(aListener);
        // The screen is hidden and status reported only when a transport exists, so a listener
        // whose service never connected skips both calls.
        if (aCallback != null && mTouchService != null) {
            showScreen(false);
            try {
                mTouchService.reportPhoneUIStatus((byte) 0x03);
                mTouchService.unRegisterTouchCallback(aCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Last, because unbinding the final binding nulls the stub used above.
        unbindFromService(token);
    }

    private void showScreen(boolean aIsShow) {
        if (mTouchService == null) {
            return;
        }
        try {
            mTouchService.showScreen(aIsShow);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void showHome() {
        if (mTouchService == null) {
            return;
        }
        try {
            mTouchService.showHome();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void reportPhoneUIStatus(byte status) {
        if (mTouchService == null) {
            return;
        }
        try {
            mTouchService.reportPhoneUIStatus(status);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes aScreenID through unchanged; the call is dropped without error while no service is
     * connected.
     */
    public void reqCalibrate(int aScreenID) {
        if (mTouchService == null) {
            return;
        }
        try {
            mTouchService.reqCalibrate(aScreenID);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    private static class ServiceBinder implements ServiceConnection {
        ServiceConnection mCallback;

        ServiceBinder(ServiceConnection callback) {
            mCallback = callback;
        }

        public void onServiceConnected(ComponentName className, android.os.IBinder service) {
            // Stored before forwarding, since the listener's connection returns early while the
            // stub is null.
            mTouchService = ITouchInterface.Stub.asInterface(service);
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

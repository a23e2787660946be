/*
 * Connects listeners to a remote playback service over Android binding and forwards video status
 * to it. Each added listener gets its own binding: bindToService starts the service, binds through
 * a ServiceBinder, and records the binding. On connect, ServiceBinder stores the shared static
 * stub and then calls the listener's connection, which maps the listener to a transport. Removal
 * unregisters the transport while the stub is still set, then unbinds; the stub is nulled only
 * once no bindings remain.
 */
package com.rendara.proxy;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.rendara.proxy.binder.listener.PlayBackCallbackListener;
import com.rendara.proxy.binder.service.IPlayBackInterface;

import java.util.HashMap;

public final class PlayBackProxy {
    private static final String TAG = PlayBackProxy.class.getSimpleName();

    private static final Intent MEDIA_SERVICE_ACTION = new Intent("com.rendara.service.MediaService").setComponent(new ComponentName("com.garvarex.hdmi.mhl", "com.rendara.service.SmartService"));

    private static PlayBackProxy mProxy;

    /**
     * Shared by every binding; written by ServiceBinder on connect and reset only by
     * unbindFromService when sConnectionMap becomes empty.
     */
    private static IPlayBackInterface mPlayBackService = null;
    /**
     * Keyed by the ContextWrapper built for each bind, so two listeners added with the same
     * Context still get separate entries and separate unbinds.
     */
    private static HashMap<Context, ServiceBinder> sConnectionMap = new HashMap<Context, ServiceBinder>();

    /**
     * Filled only once the service connects, so a listener can hold a token without a transport
     * here.
     */
    private HashMap<PlayBackCallbackListener, IPlayBackCallbackListenerTransport> mPlayBackListenerMap = new HashMap<PlayBackCallbackListener, IPlayBackCallbackListenerTransport>();
    private HashMap<PlayBackCallbackListener, ServiceToken> mPlayBackTokenMap = new HashMap<PlayBackCallbackListener, ServiceToken>();

    private PlayBackProxy() {
    }

    public static PlayBackProxy getInstance() {
        if (mProxy == null) {
            mProxy = new PlayBackProxy();
        }
        return mProxy;
    }

    private static ServiceToken bindToService(Context context, ServiceConnection callback) {
        try {
            ContextWrapper cw = new ContextWrapper(context);
            cw.startService(new Intent("com.rendara.service.SmartService").setPackage("com.garvarex.hdmi.mhl"));
            ServiceBinder sb = new ServiceBinder(callback);
            // Flags 0 leave out BIND_AUTO_CREATE, so the connection arrives only while the service
            // runs, which is why it is started first; on false or an exception, null is returned.
            if (cw.bindService(MEDIA_SERVICE_ACTION, sb, 0)) {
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
        // With listeners A and B bound, removing A leaves one entry and keeps the stub; removing B
        // empties the map, and notifyVideoStatus then does nothing.
        if (sConnectionMap.isEmpty()) {
            mPlayBackService = null;
        }
    }

    /**
     * If binding fails no token is stored, so calling again with the same listener retries instead
     * of being ignored.
     */
    synchronized public void addPlayBackCallbackListener(final PlayBackCallbackListener aListener, Context context) {
        if (mPlayBackTokenMap.containsKey(aListener)) {
            return;
        }
        ServiceConnection callback = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {
                if (mPlayBackService == null) {
                    return;
                }
                IPlayBackCallbackListenerTransport aCallback = mPlayBackListenerMap.remove(aListener);
                if (aCallback == null) {
                    return;
                }
                try {
                    mPlayBackService.unRegisterPlayBackCallback(aCallback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // ServiceBinder sets the stub before forwarding, so this returns only when
                // asInterface yielded null.
                if (mPlayBackService == null) {
                    return;
                }
                if (mPlayBackListenerMap.containsKey(aListener)) {
                    return;
                }
                try {
                    // A RemoteException leaves the listener unmapped, so the next connect builds
                    // its transport again.
                    mPlayBackListenerMap.put(aListener, new IPlayBackCallbackListenerTransport(aListener, mPlayBackService));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };

        ServiceToken token = bindToService(context, callback);
        if (token != null) {
            mPlayBackTokenMap.put(aListener, token);
        }
    }

    synchronized public void removePlayBackCallbackListener(PlayBackCallbackListener aListener) {
        ServiceToken token = mPlayBackTokenMap.remove(aListener);
        if (token == null) {
            return;
        }
        IPlayBackCallbackListenerTransport aPlayBack = mPlayBackListenerMap.remove(aListener);
        // Done before unbinding, since unbinding the last binding nulls the stub.
        if (aPlayBack != null && mPlayBackService != null) {
            try {
                mPlayBackService.unRegisterPlayBackCallback(aPlayBack);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        unbindFromService(token);
    }

    public void notifyVideoStatus(int a_Status) {
        if (mPlayBackService == null) {
            return;
        }
        try {
            mPlayBackService.notifyVideoStatus(a_Status);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private static class ServiceBinder implements ServiceConnection {
        ServiceConnection mCallback;

        ServiceBinder(ServiceConnection callback) {
            mCallback = callback;
        }

        /**
         * The stub must be stored before forwarding, because the listener connection returns early
         * without it.
         */
        public void onServiceConnected(ComponentName className, android.os.IBinder service) {
            mPlayBackService = IPlayBackInterface.Stub.asInterface(service);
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

/*
 * Stores a status listener, creates a handler on the constructing thread's looper and then
 * registers this binder with the status service. The handler's message switch takes no action for
 * any code.
 */
package com.rendara.proxy;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.rendara.proxy.binder.callback.IStatusCallback;
import com.rendara.proxy.binder.listener.StatusCallbackListener;
import com.rendara.proxy.binder.service.IStatusInterface;

final class IStatusCallbackListenerTransport extends IStatusCallback.Stub {

	private final static String TAG = IStatusCallbackListenerTransport.class
			.getName();
	private final StatusCallbackListener mListener;
	private Handler mHandler;
	private final static int REQCALIBRATECOORD = 0;

	public IStatusCallbackListenerTransport(
			StatusCallbackListener aListener, IStatusInterface aSmartService)
			throws RemoteException {
		mListener = aListener;
		mHandler = new CallbackHandler();
		// Registration comes last so the listener and handler are set before the service can call
		// back.
		aSmartService.registerStatusCallback(this);
	}

	@SuppressLint("HandlerLeak")
	private class CallbackHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case REQCALIBRATECOORD:
				break;
			default:
				break;
			}
		}
	}

}

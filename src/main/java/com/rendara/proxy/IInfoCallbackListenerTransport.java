/*
 * Binder callback object that the info service calls into, tied to one InfoCallbackListener. The
 * constructor stores the listener, creates a Handler on the current thread and only then registers
 * the object with the service. The Handler's switch has only a default branch, so messages
 * reaching it trigger nothing.
 */
package com.rendara.proxy;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.rendara.proxy.binder.callback.IInfoCallback;
import com.rendara.proxy.binder.listener.InfoCallbackListener;
import com.rendara.proxy.binder.service.IInfoInterface;

final class IInfoCallbackListenerTransport extends IInfoCallback.Stub {
	private static final String TAG = IInfoCallbackListenerTransport.class.getName();
	
	private final InfoCallbackListener mListener;
	/**
	 * 请求校准坐标
	 */
	private static final int REQCALIBRATECOORD = 0;

	private Handler mHandler;

	public IInfoCallbackListenerTransport(InfoCallbackListener aListener,
											IInfoInterface aSmartService) throws RemoteException {
		mListener = aListener;
		// The no-argument Handler constructor throws if the current thread has no Looper.
		mHandler = new CallbackHandler();
		// Registering after the fields are set means callbacks never see a null listener or
		// Handler; a RemoteException goes to the caller.
		aSmartService.registerInfoCallback(this);
	}

	

	@SuppressLint("HandlerLeak")
	private class CallbackHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				break;
			}
		}
	}
}

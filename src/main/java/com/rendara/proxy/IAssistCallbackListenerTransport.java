/*
 * Binder callback object that the assist service calls into, tied to one AssistCallbackListener.
 * The constructor sets the listener and Handler, then registers the object with the given service,
 * so each new instance is already live. The Handler's switch has only a default branch, so a
 * message reaching it triggers nothing.
 */
package com.rendara.proxy;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.rendara.proxy.binder.callback.IAssistCallback;
import com.rendara.proxy.binder.listener.AssistCallbackListener;
import com.rendara.proxy.binder.service.IAssistInterface;

final class IAssistCallbackListenerTransport extends IAssistCallback.Stub {
	private static final String TAG = IAssistCallbackListenerTransport.class.getName();
	
	private final AssistCallbackListener mListener;
	/**
	 * 请求校准坐标
	 */
	private static final int REQCALIBRATECOORD = 0;

	private Handler mHandler;

	public IAssistCallbackListenerTransport(AssistCallbackListener aListener,
											IAssistInterface aSmartService) throws RemoteException {
		mListener = aListener;
		// Handler() binds to the constructing thread's Looper, so that thread needs one;
		// AssistProxy builds this object inside onServiceConnected, which Android runs on the main
		// thread.
		mHandler = new CallbackHandler();
		// Registration comes last, after the fields are set, so an immediate callback finds them
		// ready; a RemoteException here goes to the caller.
		aSmartService.registerAssistCallback(this);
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

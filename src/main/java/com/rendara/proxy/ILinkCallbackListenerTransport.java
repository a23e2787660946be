/*
 * Binder callback object that the link service calls into, tied to one LinkCallbackListener. The
 * constructor stores the listener, creates a Handler on the current thread and then registers the
 * object with the service. The two link callbacks return without touching the listener or the
 * Handler, and the Handler's switch has only a default branch.
 */
package com.rendara.proxy;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.rendara.proxy.binder.callback.ILinkCallback;
import com.rendara.proxy.binder.listener.LinkCallbackListener;
import com.rendara.proxy.binder.service.ILinkInterface;

final class ILinkCallbackListenerTransport extends ILinkCallback.Stub {
	private static final String TAG = ILinkCallbackListenerTransport.class.getName();
	
	private final LinkCallbackListener mListener;
	/**
	 * 请求校准坐标
	 */
	private static final int REQCALIBRATECOORD = 0;

	private Handler mHandler;

	public ILinkCallbackListenerTransport(LinkCallbackListener aListener,
											ILinkInterface aSmartService) throws RemoteException {
		mListener = aListener;
		// Needs a Looper on the constructing thread, as the no-argument Handler constructor throws
		// otherwise.
		mHandler = new CallbackHandler();
		// Registration runs after the fields are assigned, so incoming calls find them set; a
		// RemoteException goes to the caller.
		aSmartService.registerLinkCallback(this);
	}

	/**
	 * These run on a binder thread and return at once without passing the width, height or auth
	 * start to mListener.
	 */
	@Override
	public void notifyHUTftSize(int aWidth, int aHeight) throws RemoteException {
		
	}

	@Override
	public void notifyAuthStart() throws RemoteException {
		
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

/*
 * Bridges play-back key callbacks from a bound service to a local listener. The constructor stores
 * the listener, creates a handler on the constructing thread's looper, and registers this binder
 * with the service, so callbacks can arrive as soon as it returns. Each incoming binder call posts
 * a message with a fixed code. The handler later calls the matching listener method on its own
 * thread.
 */
package com.rendara.proxy;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.rendara.proxy.binder.callback.IPlayBackCallback;
import com.rendara.proxy.binder.listener.PlayBackCallbackListener;
import com.rendara.proxy.binder.service.IPlayBackInterface;

final class IPlayBackCallbackListenerTransport extends IPlayBackCallback.Stub {

	private final static String TAG = IPlayBackCallbackListenerTransport.class.getName();
	private final PlayBackCallbackListener mListener;
	/**
	 * Assigned before the service registration in the constructor, because a callback arriving
	 * first would find no handler to post to.
	 */
	private Handler mHandler;

	private  final  static int NOTIFYKEYPREV= 0;
	private  final  static int NOTIFYKEYNEXT = 1;
	private  final  static int NOTIFYKEYPLAYORPUASE = 2;



	public IPlayBackCallbackListenerTransport(
			PlayBackCallbackListener aListener, IPlayBackInterface aSmartService)
			throws RemoteException {
		mListener = aListener;
		mHandler = new CallbackHandler();
		aSmartService.registerPlayBackCallback(this);
	}



	@Override
	public void notifyKeyPrev() throws RemoteException {
		Message m = mHandler.obtainMessage(NOTIFYKEYPREV);
		m.sendToTarget();
	}
	@Override
	public void notifyKeyNext() throws RemoteException {
		Message m = mHandler.obtainMessage(NOTIFYKEYNEXT);
		m.sendToTarget();
	}

	@Override
	public void notifyKeyPlayOrPuase() throws RemoteException {
		Message m = mHandler.obtainMessage(NOTIFYKEYPLAYORPUASE);
		m.sendToTarget();
	}

	@SuppressLint("HandlerLeak")
	private class CallbackHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// Unknown codes are ignored. Each listener call is wrapped so that an exception from
			// one key event only prints a stack trace and does not escape handleMessage.
			switch (msg.what) {

				case NOTIFYKEYPREV:
					try {
						mListener.notifyKeyPrev();
					}catch (Exception e){
						e.printStackTrace();
					}
					break;

				case NOTIFYKEYNEXT:
					try {
						mListener.notifyKeyNext();
					}catch (Exception e){
						e.printStackTrace();
					}
					break;
				case NOTIFYKEYPLAYORPUASE:
					try {
						mListener.notifyKeyPlayOrPuase();
					}catch (Exception e){
						e.printStackTrace();
					}
					break;
				default:
					break;
			}
		}
	}

}

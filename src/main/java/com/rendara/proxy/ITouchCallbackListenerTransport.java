/*
 * Bridges touch and key callbacks from a bound service to a local listener. The constructor stores
 * the listener, creates a handler on the constructing thread's looper, then registers this binder.
 * Motion, home and back notifications are queued as messages and delivered to the listener on the
 * handler's thread. The calibration request is answered synchronously on the calling binder
 * thread.
 */
package com.rendara.proxy;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.MotionEvent;

import com.rendara.proxy.binder.callback.ITouchCallback;
import com.rendara.proxy.binder.listener.TouchCallbackListener;
import com.rendara.proxy.binder.service.ITouchInterface;

final class ITouchCallbackListenerTransport extends ITouchCallback.Stub {

	private final static String TAG = ITouchCallbackListenerTransport.class
			.getName();
	private final TouchCallbackListener mListener;
	private Handler mHandler;
	private final static int NOTIFYEVENTMOTION = 0;
	private final static int NOTIFYHOMEKEY = 1;
	private final static int NOTIFYBACKKEY = 2;

	public ITouchCallbackListenerTransport(
			TouchCallbackListener aListener, ITouchInterface aSmartService)
			throws RemoteException {
		mListener = aListener;
		mHandler = new CallbackHandler();
		aSmartService.registerTouchCallback(this);
	}

	@Override
	public void notifyEventMotion(MotionEvent event) throws RemoteException {
		// The event travels as the message's object and is cast back to MotionEvent when the
		// handler runs.
		Message m = mHandler.obtainMessage(NOTIFYEVENTMOTION, event);
		m.sendToTarget();
	}

	@Override
	public float[] reqCalibrateCoord() throws RemoteException {
		return mListener.reqCalibrateCoord();
	}

	@Override
	public void notifyHomeKey() throws RemoteException {
		Message m = mHandler.obtainMessage(NOTIFYHOMEKEY);
		m.sendToTarget();
	}

	@Override
	public void notifyBackKey() throws RemoteException {
		Message m = mHandler.obtainMessage(NOTIFYBACKKEY);
		m.sendToTarget();
	}

	@SuppressLint("HandlerLeak")
	private class CallbackHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case NOTIFYEVENTMOTION:
				try {
					mListener.notifyEventMotion((MotionEvent) msg.obj);
				}catch (Exception e){
					e.printStackTrace();
				}
				break;

			case NOTIFYHOMEKEY:
				try {
					mListener.notifyHomeKey();
				}catch (Exception e){
					e.printStackTrace();
				}
				break;

			case NOTIFYBACKKEY:
				try {
					mListener.notifyBackKey();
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

/*
 * Receives navigation callbacks on binder threads and moves them onto the Handler's thread before
 * calling the NaviCallbackListener. Each callback posts a Message whose what selects the case and
 * whose obj carries the argument, and CallbackHandler unpacks it and calls the matching listener
 * method. The Handler is a field initializer, so the constructing thread needs a Looper, and
 * registration with the service comes last.
 */
package com.rendara.proxy;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.rendara.proxy.binder.callback.INaviCallback;
import com.rendara.proxy.binder.listener.NaviCallbackListener;
import com.rendara.proxy.binder.service.INaviInterface;

final class INaviCallbackListenerTransport extends INaviCallback.Stub {
	private static final String TAG = INaviCallbackListenerTransport.class.getName();
	
	private final NaviCallbackListener mListener;
	/**
	 * 请求校准坐标
	 */
	private static final int REQCALIBRATECOORD = 0;

	/**
	 * Message codes that must stay unique within this Handler; 0 is already used by
	 * REQCALIBRATECOORD.
	 */
	private static final int REQTTSDELAY = 1;
	
	private static final int ONGPSDATA = 2;
	
	private static final int ONCONNECTED = 3;
	
	private static final int ONDISCONNECTED = 4;

	/**
	 * The field initializer runs before the constructor body, so the Handler exists before
	 * registerNaviCallback exposes this object.
	 */
	private Handler mHandler = new CallbackHandler();

	public INaviCallbackListenerTransport(NaviCallbackListener aListener,
			INaviInterface aSmartService) throws RemoteException {
		mListener = aListener;
		aSmartService.registerNaviCallback(this);
	}

	@Override
	public void reqTTSDelay(int aTTS) throws RemoteException {
		// The int is autoboxed into msg.obj, and handleMessage unboxes it with an Integer cast.
		mHandler.obtainMessage(REQTTSDELAY, aTTS).sendToTarget();
	}

	@Override
	public void onGpsData(byte[] aGpsBuffer) throws RemoteException {
		// The array reference is posted as is, so the listener gets the same array this call
		// received.
		mHandler.obtainMessage(ONGPSDATA, aGpsBuffer).sendToTarget();
	}
	
	@Override
	public void onConnected() throws RemoteException {
		// These carry no argument, so only what is set.
		mHandler.obtainMessage(ONCONNECTED).sendToTarget();
	}
	
	@Override
	public void onDisconnected() throws RemoteException {
		mHandler.obtainMessage(ONDISCONNECTED).sendToTarget();
	}
	

	@SuppressLint("HandlerLeak")
	private class CallbackHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REQTTSDELAY:
				int aTTSDelay = (Integer)msg.obj;
				mListener.reqTTSDelay(aTTSDelay);
				break;
			case ONGPSDATA:
				byte[] gpsData = (byte[])msg.obj;
				mListener.onGpsData(gpsData);
				break;
			case ONCONNECTED:
				mListener.onConnected();
				break;
			case ONDISCONNECTED:
				mListener.onDisconnected();
			default:
				break;
			}
		}
	}
}

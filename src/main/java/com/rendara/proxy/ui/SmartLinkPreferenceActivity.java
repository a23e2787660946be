/*
 * Keeps this preference screen in landscape and replays input forwarded by TouchProxy while the
 * activity is resumed. Motion events and back-key requests are posted to a background
 * HandlerThread that starts on first use, where an Instrumentation injects them. Home requests go
 * straight back to TouchProxy.showHome(). The thread is kept in mHandlerThread so onDestroy can
 * quit it.
 */
package com.rendara.proxy.ui;

import android.app.Instrumentation;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.rendara.proxy.TouchProxy;
import com.rendara.proxy.binder.listener.TouchCallbackListener;

public class SmartLinkPreferenceActivity extends PreferenceActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The landscape request is only made when a different orientation is currently requested.
		if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// This is paired with the removal in onPause, so callbacks arrive only while the activity
		// is resumed.
		TouchProxy.getInstance().addTouchCallbackListener(mChangeListener,getApplicationContext());
	}

	@Override
	protected void onPause() {
		super.onPause();
		TouchProxy.getInstance().removeTouchCallbackListener(mChangeListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The replay thread is quit with the activity, so none is left per instance.
		if (mHandlerThread != null)
			mHandlerThread.quit();
	}

	private HandlerThread mHandlerThread;

	private TouchCallbackListener mChangeListener = new TouchCallbackListener() {
		private Instrumentation mInstrumentation;
		// Creates the thread and its Handler once. Every later post goes to the same looper, so
		// injected events keep their arrival order.
		private Handler getHandler() {
			if (mHandler == null) {
				mHandlerThread = new HandlerThread("mHandlerThread");
				mHandlerThread.start();
				mHandler = new Handler(mHandlerThread.getLooper());
			}
			return mHandler;
		}

		private Handler mHandler;

		@Override
		public void notifyEventMotion(final MotionEvent event) {
			getHandler().post(new Runnable(){
				public void run() {
					if (mInstrumentation == null) {
						mInstrumentation = new Instrumentation();
					}

					try {
						// Instrumentation's sync injection blocks and throws when run on the main
						// thread, which is why it runs on the handler thread. An exception here is
						// caught and ignored.
						mInstrumentation.sendPointerSync(event);
					} catch (Exception e) {
					}

				}

			});

		}

		@Override
		public void notifyHomeKey() {
			TouchProxy.getInstance().showHome();
		}

		@Override
		public void notifyBackKey() {
			getHandler().post(new Runnable(){

				@Override
				public void run() {
					if (mInstrumentation == null) {
						mInstrumentation = new Instrumentation();
					}

					try {
						mInstrumentation.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
					} catch (Exception e) {
					}
				}

			});

		}

		// No calibration coordinates are supplied; the caller gets null.
		public float[] reqCalibrateCoord() {
			return null;
		}
	
	};

	/**
	 * This affects only this window. WindowManager.LayoutParams takes 0 to 1, and a negative value
	 * falls back to the system brightness.
	 */
	private void setBrightness(float brightness) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = brightness;
		getWindow().setAttributes(lp);
	}

}

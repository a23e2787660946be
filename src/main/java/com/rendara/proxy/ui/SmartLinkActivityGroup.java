/*
 * Extends ActivityGroup with landscape locking and remote input replay. While resumed, it
 * registers a TouchProxy listener whose motion and back-key callbacks are posted to a lazily
 * started worker thread and injected with Instrumentation. Home requests go straight to
 * TouchProxy.showHome(). Pairing addTouchCallbackListener in onResume with removal in onPause
 * feeds only the foreground instance, and onDestroy quits the worker if one was started.
 */
package com.rendara.proxy.ui;

import android.app.ActivityGroup;
import android.app.Instrumentation;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.rendara.proxy.TouchProxy;
import com.rendara.proxy.binder.listener.TouchCallbackListener;

public class SmartLinkActivityGroup extends ActivityGroup {

	/**
	 * Assigned inside the listener's getHandler and stays null until a forwarded event arrives,
	 * which is why onDestroy checks it.
	 */
	private HandlerThread mHandlerThread;

	private TouchCallbackListener mChangeListener = new TouchCallbackListener() {
		private Instrumentation mInstrumentation;
		private Handler mHandler;

		// Creates the thread only once; every later event reuses the same handler and queue.
		private Handler getHandler() {
			if (mHandler == null) {
				mHandlerThread = new HandlerThread(
						"mHandlerThread");
				mHandlerThread.start();
				mHandler = new Handler(mHandlerThread.getLooper());
			}
			return mHandler;
		}

		@Override
		public void notifyEventMotion(MotionEvent event) {
			// Instrumentation's sync senders refuse the main thread and wait for delivery, so
			// injection runs on the worker.
			getHandler().post(new Runnable() {
				@Override
				public void run() {
					if (mInstrumentation == null)
						mInstrumentation = new Instrumentation();
					try {
						// The event is injected exactly as received, and any exception is dropped
						// so the worker keeps running.
						mInstrumentation.sendPointerSync(event);
					} catch (Exception e) {
					}
				}
			});
		}

		@Override
		public float[] reqCalibrateCoord() {
			return null;
		}

		@Override
		public void notifyHomeKey() {
			// Runs on the calling thread, unlike the posted injections.
			TouchProxy.getInstance().showHome();
		}

		@Override
		public void notifyBackKey() {
			getHandler().post(new Runnable() {
				@Override
				public void run() {
					if (mInstrumentation == null)
						mInstrumentation = new Instrumentation();
					try {
						mInstrumentation.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
					} catch (Exception e) {
					}
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requests landscape only when another orientation is currently requested.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		TouchProxy.getInstance().addTouchCallbackListener(mChangeListener,
				getApplicationContext());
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

	private void setBrightness(float brightness) {
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.screenBrightness = brightness;
		getWindow().setAttributes(attrs);
	}
}

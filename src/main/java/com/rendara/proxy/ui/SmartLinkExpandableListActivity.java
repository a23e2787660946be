/*
 * Gives ExpandableListActivity a landscape lock and a TouchProxy listener that is active between
 * onResume and onPause. Forwarded touches and back presses are injected with Instrumentation from
 * one background thread started on the first callback, so they replay in arrival order. The home
 * callback instead calls TouchProxy.showHome() on the caller's thread. onDestroy quits the
 * background thread when one was created.
 */
package com.rendara.proxy.ui;

import android.app.ExpandableListActivity;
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

public class SmartLinkExpandableListActivity extends ExpandableListActivity {
	
	/**
	 * Filled in lazily by the listener; null means no input was ever forwarded.
	 */
	private HandlerThread mHandlerThread;

	private TouchCallbackListener mChangeListener = new TouchCallbackListener() {
		private Instrumentation mInstrumentation;
		private Handler mHandler;

		// Single shared handler: the first call creates and starts the thread, and later calls
		// return it.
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
			// Instrumentation's sync methods throw if called from the main thread, and they wait
			// for the event to be consumed, hence the worker.
			getHandler().post(new Runnable() {
				@Override
				public void run() {
					if (mInstrumentation == null)
						mInstrumentation = new Instrumentation();
					try {
						// The captured event is replayed unchanged, and errors are dropped to keep
						// the queue alive.
						mInstrumentation.sendPointerSync(event);
					} catch (Exception e) {
					}
				}
			});
		}

		@Override
		public float[] reqCalibrateCoord() {
			// Always returns null, supplying no calibration array.
			return null;
		}

		@Override
		public void notifyHomeKey() {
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
						// Injects both the key down and the key up for back.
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

	/**
	 * Registration happens after super.onResume, so the activity is already resumed when events
	 * begin.
	 */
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

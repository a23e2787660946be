/*
 * Makes ListActivity landscape-only and lets it replay input forwarded by TouchProxy. Between
 * onResume and onPause, a listener is registered whose touch and back-key callbacks are queued on
 * a background thread, created when the first one arrives, and injected with Instrumentation in
 * order. The home callback calls TouchProxy.showHome() directly. The background thread is quit in
 * onDestroy if it was started.
 */
package com.rendara.proxy.ui;

import android.app.Instrumentation;
import android.app.ListActivity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.rendara.proxy.TouchProxy;
import com.rendara.proxy.binder.listener.TouchCallbackListener;

public class SmartLinkListActivity extends ListActivity {
	
	/**
	 * Stays null until the listener first builds its handler.
	 */
	private HandlerThread mHandlerThread;

	private TouchCallbackListener mChangeListener = new TouchCallbackListener() {
		private Instrumentation mInstrumentation;
		private Handler mHandler;

		// Starts the thread at most once per listener, and every event then shares its queue.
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
			// The post is needed because Instrumentation's synchronous injection throws on the
			// main thread and blocks while waiting.
			getHandler().post(new Runnable() {
				@Override
				public void run() {
					if (mInstrumentation == null)
						mInstrumentation = new Instrumentation();
					try {
						// The event is sent unchanged, and exceptions are ignored so the worker
						// keeps running.
						mInstrumentation.sendPointerSync(event);
					} catch (Exception e) {
					}
				}
			});
		}

		@Override
		public float[] reqCalibrateCoord() {
			// Always returns null, so no calibration coordinates come from this activity.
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
						// Delivers a full back press as a key down plus a key up.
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
		// The application context is handed to TouchProxy, not this activity.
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

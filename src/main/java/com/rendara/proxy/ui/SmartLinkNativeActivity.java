/*
 * Wraps NativeActivity with a landscape lock and remote input replay. A TouchProxy listener,
 * registered on resume and removed on pause, posts forwarded motion events and back presses to a
 * background thread created on first use. That thread injects them through Instrumentation. Home
 * requests go to TouchProxy.showHome() directly, and onDestroy quits the background thread if it
 * exists.
 */
package com.rendara.proxy.ui;

import android.app.Instrumentation;
import android.app.NativeActivity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.rendara.proxy.TouchProxy;
import com.rendara.proxy.binder.listener.TouchCallbackListener;

public class SmartLinkNativeActivity extends NativeActivity {
	
	/**
	 * Set lazily by the listener; remains null if nothing was forwarded.
	 */
	private HandlerThread mHandlerThread;

	private TouchCallbackListener mChangeListener = new TouchCallbackListener() {
		private Instrumentation mInstrumentation;
		private Handler mHandler;

		// One thread per listener, started at the first event and reused afterwards so that
		// ordering is preserved.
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
			// Instrumentation's sync senders throw on the main thread and wait for handling, hence
			// the post.
			getHandler().post(new Runnable() {
				@Override
				public void run() {
					if (mInstrumentation == null)
						mInstrumentation = new Instrumentation();
					try {
						// The event is replayed as received; a failure is dropped so later events
						// still run.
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
						// Sends a key down then a key up, a complete back press.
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
		// Landscape is set only when it is not already the requested orientation.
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
		// Stops callbacks to this instance as soon as it leaves the foreground.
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

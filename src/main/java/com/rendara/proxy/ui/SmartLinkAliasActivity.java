/*
 * Adds to AliasActivity a fixed landscape orientation and the replay of input forwarded by
 * TouchProxy. The listener is registered in onResume and removed in onPause, so it is fed only
 * while this screen is in front. Motion events and back presses are queued on a worker thread
 * created on first use and injected through Instrumentation. Home requests call
 * TouchProxy.showHome() directly, and onDestroy stops the worker.
 */
package com.rendara.proxy.ui;

import android.app.AliasActivity;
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

public class SmartLinkAliasActivity extends AliasActivity {
	
	/**
	 * Null until getHandler runs; onDestroy quits it only if it exists.
	 */
	private HandlerThread mHandlerThread;

	private TouchCallbackListener mChangeListener = new TouchCallbackListener() {
		private Instrumentation mInstrumentation;
		private Handler mHandler;

		// A lazy start means no thread exists for an instance that never receives input.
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
			// Posted because Instrumentation's synchronous injection is not allowed on the main
			// thread and blocks until handled.
			getHandler().post(new Runnable() {
				@Override
				public void run() {
					if (mInstrumentation == null)
						mInstrumentation = new Instrumentation();
					try {
						// An exception here is ignored, so one failed injection does not stop
						// later ones.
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
						// Produces a full down-and-up back press and waits for it.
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
		// Registration goes through the application context, not the activity itself.
		TouchProxy.getInstance().addTouchCallbackListener(mChangeListener,
				getApplicationContext());
	}

	@Override
	protected void onPause() {
		super.onPause();
		// After this point, no callbacks reach the paused screen.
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

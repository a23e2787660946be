/*
 * Robolectric shadow of injectInputEvent that posts each event to the main looper. It then hands
 * the event to the topmost application-type window, as a touch for a MotionEvent and as a key
 * event otherwise.
 */
package com.rendara.host;

import android.os.Handler;
import android.os.Looper;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputManagerGlobal;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * Host part, not app code: the phone's input system delivers an event that the app injects (as
 * Instrumentation.sendPointerSync does) to the activity window in front, on the main thread.
 */
@Implements(className = "android.hardware.input.InputManagerGlobal", isInAndroidSdk = false)
public class HostInputManagerGlobal extends ShadowInputManagerGlobal {

	@Implementation
	protected boolean injectInputEvent(final InputEvent event, int mode, int targetUid) {
		// Dispatch is deferred until the main looper runs, so the event arrives only when the test
		// idles the looper.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
				// The list is walked from its end, so the most recently added application window
				// wins, and overlay windows of higher types are skipped.
				for (int i = windows.size() - 1; i >= 0; i--) {
					View window = windows.get(i);
					if (((WindowManager.LayoutParams) window.getLayoutParams()).type
							<= WindowManager.LayoutParams.LAST_APPLICATION_WINDOW) {
						if (event instanceof MotionEvent) {
							window.dispatchTouchEvent((MotionEvent) event);
						} else {
							// Any event that is not a MotionEvent is cast to KeyEvent.
							window.dispatchKeyEvent((KeyEvent) event);
						}
						return;
					}
				}
			}
		});
		// Returns true at once, before dispatch, and even when no application window exists.
		return true;
	}
}

/*
 * Callbacks for motion events and the home and back keys, plus a request that returns calibration
 * coordinates as floats.
 */
package com.rendara.proxy.binder.listener;

import android.view.MotionEvent;

public interface TouchCallbackListener {
	void notifyEventMotion(MotionEvent event);

	float[] reqCalibrateCoord();

	void notifyHomeKey();

	void notifyBackKey();
}

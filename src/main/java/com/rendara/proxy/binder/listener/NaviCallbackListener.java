/*
 * Callbacks for a TTS delay request, raw GPS bytes, and link connect and disconnect.
 */
package com.rendara.proxy.binder.listener;

public interface NaviCallbackListener {
	void reqTTSDelay(int aTTSDelay);

	void onGpsData(byte[] data);

	void onConnected();

	void onDisconnected();
}

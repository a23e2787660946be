/*
 * Each callback appends a short text entry to calls, so a test can compare the whole sequence with
 * a list of strings. reqCalibrateCoord instead returns the coordinates given to the constructor.
 */
package com.rendara.host;

import android.view.MotionEvent;

import com.rendara.proxy.binder.listener.NaviCallbackListener;
import com.rendara.proxy.binder.listener.PlayBackCallbackListener;
import com.rendara.proxy.binder.listener.TouchCallbackListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A calling app's listener for touch, navigation and playback that notes every call it gets. */
public class Listeners implements TouchCallbackListener, NaviCallbackListener,
		PlayBackCallbackListener {

	/**
	 * CopyOnWriteArrayList lets a test iterate while callbacks on other threads append, without
	 * ConcurrentModificationException.
	 */
	public final List<String> calls = new CopyOnWriteArrayList<String>();
	private final float[] coords;

	/**
	 * The varargs array is kept as passed, and a call with no arguments makes reqCalibrateCoord
	 * return an empty array.
	 */
	public Listeners(float... coords) {
		this.coords = coords;
	}

	public void notifyEventMotion(MotionEvent e) {
		// The action code is logged raw and the coordinates are cut to int, so ACTION_DOWN at
		// (12.7, 34.2) logs as "motion 0 12 34".
		calls.add("motion " + e.getAction() + " " + (int) e.getX() + " " + (int) e.getY());
	}

	public float[] reqCalibrateCoord() {
		return coords;
	}

	public void notifyHomeKey() {
		calls.add("home");
	}

	public void notifyBackKey() {
		calls.add("back");
	}

	public void reqTTSDelay(int delay) {
		calls.add("tts " + delay);
	}

	public void onGpsData(byte[] data) {
		// The bytes are turned into text with the platform default charset.
		calls.add("gps " + new String(data));
	}

	public void onConnected() {
		calls.add("connected");
	}

	public void onDisconnected() {
		calls.add("disconnected");
	}

	public void notifyKeyPrev() {
		calls.add("prev");
	}

	public void notifyKeyNext() {
		calls.add("next");
	}

	public void notifyKeyPlayOrPuase() {
		calls.add("play/pause");
	}
}

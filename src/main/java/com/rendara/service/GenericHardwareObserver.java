/*
 * Tracks a kernel switch named at construction. It reads the switch's name and state from sysfs
 * once, then receives uevents for that device path and notifies registered handlers only when the
 * state string changes. Handlers are kept in a copy-on-write list, so adding or removing one while
 * a notification loop runs does not disturb that loop. Events arrive only between start and stop.
 */
package com.rendara.service;

import android.os.UEventObserver;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GenericHardwareObserver extends UEventObserver {

	private List<UEventStateChangeHandler> mChangeHandlers;
	/**
	 * These defaults point at the h2w switch, and the constructor replaces all three.
	 */
	protected String mHardwareNamePath = "/sys/class/switch/h2w/name";
	protected String mHardwareStatePath = "/sys/class/switch/h2w/state";
	private String mHardwareName;
	private String mHardwareState;
	protected String mHardwareUEvent = "DEVPATH=/devices/virtual/switch/h2w";
	private boolean isRunning = false;
	private String mHardwareSwitch;

	public GenericHardwareObserver(String switchName) {
		mHardwareSwitch = switchName;
		mHardwareNamePath = "/sys/class/switch/" + switchName + "/name";
		mHardwareStatePath = "/sys/class/switch/" + switchName + "/state";
		mHardwareUEvent = "DEVPATH=/devices/virtual/switch/" + switchName;
		mChangeHandlers = new CopyOnWriteArrayList<UEventStateChangeHandler>();

		init();
	}

	/**
	 * Failures are swallowed, leaving name or state null. An empty file makes read return -1,
	 * which throws in the String constructor and is swallowed as well.
	 */
	private void init() {
		int length = 0;
		char[] buffer = new char[1024];
		FileReader file = null;
		try {
			file = new FileReader(mHardwareStatePath);
			length = file.read(buffer, 0, 1024);
			file.close();

			mHardwareState = new String(buffer, 0, length).trim();

			file = new FileReader(mHardwareNamePath);
			length = file.read(buffer, 0, 1024);
			mHardwareName = new String(buffer, 0, length).trim();
			file.close();
		} catch (FileNotFoundException e1) {
		} catch (Exception e2) {
		} finally {
			try {
				if (file != null)
					file.close();
			} catch (Exception e3) {
			}
		}
	}

	public void removeOnUEventChangeHandler(UEventStateChangeHandler handler) {
		if (null != handler && mChangeHandlers.contains(handler))
			mChangeHandlers.remove(handler);
	}

	public void setOnUEventChangeHandler(UEventStateChangeHandler handler) {
		if (null != handler && !mChangeHandlers.contains(handler)) {
			// After adding, the loop below reports the cached name and state to every registered
			// handler, not only the new one.
			mChangeHandlers.add(handler);

			/*
			 * we will call back immediately to tell current state to the
			 * handler.
			 */
			for (UEventStateChangeHandler eventHandler : mChangeHandlers) {
				eventHandler.OnUEventStateChange(mHardwareName, mHardwareState);
			}
		}
	}

	/**
	 * observing State change
	 */
	public void start() {
		startObserving(mHardwareUEvent);
		isRunning = true;
	}

	/*
	 * stops observing the hardware state.
	 */
	public void stop() {
		stopObserving();
		isRunning = false;
	}

	/**
	 * notifies the handlers when the switch state changes
	 */
	@Override
	public void onUEvent(UEvent event) {
		try {
			String _state = event.get("SWITCH_STATE").trim();
			String _name = event.get("SWITCH_NAME").trim();
			// Repeated states are dropped, so a state of 1 arriving twice notifies handlers once.
			// The name is neither compared nor stored.
			if (_state.equals(mHardwareState)) {
				return;
			}
			mHardwareState = _state;

			for (UEventStateChangeHandler eventHandler : mChangeHandlers) {
				eventHandler.OnUEventStateChange(_name, _state);
			}

		} catch (NumberFormatException e) {
		}
	}
}

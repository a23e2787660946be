/*
 * Feeds raw HDMI switch uevents to a GenericHardwareObserver and records what its handler hears.
 */
package com.rendara.service;

import android.os.UEventObserver;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class GenericHardwareObserverTest {

	@Test
	public void handlersHearTheStateOnRegistrationAndOnEachChange() {
		final List<String> heard = new ArrayList<String>();
		GenericHardwareObserver hdmi = new GenericHardwareObserver("hdmi");
		hdmi.setOnUEventChangeHandler(new UEventStateChangeHandler() {
			// Each callback is recorded as name=state.
			@Override
			public void OnUEventStateChange(String name, String state) {
				heard.add(name + "=" + state);
			}
		});
		// Each message is a list of KEY=VALUE pairs ended by NUL characters.
		hdmi.onUEvent(new UEventObserver.UEvent("SWITCH_NAME=hdmi\0SWITCH_STATE=1\0"));
		hdmi.onUEvent(new UEventObserver.UEvent("SWITCH_NAME=hdmi\0SWITCH_STATE=1\0"));
		hdmi.onUEvent(new UEventObserver.UEvent("SWITCH_NAME=hdmi\0SWITCH_STATE=0\0"));
		// Setting the handler calls it once right away with the still unknown name and state,
		// giving "null=null". The repeated state 1 adds nothing, so only changes are passed on.
		assertEquals(Arrays.asList("null=null", "hdmi=1", "hdmi=0"), heard);
	}
}

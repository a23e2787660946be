/*
 * Robolectric tests of Settings after a boot broadcast. The force-landscape switch at once updates
 * SmartService and the portrait and landscape ticks, and it stays on in a new Settings instance.
 * Calibration starts only once a car is linked, while the guide opens at any time.
 */
package com.rendara.home;

import android.content.Intent;
import android.widget.CheckBox;

import com.garvarex.hdmi.mhl.R;
import com.rendara.activity.CalibrationLandscape;
import com.rendara.host.Phone;
import com.rendara.service.SmartService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Rule
	public final Phone phone = new Phone();

	/**
	 * Tick state of the select box inside a row such as R.id.portrait.
	 */
	private static boolean selected(Settings s, int group) {
		return ((CheckBox) s.findViewById(group).findViewById(R.id.select)).isChecked();
	}

	@Test
	public void forceLandscapeIsSavedAndMirrored() {
		// The boot broadcast comes first, because getForceLandscape below is read from the running
		// SmartService instance.
		Phone.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ActivityController<Settings> c = Phone.open(new Intent(Phone.app(), Settings.class));
		// One click turns the switch on: the service reports force landscape, and landscape is
		// ticked in place of portrait.
		c.get().findViewById(R.id.switchWidget).performClick();
		assertTrue(SmartService.getInstance().getForceLandscape());
		assertTrue(selected(c.get(), R.id.landscape));
		assertFalse(selected(c.get(), R.id.portrait));
		// The setting outlives the screen, since a new instance shows the switch and the landscape
		// tick still on.
		c.pause().stop().destroy();

		Settings again = Phone.<Settings> open(new Intent(Phone.app(), Settings.class)).get();
		assertTrue(((CheckBox) again.findViewById(R.id.switchWidget)).isChecked());
		assertTrue(selected(again, R.id.landscape));
	}

	@Test
	public void calibrationOpensOnlyWhileLinkedOnHdmiAndGuideOpens() throws Exception {
		Phone.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Settings s = Phone.<Settings> open(new Intent(Phone.app(), Settings.class)).get();
		// With no car linked, doCalibration starts no activity.
		s.doCalibration(null);
		assertNull(shadowOf(Phone.app()).getNextStartedActivity());
		s.doEntryGuidance(null);
		assertEquals(GuideActivity.class.getName(),
				shadowOf(Phone.app()).getNextStartedActivity().getComponent().getClassName());

		// linkCar clears queued starts, so the next started activity comes from this call.
		Phone.linkCar();
		s.doCalibration(null);
		assertEquals(CalibrationLandscape.class.getName(),
				shadowOf(Phone.app()).getNextStartedActivity().getComponent().getClassName());
	}
}

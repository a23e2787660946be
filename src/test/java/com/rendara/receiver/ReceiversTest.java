/*
 * Sends system broadcasts to the app and checks the effect on SmartService: its instance, its HDMI
 * state fields, the wake lock and the activities it starts. HDMI plug-in and plug-out also drive
 * the link with a car headset connected beforehand.
 */
package com.rendara.receiver;

import android.content.Intent;
import android.os.PowerManager;

import com.rendara.headunit.HeadUnit;
import com.rendara.host.Phone;
import com.rendara.service.SmartService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
	@Rule
	public final Phone phone = new Phone();

	@Test
	public void bootStartsTheService() {
		Phone.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Only a boot broadcast is sent, so the service instance must come from the receiver.
		assertNotNull(SmartService.getInstance());
	}

	@Test
	public void hdmiPlugInLinksAndPlugOutDrops() throws Exception {
		HeadUnit car = Phone.car();
		Phone.connectHeadset(car.device);
		Phone.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		SmartService service = SmartService.getInstance();
		Phone.plugHdmi(true);
		// Plugging HDMI in sets the service's flag and state, takes a wake lock and starts the
		// smartlink home activity, all before the car connects.
		assertTrue(service.isInHdmi);
		assertEquals(SmartService.HDMI_CONNECTED, service.getHDMIState());
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		assertEquals("com.foryou.intent.action.smartlinkhome", Phone.nextStarted().getAction());
		car.connect();
		Phone.until(() -> SmartService.isConnectBT);

		// Plugging HDMI out sends the phone to the home screen, clears both flags and marks the
		// state disconnected.
		Phone.plugHdmi(false);
		assertTrue(Phone.nextStarted().hasCategory(Intent.CATEGORY_HOME));
		assertFalse(service.isInHdmi);
		assertFalse(SmartService.isConnectBT);
		assertEquals(SmartService.HDMI_DISCONNECTED, service.getHDMIState());
		// The lock is polled rather than checked at once, because its release may come after the
		// broadcast returns.
		Phone.until(() -> !lock.isHeld());
	}

	@Test
	public void shutdownLeavesTheHdmiStateUnknown() {
		Phone.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Phone.plugHdmi(true);
		// A shutdown after plug-in must replace HDMI_CONNECTED with HDMI_UNKNOWN.
		Phone.broadcast(new Intent("android.intent.action.ACTION_SHUTDOWN"));
		assertEquals(SmartService.HDMI_UNKNOWN, SmartService.getInstance().getHDMIState());
	}
}

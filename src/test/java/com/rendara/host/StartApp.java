package com.rendara.host;

import com.rendara.headunit.HeadUnit;
import com.rendara.home.MainActivity;
import com.rendara.service.SmartService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.PrintStream;

/**
 * README's start command (not a test of the suite): opens the home screen from its launcher entry,
 * plays the system's part, connects the car's headset, plugs HDMI, lets the head unit stand-in
 * link, and prints the overlay and every frame both ways, then ends.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Rule
	public final Phone phone = new Phone();

	@Test
	public void start() throws Exception {
		PrintStream out = System.out;
		out.println("== home screen opened from the launcher");
		Phone.open(Phone.launcher(MainActivity.class));
		out.println("overlay: " + shown());
		HeadUnit car = Phone.car(out);
		out.println("== car headset " + car.device.getAddress() + " connected, HDMI plugged in");
		Phone.connectHeadset(car.device);
		Phone.plugHdmi(true);
		out.println("overlay: " + shown());
		out.println("== head unit links");
		car.connect();
		Phone.until(() -> SmartService.isConnectBT && car.count(2, 22) > 0 && car.count(114, 4) > 0);
		Phone.pass(500);
		out.println("== linked; overlay: " + shown());
	}

	private static String shown() {
		return Phone.overlay() == null ? "none" : Phone.overlay();
	}
}

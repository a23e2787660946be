/*
 * Tests that reports sent by a simulated head unit reach the listeners registered with the touch,
 * navigation and playback proxy singletons, and open the expected screens. Each test links a
 * HeadUnit, registers listeners and has the car send a report. It then polls with Phone.until for
 * the phone's acknowledgement frame or for the listener's recorded calls. That acknowledgement has
 * a class one above the report's and the same command.
 */
package com.rendara.service;

import android.content.Intent;
import android.view.MotionEvent;

import com.rendara.activity.CalibrationLandscape;
import com.rendara.headunit.HeadUnit;
import com.rendara.host.Listeners;
import com.rendara.host.Phone;
import com.rendara.proxy.NaviProxy;
import com.rendara.proxy.PlayBackProxy;
import com.rendara.proxy.TouchProxy;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** Reports from the head unit reach the app's screens and the calling apps' listeners. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
	@Rule
	public final Phone phone = new Phone();

	private final Listeners app = new Listeners(300.7f, 70000f);
	private final Listeners other = new Listeners(12f, 34f);

	/**
	 * The proxies are singletons shared across tests, so listeners added here are removed to keep
	 * them from receiving the next test's reports.
	 */
	@After
	public void removeListeners() {
		TouchProxy.getInstance().removeTouchCallbackListener(app);
		TouchProxy.getInstance().removeTouchCallbackListener(other);
		NaviProxy.getInstance().removeNaviCallbackListener(app);
		NaviProxy.getInstance().removeNaviCallbackListener(other);
		PlayBackProxy.getInstance().removePlayBackCallbackListener(app);
	}

	private static Intent started() throws Exception {
		return Phone.nextStarted();
	}

	@Test
	public void touchAndKeys() throws Exception {
		HeadUnit car = Phone.linkCar();
		TouchProxy.getInstance().addTouchCallbackListener(app, Phone.app());
		Phone.pass(100);
		car.touch(MotionEvent.ACTION_DOWN, 320, 470);
		Phone.until(() -> app.calls.contains("motion 0 320 470"));

		car.key(1);
		// Key reports go out as class 113 command 5, and each is acknowledged as 114/5, so the
		// count rises by one per key before the started intent is checked.
		Phone.until(() -> car.count(114, 5) == 1);
		assertEquals("com.foryou.intent.action.smartlinkhome", started().getAction());
		car.key(3);
		Phone.until(() -> car.count(114, 5) == 2);
		assertEquals(Intent.CATEGORY_HOME, started().getCategories().iterator().next());
		car.key(2);
		Phone.until(() -> app.calls.contains("back") && car.count(114, 5) == 3);
		assertEquals(Arrays.asList("motion 0 320 470", "back"), app.calls);
	}

	@Test
	public void mediaControlReachesPlayback() throws Exception {
		HeadUnit car = Phone.linkCar();
		PlayBackProxy.getInstance().addPlayBackCallbackListener(app, Phone.app());
		Phone.pass(100);
		car.mediaControl(0);
		car.mediaControl(3);
		car.mediaControl(4);
		car.mediaControl(7);
		// Four codes are sent and acknowledged as 34/2, but only three calls are expected, so code
		// 7 must give none; the pause below lets any late call show before the check.
		Phone.until(() -> car.count(34, 2) == 4 && app.calls.size() == 3);
		Phone.pass(100);
		assertEquals(Arrays.asList("play/pause", "next", "prev"), app.calls);
	}

	@Test
	public void ttsDelayAndGpsReachNavigation() throws Exception {
		HeadUnit car = Phone.linkCar();
		NaviProxy.getInstance().addNaviCallbackListener(app, Phone.app());
		Phone.until(() -> app.calls.contains("connected"));
		car.ttsDelay(300);
		Phone.until(() -> app.calls.contains("tts 300"));
		// This listener is added after the delay was reported and still expects tts 300, so the
		// last delay must be replayed to a new listener.
		NaviProxy.getInstance().addNaviCallbackListener(other, Phone.app());
		Phone.until(() -> other.calls.contains("tts 300"));

		// The 26-byte sentence goes out as fragments of 9, 9 and 8 bytes, yet one gps call is
		// expected, after connected and tts 300.
		car.gpsText("$GPRMC,123519,A,4807.038,N", 3);
		Phone.until(() -> app.calls.size() == 3);
		assertEquals("gps $GPRMC,123519,A,4807.038,N", app.calls.get(2));
	}

	@Test
	public void startHomeAndStartCalibrationOpenScreens() throws Exception {
		HeadUnit car = Phone.linkCar();
		car.startHome();
		Phone.until(() -> car.count(2, 19) == 1);
		assertEquals("com.foryou.intent.action.smartlinkhome", started().getAction());
		car.startCalibration();
		Phone.until(() -> car.count(114, 10) == 1);
		assertEquals(CalibrationLandscape.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void calibrationCoordinatesAreAnsweredPerTouchListener() throws Exception {
		HeadUnit car = Phone.linkCar();
		TouchProxy.getInstance().addTouchCallbackListener(app, Phone.app());
		TouchProxy.getInstance().addTouchCallbackListener(other, Phone.app());
		Phone.pass(100);
		car.reqCalibrateCoord();
		Phone.until(() -> car.count(50, 9) == 2);
		// 01 2C and 11 70 are 300 and 4464: 300.7 without its fraction, and 70000 less 65536, its
		// low 16 bits.
		assertArrayEquals(new byte[] { 0x01, 0x2C, 0x11, 0x70 },
				HeadUnit.params(car.find(50, 9, 1)));
		assertArrayEquals(new byte[] { 0, 12, 0, 34 }, HeadUnit.params(car.find(50, 9, 2)));
	}
}

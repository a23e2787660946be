/*
 * Runs the phone-to-car link end to end against a HeadUnit that records frames, and asserts frames
 * by class, command and occurrence. The tests cover the handshake contents and resending when the
 * car is silent, and relinking after a hang-up. They also cover orientation reports, GPS protocol
 * answers, frame parsing from a noisy byte stream, Bluetooth on and off, HDMI state surviving the
 * service, and the service overlays. Many steps poll with Phone.until and then use Phone.pass to
 * prove nothing more arrives.
 */
package com.rendara.service;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Button;

import com.garvarex.hdmi.mhl.R;
import com.rendara.headunit.HeadUnit;
import com.rendara.host.Phone;
import com.rendara.host.Listeners;
import com.rendara.proxy.NaviProxy;
import com.rendara.proxy.PlayBackProxy;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LinkTest {
	@Rule
	public final Phone phone = new Phone();

	@Test
	public void handshakeSendsThePhonesValues() throws Exception {
		HeadUnit car = Phone.linkCar();
		// Handshake frames carry fixed values, here 3 for the first 114/4 frame, 1,1 for 2/8 and 3
		// for 34/5. The 2/20 frame carries the IMEI as text.
		assertArrayEquals(new byte[] { 3 }, HeadUnit.params(car.find(114, 4, 1)));
		assertArrayEquals(new byte[] { 1, 1 }, HeadUnit.params(car.find(2, 8, 1)));
		assertArrayEquals(new byte[] { 3 }, HeadUnit.params(car.find(34, 5, 1)));
		assertEquals(Phone.IMEI, new String(HeadUnit.params(car.find(2, 20, 1))));
		WindowManager wm = (WindowManager) Phone.app().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		Point real = new Point();
		wm.getDefaultDisplay().getRealSize(real);
		int h = Math.max(real.x, real.y);
		// The 2/21 frame holds the metrics width and the longer side of the real display size,
		// each as two big-endian bytes. A width of 1080, 0x438, is sent as 4 and 0x38.
		assertArrayEquals(new byte[] { (byte) (dm.widthPixels >> 8), (byte) dm.widthPixels,
				(byte) (h >> 8), (byte) h }, HeadUnit.params(car.find(2, 21, 1)));
		assertArrayEquals(new byte[] { 0 }, HeadUnit.params(car.find(114, 8, 1)));
		// The 2/22 frame is the last one checked and carries no params at all.
		assertEquals(0, HeadUnit.params(car.find(2, 22, 1)).length);
	}

	@Test
	public void unansweredRequestIsSentAgainTwice() throws Exception {
		HeadUnit car = Phone.car();
		// The car receives frames but never replies.
		car.setAnswering(false);
		Phone.connectHeadset(car.device);
		Phone.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Phone.plugHdmi(true);
		car.connect();
		// The 2/8 request goes out once and is sent twice more. After three seconds there is still
		// no fourth frame, and the handshake never reaches 2/20 without an answer.
		Phone.until(() -> car.count(2, 8) == 3);
		Phone.pass(3000);
		assertEquals(3, car.count(2, 8));
		assertEquals(3, car.count(114, 4));
		assertEquals(0, car.count(2, 20));
	}

	@Test
	public void hangUpDropsTheLinkAndTheCarLinksAgain() throws Exception {
		Phone.open(new Intent("com.foryou.intent.action.smartlinkhome"));
		final Listeners navi = new Listeners();
		NaviProxy.getInstance().addNaviCallbackListener(navi, Phone.app());
		final HeadUnit car = Phone.linkCar();
		// The link is up only once the overlay on the home screen is gone.
		Phone.until(() -> Phone.overlay() == null);
		car.hangUp();
		Phone.until(() -> !SmartService.isConnectBT && navi.calls.contains("disconnected"));
		Phone.pass(3000); // the phone's reader notices the dead peer too
		// Dropping the headset after the link ends puts the bt_disconn message in the overlay.
		Phone.disconnectHeadset(car.device);
		Phone.until(() -> Phone.app().getString(R.string.bt_disconn).equals(Phone.overlay()));

		// A fresh HeadUnit on a reconnected headset must link again, clear the overlay and leave
		// "connected" as the navi listener's latest call.
		final HeadUnit back = Phone.car();
		Phone.connectHeadset(back.device);
		back.connect();
		Phone.until(() -> SmartService.isConnectBT && back.count(2, 22) > 0 && Phone.overlay() == null);
		assertEquals("connected", navi.calls.get(navi.calls.size() - 1));
		NaviProxy.getInstance().removeNaviCallbackListener(navi);
	}

	@Test
	public void orientationBurstIsReportedOnce() throws Exception {
		HeadUnit car = Phone.linkCar();
		int before = car.count(114, 8);
		Configuration c = new Configuration();
		c.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// Three changes arrive back to back, yet only one 114/8 frame follows, carrying 1, the
		// value for the final landscape state.
		SmartService.getInstance().onConfigurationChanged(c);
		c.orientation = Configuration.ORIENTATION_PORTRAIT;
		SmartService.getInstance().onConfigurationChanged(c);
		c.orientation = Configuration.ORIENTATION_LANDSCAPE;
		SmartService.getInstance().onConfigurationChanged(c);
		Phone.until(() -> car.count(114, 8) > before);
		Phone.pass(300);
		assertEquals(before + 1, car.count(114, 8));
		assertArrayEquals(new byte[] { 1 }, HeadUnit.params(car.find(114, 8, before + 1)));
	}

	@Test
	public void gpsProtocolTypeIsTrueOnlyWhenTheCarAnswersIt() throws Exception {
		final NaviProxy navi = NaviProxy.getInstance();
		Listeners none = new Listeners();
		navi.addNaviCallbackListener(none, Phone.app());
		Phone.pass(100);
		// Before any car is linked the call returns false.
		assertFalse(navi.setGpsProtocolType(NaviProxy.GPS_PRO_OTHER));
		HeadUnit car = Phone.linkCar();
		assertTrue(navi.setGpsProtocolType(NaviProxy.GPS_PRO_OTHER));
		// GPS_PRO_OTHER goes out as param 2 in an 82/18 frame, and the car's answer makes the call
		// return true.
		assertArrayEquals(new byte[] { 2 }, HeadUnit.params(car.find(82, 18, 1)));

		car.setAnswering(false);
		// answer[0] starts true, so false proves the call returned false. answer[1] is set only
		// after it returns.
		final boolean[] answer = { true, false };
		// The call runs on its own thread so the test can poll for its return instead of waiting
		// in it.
		Thread caller = new Thread() {
			public void run() {
				answer[0] = navi.setGpsProtocolType(NaviProxy.GPS_PRO_STANDTARD);
				answer[1] = true;
			}
		};
		caller.start();
		Phone.until(() -> answer[1]);
		assertFalse(answer[0]);
		navi.removeNaviCallbackListener(none);
	}

	@Test
	public void framesAreFoundInNoiseAndBrokenOnesAreDropped() throws Exception {
		HeadUnit car = Phone.linkCar();
		Listeners app = new Listeners();
		PlayBackProxy.getInstance().addPlayBackCallbackListener(app, Phone.app());
		Phone.pass(100);
		byte[] next = HeadUnit.frame(33, 2, new byte[] { 3 });
		byte[] prev = HeadUnit.frame(33, 2, new byte[] { 4 });
		byte[] broken = HeadUnit.frame(33, 2, new byte[] { 0 });
		// Raising the last byte by one breaks the checksum, so this frame must be dropped.
		broken[broken.length - 1]++;
		// Leading noise includes a stray 0xFF and a header cut short, which the parser must skip
		// past to find the next real frame.
		car.sendBytes(new byte[] { 0x13, (byte) 0xFF, 0x00, (byte) 0xFF, 0x55, 0, 1 });
		car.sendBytes(broken);
		// The next frame arrives split after its fourth byte and must be joined back together.
		car.sendBytes(Arrays.copyOf(next, 4));
		car.sendBytes(Arrays.copyOfRange(next, 4, next.length));
		byte[] two = Arrays.copyOf(prev, prev.length + next.length);
		System.arraycopy(next, 0, two, prev.length, next.length);
		// Two whole frames in one chunk must both be delivered, in order.
		car.sendBytes(two);
		Phone.until(() -> app.calls.size() == 3);
		Phone.pass(200);
		// Param 3 is heard as "next" and param 4 as "prev". The first entry comes from the split
		// frame, and the broken frame adds nothing.
		assertEquals(Arrays.asList("next", "prev", "next"), app.calls);
		PlayBackProxy.getInstance().removePlayBackCallbackListener(app);
	}

	@Test
	public void bluetoothOnListensAndOffDropsTheLink() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(false);
		HeadUnit car = Phone.car();
		Phone.connectHeadset(car.device);
		Phone.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Phone.plugHdmi(true);
		// With Bluetooth off the phone accepts no connection.
		assertFalse(car.connect());

		shadowOf(adapter).setEnabled(true);
		// The STATE_ON broadcast starts the phone listening, so the same car can then connect.
		Phone.app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
				.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
		Phone.pass(20);
		assertTrue(car.connect());
		Phone.until(() -> SmartService.isConnectBT && car.count(2, 22) > 0);

		shadowOf(adapter).setEnabled(false);
		// The STATE_OFF broadcast drops the link at once and refuses further connections.
		Phone.app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
				.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
		Phone.pass(20);
		assertFalse(SmartService.isConnectBT);
		assertFalse(car.connect());
	}

	@Test
	public void hdmiStateOutlivesTheService() throws Exception {
		Phone.linkCar();
		SmartService old = SmartService.getInstance();
		// Destroying the service ends the link, but the new instance still reports HDMI as plugged
		// in.
		Phone.service().destroy();
		assertFalse(SmartService.isConnectBT);
		assertTrue(SmartService.getInstance() != old && SmartService.getInstance().isInHdmi);
	}

	@Test
	public void serviceOverlaysShowTheirMessageAndButton() throws Exception {
		Phone.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		SmartService service = SmartService.getInstance();
		// The wait overlay shows the given message and a button labelled hide; clicking it removes
		// the overlay.
		service.showWaitDailog("Linking");
		assertEquals("Linking", Phone.overlay());
		Button hide = (Button) Phone.overlayWith(R.id.button).findViewById(R.id.button);
		assertEquals(Phone.app().getString(R.string.hide), hide.getText().toString());
		hide.performClick();
		assertEquals(null, Phone.overlay());

		// The SPP failure overlay's button opens the Bluetooth settings screen and removes the
		// overlay.
		service.showSppFailedDialog();
		assertEquals(Phone.app().getString(R.string.reopen_bt), Phone.overlay());
		Phone.overlayWith(R.id.button).findViewById(R.id.button).performClick();
		assertEquals(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS, Phone.nextStarted().getAction());
		assertEquals(null, Phone.overlay());
	}
}

package com.rendara.activity;

import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.garvarex.hdmi.mhl.R;
import com.rendara.headunit.HeadUnit;
import com.rendara.host.Phone;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The protocol console. */
@RunWith(RobolectricTestRunner.class)
public class ConsoleTest {
	@Rule
	public final Phone phone = new Phone();

	@Before
	public void newProcess() {
		// Statics survive between tests in one JVM, so pro_state is reset to false, the value it
		// has in a new process.
		ReflectionHelpers.setStaticField(MainActivity.class, "pro_state", false);
	}

	private static ActivityController<MainActivity> console() {
		return Phone.open(Phone.launcher(MainActivity.class));
	}

	/**
	 * Colour of the span on the first character of the marker's first occurrence. The marker must
	 * be in the text with a ForegroundColorSpan on that character; otherwise index 0 of an empty
	 * span array throws.
	 */
	private static int colour(CharSequence log, String marker) {
		Spanned text = (Spanned) log;
		int at = text.toString().indexOf(marker);
		return text.getSpans(at, at + 1, ForegroundColorSpan.class)[0].getForegroundColor();
	}

	@Test
	public void onLinkItSetsTheGpsTypeAndStartsGpsAndItTogglesTts() throws Exception {
		// The console is open before the car links, so the frames awaited below come after the
		// link.
		MainActivity console = console().get();
		HeadUnit car = Phone.linkCar();
		// Once (82, 15) has arrived, (82, 18) and (82, 16) are expected to be there too, each
		// carrying 1.
		Phone.until(() -> car.count(82, 15) == 1);
		assertArrayEquals(new byte[] { 1 }, HeadUnit.params(car.find(82, 18, 1)));
		assertArrayEquals(new byte[] { 1 }, HeadUnit.params(car.find(82, 16, 1)));
		assertArrayEquals(new byte[] { 1 }, HeadUnit.params(car.find(82, 15, 1)));
		// Two calls flip the toggle twice: the first (82, 7) carries 1 and the second carries 0.
		console.sendNavi(null);
		console.sendNavi(null);
		Phone.until(() -> car.count(82, 7) == 2);
		assertArrayEquals(new byte[] { 1 }, HeadUnit.params(car.find(82, 7, 1)));
		assertArrayEquals(new byte[] { 0 }, HeadUnit.params(car.find(82, 7, 2)));
	}

	@Test
	public void typedFrameGoesOutAndTheColouredLogIsKeptUntilCleared() throws Exception {
		HeadUnit car = Phone.linkCar();
		ActivityController<MainActivity> c = console();
		MainActivity console = c.get();
		EditText input = (EditText) console.findViewById(R.id.send_procotol);
		// The text is hex bytes separated by commas; 0x22 = 34, so this is a (34, 5) frame
		// carrying 1.
		input.setText("FF,55,00,03,22,05,01,2B");
		console.sendProcotol(null);
		// The car already had one (34, 5) frame, so the typed one is number 2.
		Phone.until(() -> car.count(34, 5) == 2 && car.count(18, 5) == 1);
		assertArrayEquals(new byte[] { 1 }, HeadUnit.params(car.find(34, 5, 2)));
		// The car's frame with byte 7 is logged in red as received (0x11 = 17). The app's (18, 5)
		// frame, 0x12 = 18, is logged in green.
		car.carInfo(new byte[] { 7 });
		TextView log = (TextView) console.findViewById(R.id.get_procotol);
		Phone.until(() -> log.getText().toString().contains("获取的协议：FF 55 00 03 11 05 07"));
		assertEquals(Color.RED, colour(log.getText(), "获取的协议：FF 55 00 03 11 05 07"));
		assertEquals(Color.GREEN, colour(log.getText(), "发送的协议：FF 55 00 03 12 05 00"));

		// A new instance shows the same lines and colours after destroy, so the log comes back
		// from storage rather than from the old view.
		c.pause().stop().destroy();
		MainActivity again = console().get();
		TextView kept = (TextView) again.findViewById(R.id.get_procotol);
		assertTrue(kept.getText().toString().contains("发送的协议：FF 55 00 03 12 05 00"));
		assertEquals(Color.RED, colour(kept.getText(), "获取的协议：FF 55 00 03 11 05 07"));
		// clear empties both the view and the protocal_record file, which then has 0 bytes
		// available.
		again.clear(null);
		assertEquals("", kept.getText().toString());
		assertEquals(0, again.openFileInput("protocal_record").available());
	}

	@Test
	public void theLogOutlivesAProcessKilledWithoutOnDestroy() throws Exception {
		// A log line is planted in protocal_record before any console runs.
		FileOutputStream saved = Phone.app().openFileOutput("protocal_record", 0);
		saved.write("发送的协议：FF 55 00 02 02 16 1A\n".getBytes());
		saved.close();
		console(); // the system kills the process in the background: onDestroy never runs
		// The first instance was never destroyed, yet the second still shows the planted line, so
		// loading does not depend on onDestroy having saved.
		MainActivity again = console().get();
		TextView kept = (TextView) again.findViewById(R.id.get_procotol);
		assertTrue(kept.getText().toString().contains("发送的协议：FF 55 00 02 02 16 1A"));
	}

	@Test
	public void badHexOrAStoppedServiceGiveAToast() throws Exception {
		// The link traffic settles first, so that sent counts every frame before the bad input and
		// any new frame would show as growth.
		HeadUnit car = Phone.linkCar();
		MainActivity console = console().get();
		Phone.until(() -> car.count(82, 15) == 1);
		Phone.pass(500); // the screen's own UI status report and its answer
		int sent = car.frames().size();
		((EditText) console.findViewById(R.id.send_procotol)).setText("FF,5G");
		// 'G' is not a hex digit, so parsing fails: the toast appears, and 300 ms later the car
		// has no new frame.
		console.sendProcotol(null);
		assertEquals("输入错误！", ShadowToast.getTextOfLatestToast());
		Phone.pass(300);
		assertEquals(sent, car.frames().size());

		// With the service destroyed and not restarted, a valid frame gives the other toast.
		Phone.killService();
		((EditText) console.findViewById(R.id.send_procotol)).setText("FF,55,00,02,02,16,1A");
		console.sendProcotol(null);
		assertEquals("服务未启动！", ShadowToast.getTextOfLatestToast());
	}
}

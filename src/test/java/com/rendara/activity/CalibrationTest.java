package com.rendara.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvarex.hdmi.mhl.R;
import com.rendara.headunit.HeadUnit;
import com.rendara.host.Phone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;


import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CalibrationTest {
	@Rule
	public final Phone phone = new Phone();

	/**
	 * Centre of the view in window coordinates as four bytes: x then y, each a big-endian 16-bit
	 * value. For example, x = 300 (0x012C) gives 0x01, 0x2C. Values above 65535 lose their high
	 * bits.
	 */
	private static byte[] centre(View point) {
		int[] at = new int[2];
		point.getLocationInWindow(at);
		int x = at[0] + point.getWidth() / 2, y = at[1] + point.getHeight() / 2;
		return new byte[] { (byte) (x >> 8), (byte) x, (byte) (y >> 8), (byte) y };
	}

	@Test
	public void confirmedCalibrationAnswersWithTheMarkerAndHandsOverToPortrait() throws Exception {
		HeadUnit car = Phone.linkCar();
		ActivityController<CalibrationLandscape> c = Phone.open(
				new Intent(Phone.app(), CalibrationLandscape.class));
		CalibrationLandscape landscape = c.get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The frame goes out from the app's own threads, so the test polls for it instead of
		// asserting at once.
		Phone.until(() -> car.count(50, 8) == 1);
		assertArrayEquals(new byte[] { 1 }, HeadUnit.params(car.find(50, 8, 1)));
		View point = landscape.findViewById(R.id.point);
		assertEquals(Phone.app().getString(R.string.calibration_tip),
				((TextView) landscape.findViewById(R.id.text_msg)).getText().toString());

		// The centre is taken before the request, so the first (50, 9) answer must hold the marker
		// where it stands now.
		byte[] first = centre(point);
		car.reqCalibrateCoord();
		Phone.until(() -> car.count(50, 9) == 1);
		assertArrayEquals(first, HeadUnit.params(car.find(50, 9, 1)));
		// Once 600 ms have passed, the marker sits in the bottom-right corner: its margins equal
		// the parent's size minus its own. For example, a 1280-wide parent and a 40-wide marker
		// give leftMargin 1240.
		Phone.pass(600);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) point.getLayoutParams();
		assertEquals(((View) point.getParent()).getWidth() - point.getWidth(), lp.leftMargin);
		assertEquals(((View) point.getParent()).getHeight() - point.getHeight(), lp.topMargin);

		// The second request is answered with the corner position as (50, 9) frame number 2, and
		// it also starts CalibrationPortrait.
		car.reqCalibrateCoord();
		Intent next = Phone.nextStarted();
		assertEquals(CalibrationPortrait.class.getName(), next.getComponent().getClassName());
		assertArrayEquals(centre(point), HeadUnit.params(car.find(50, 9, 2)));
		c.pause(); // the portrait step comes to the front
		// After the hand-over, pausing leaves the landscape screen finishing.
		assertTrue(landscape.isFinishing());
		ActivityController<CalibrationPortrait> portrait = Phone.open(next);
		assertEquals(Phone.app().getString(R.string.calibration_tip1), ((TextView) portrait.get()
				.findViewById(R.id.text_msg)).getText().toString());
		// The (50, 9) count runs across both screens, so portrait's first answer is number 3.
		car.reqCalibrateCoord();
		Phone.until(() -> car.count(50, 9) == 3);
		// The second portrait request ends that screen, and (50, 8) was sent only once over the
		// whole calibration.
		car.reqCalibrateCoord();
		Phone.until(() -> portrait.get().isFinishing());
		assertEquals(1, car.count(50, 8));
	}

	@Test
	public void cancelClosesAndAPauseSendsCalibrateZero() throws Exception {
		HeadUnit car = Phone.linkCar();
		ActivityController<CalibrationLandscape> c = Phone.open(
				new Intent(Phone.app(), CalibrationLandscape.class));
		CalibrationLandscape cancelled = c.get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button finishes the screen within 20 ms of looper time.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Phone.pass(20);
		assertTrue(cancelled.isFinishing());

		// A fresh landscape screen is confirmed and then paused before any calibration request.
		c = Phone.open(new Intent(Phone.app(), CalibrationLandscape.class));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.pass(20);
		c.pause();
		assertTrue(c.get().isFinishing());
		// By then there are two (50, 8) frames, and the second one, sent after the pause, carries
		// 0.
		Phone.until(() -> car.count(50, 8) == 2);
		assertArrayEquals(new byte[] { 0 }, HeadUnit.params(car.find(50, 8, 2)));
	}
}

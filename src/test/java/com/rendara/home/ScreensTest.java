/*
 * Smoke tests that open each screen through Phone.open, which resolves the intent via the
 * manifest, and check a few of its views or strings. Home, opened without HDMI, shows the
 * plug_hdmi overlay and is also what the smartlinkhome action resolves to. Settings starts
 * unswitched with portrait ticked, the Bluetooth guide's link starts Bluetooth settings and
 * finishes the guide, the console starts with a sample frame, and calibration starts with its
 * confirmation dialog.
 */
package com.rendara.home;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garvarex.hdmi.mhl.R;
import com.rendara.activity.CalibrationLandscape;
import com.rendara.host.Phone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each screen opened through its manifest entry shows its views. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	@Rule
	public final Phone phone = new Phone();


	@Test
	public void homeOpensFromTheLauncherAndAsksForHdmi() {
		MainActivity home = Phone.<MainActivity> open(Phone.launcher(MainActivity.class)).get();
		assertNotNull(home.findViewById(R.id.setting_ib));
		assertNotNull(home.findViewById(R.id.workspace));
		// No HDMI broadcast has been sent, so home's overlay asks to plug HDMI in.
		assertEquals(Phone.app().getString(R.string.plug_hdmi), Phone.overlay());
		// The smartlinkhome action must resolve to this same home class through the package
		// manager.
		assertEquals(MainActivity.class.getName(), Phone.app().getPackageManager().resolveActivity(
				new Intent("com.foryou.intent.action.smartlinkhome"), 0).activityInfo.name);
	}

	@Test
	public void settingsShowsTheSwitchAndPortraitChecked() {
		Settings s = Phone.<Settings> open(new Intent(Phone.app(), Settings.class)).get();
		// Starting state: the switch is off, portrait is ticked and landscape is not; SettingsTest
		// shows the switch flipping both.
		assertFalse(((CheckBox) s.findViewById(R.id.switchWidget)).isChecked());
		assertTrue(((CheckBox) s.findViewById(R.id.portrait).findViewById(R.id.select)).isChecked());
		assertFalse(((CheckBox) s.findViewById(R.id.landscape).findViewById(R.id.select)).isChecked());
	}

	@Test
	public void guideShowsItsTitle() {
		GuideActivity g = Phone.<GuideActivity> open(new Intent(Phone.app(), GuideActivity.class)).get();
		assertEquals(Phone.app().getString(R.string.operate_guide_str),
				((TextView) g.findViewById(R.id.btsetting_guide_tv)).getText().toString());
	}

	@Test
	public void bluetoothGuideShowsItsPageAndOpensBluetoothSettings() {
		BtsettingGuide g = Phone.<BtsettingGuide> open(new Intent(Phone.app(), BtsettingGuide.class)).get();
		// The guide's pager holds TextViews, and its first child is the first page.
		TextView page = (TextView) ((android.view.ViewGroup) g.findViewById(R.id.pager_btset)).getChildAt(0);
		assertEquals(Phone.app().getString(R.string.bt_setting_guide), page.getText().toString());
		// One click both starts Bluetooth settings and finishes the guide.
		g.findViewById(R.id.goto_btsetting_tv).performClick();
		assertEquals(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS,
				shadowOf(g).getNextStartedActivity().getAction());
		assertTrue(g.isFinishing());
	}

	@Test
	public void consoleOpensFromItsLauncherEntryWithAFrameToSend() {
		// The console class is also named MainActivity, as home's is, so it is written fully
		// qualified.
		com.rendara.activity.MainActivity c = Phone.<com.rendara.activity.MainActivity> open(
				Phone.launcher(com.rendara.activity.MainActivity.class)).get();
		// The input starts filled with a nine-byte sample frame.
		assertEquals("FF,55,00,04,02,08,00,00,0E",
				((TextView) c.findViewById(R.id.send_procotol)).getText().toString());
		assertNotNull(c.findViewById(R.id.get_procotol));
	}

	@Test
	public void calibrationAsksToConfirm() {
		Phone.open(new Intent(Phone.app(), CalibrationLandscape.class));
		// The newest dialog must already be showing right after open.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(Phone.app().getString(R.string.alert_dialog_title),
				shadowOf(dialog).getTitle().toString());
	}
}

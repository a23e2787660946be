/*
 * Robolectric tests of the home activity. Apps that answer com.foryou.intent.action.SmartLinkApp
 * fill workspace pages of four, with one radio flag per page; prev and next stop at the ends; and
 * a tap on an icon starts that app. Other tests check that home's (114, 4) frames follow resume
 * and pause under a Lollipop target, and that a Workspace built in code turns a tap into a click.
 * The HDMI overlay's buttons hide it or open Bluetooth settings, and home's buttons start Settings
 * or the phone's home, or send (114, 11).
 */
package com.rendara.home;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.garvarex.hdmi.mhl.R;
import com.rendara.headunit.HeadUnit;
import com.rendara.host.Phone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	@Rule
	public final Phone phone = new Phone();

	/**
	 * Takes the next activity the application was asked to start, or null; each call consumes one
	 * intent.
	 */
	private static Intent started() {
		return shadowOf(Phone.app()).getNextStartedActivity();
	}

	@Test
	public void smartLinkAppsShowFourAPageAndATapLaunchesOne() {
		ShadowPackageManager pm = shadowOf(Phone.app().getPackageManager());
		// Five matching apps at four per page give ceil(5 / 4) = 2 pages, hence two adapter pages
		// and two flags.
		for (int i = 0; i < 5; i++) {
			ComponentName app = new ComponentName("com.example.app" + i, "com.example.App" + i);
			pm.addActivityIfNotPresent(app);
			pm.addIntentFilterForActivity(app, new IntentFilter("com.foryou.intent.action.SmartLinkApp"));
		}
		MainActivity home = Phone.<MainActivity> open(Phone.launcher(MainActivity.class)).get();
		Workspace pages = (Workspace) home.findViewById(R.id.workspace);
		RadioGroup flags = (RadioGroup) home.findViewById(R.id.pager_flag);
		assertEquals(2, pages.getAdapter().getCount());
		assertEquals(2, flags.getChildCount());
		assertTrue(((RadioButton) flags.getChildAt(0)).isChecked());

		// prev on page 0 and next on page 1 leave the page unchanged: paging clamps rather than
		// wrapping.
		home.doPrev(null);
		assertEquals(0, pages.getCurrentItem());
		home.doNext(null);
		assertEquals(1, pages.getCurrentItem());
		assertTrue(((RadioButton) flags.getChildAt(1)).isChecked());
		home.doNext(null);
		assertEquals(1, pages.getCurrentItem());
		home.doPrev(null);
		assertEquals(0, pages.getCurrentItem());

		// Lets layout and page scrolling settle so that child positions are final.
		org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		View first = null;
		// The visible page is the child whose left edge equals the workspace's scroll offset, and
		// its first icon's text is the tap target.
		for (int i = 0; i < pages.getChildCount(); i++) {
			if (pages.getChildAt(i).getLeft() == pages.getScrollX()) {
				first = pages.getChildAt(i).findViewById(R.id.icon_item1).findViewById(R.id.icon_text);
			}
		}
		int[] at = new int[2];
		first.getLocationInWindow(at);
		// The tap goes to the decor view at the text's centre, so it passes through the
		// workspace's own touch handling.
		tap(home.getWindow().getDecorView(), at[0] + first.getWidth() / 2f, at[1] + first.getHeight() / 2f);
		ComponentName launched = started().getComponent();
		// Only the package prefix is checked, so any of the five apps passes.
		assertTrue(launched.getPackageName().startsWith("com.example.app"));
	}

	@Test
	public void homeBindsTheTouchServiceUnderATargetOfLollipop() throws Exception {
		// With a target of 21, HostContextImpl throws on implicit service intents, so home must
		// bind with an explicit one.
		Phone.app().getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.LOLLIPOP;
		HeadUnit car = Phone.linkCar();
		ActivityController<MainActivity> home = Phone.open(Phone.launcher(MainActivity.class));
		// Two (114, 4) frames once home is resumed: the handshake's and home's own, which carries
		// 1.
		Phone.until(() -> car.count(114, 4) == 2);
		// Pausing adds a third frame carrying 3.
		home.pause();
		Phone.until(() -> car.count(114, 4) == 3);
		assertArrayEquals(new byte[] { 1 }, HeadUnit.params(car.find(114, 4, 2)));
		assertArrayEquals(new byte[] { 3 }, HeadUnit.params(car.find(114, 4, 3)));
	}

	@Test
	public void aWorkspaceBuiltInCodeTurnsATapIntoAClick() {
		// Without inflation or layout, a tap at (5, 5) still reaches the shortcut's click listener
		// exactly once.
		Workspace pages = new Workspace(Phone.app());
		ShortcutView shortcut = new ShortcutView(Phone.app());
		List<View> clicked = new ArrayList<View>();
		shortcut.setOnClickListener(clicked::add);
		pages.setShortcutView(shortcut);
		tap(pages, 5, 5);
		assertEquals(Arrays.asList(shortcut), clicked);
	}

	/**
	 * Sends a down and an up at the same point 50 ms apart in event time, which a view reads as a
	 * click.
	 */
	private static void tap(View root, float x, float y) {
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void bluetoothOverlayOffersSettingsOrHides() {
		// Plugging HDMI makes a receiver start smartlinkhome again; started() discards that intent
		// so that the later check sees only the settings launch.
		Phone.open(new Intent("com.foryou.intent.action.smartlinkhome"));
		Phone.plugHdmi(true);
		started(); // the receiver opens smartlinkhome
		// HDMI is plugged but no Bluetooth link was set up, so the overlay shows bt_disconn.
		assertEquals(Phone.app().getString(R.string.bt_disconn), Phone.overlay());
		Button hide = overlayButton(R.id.button2);
		assertEquals(Phone.app().getString(R.string.hide), hide.getText().toString());
		// The hide button removes the overlay window entirely.
		hide.performClick();
		assertNull(Phone.overlay());

		// checkState on the live instance brings the overlay back, and idling the looper lets its
		// window be added.
		MainActivity.mainActivity.checkState();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		// The other button starts Bluetooth settings and also removes the overlay.
		overlayButton(R.id.button).performClick();
		assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, started().getAction());
		assertNull(Phone.overlay());
	}

	/**
	 * Finds the overlay holding that id; with no such overlay this throws NullPointerException.
	 */
	private static Button overlayButton(int id) {
		return (Button) Phone.overlayWith(id).findViewById(id);
	}

	@Test
	public void buttonsOpenSettingsThePhonesHomeAndGoBackToTheCar() throws Exception {
		MainActivity home = Phone.<MainActivity> open(Phone.launcher(MainActivity.class)).get();
		// The settings button starts Settings, and doBackMobileHome starts an intent with
		// CATEGORY_HOME.
		home.findViewById(R.id.setting_ib).performClick();
		assertEquals(com.rendara.home.Settings.class.getName(), started().getComponent().getClassName());
		home.doBackMobileHome(null);
		assertTrue(started().hasCategory(Intent.CATEGORY_HOME));

		// Linking after home is open: the first (114, 4) frame carries 1.
		HeadUnit car = Phone.linkCar();
		assertArrayEquals(new byte[] { 1 }, HeadUnit.params(car.find(114, 4, 1)));
		// doBackCarHome sends one (114, 11) frame to the car.
		home.doBackCarHome(null);
		Phone.until(() -> car.count(114, 11) == 1);

		// With the service killed and not restarted, the same button gives the service_down toast
		// instead.
		Phone.killService();
		home.doBackCarHome(null);
		assertEquals(Phone.app().getString(R.string.service_down), ShadowToast.getTextOfLatestToast());
	}
}

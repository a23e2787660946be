/*
 * Drives the binder proxies the way a calling app would, against a linked HeadUnit, and asserts
 * the frames the car receives for each call. It also asserts which listeners the service records,
 * and how the SmartLink base activities replay the car's input. Touch, navi and playback tests
 * count frames by class and command and read their params by occurrence. Earlier frames from the
 * link handshake are part of those counts. The registration tests read the service's private
 * listener lists by reflection, so they depend on those field names. The replay tests count live
 * threads named "mHandlerThread" before and after an activity's lifecycle.
 */
package com.rendara.proxy;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.rendara.headunit.HeadUnit;
import com.rendara.host.Listeners;
import com.rendara.host.Phone;
import com.rendara.proxy.binder.listener.AssistCallbackListener;
import com.rendara.proxy.binder.listener.InfoCallbackListener;
import com.rendara.proxy.binder.listener.LinkCallbackListener;
import com.rendara.proxy.binder.listener.StatusCallbackListener;
import com.rendara.proxy.ui.SmartLinkActivity;
import com.rendara.proxy.ui.SmartLinkActivityGroup;
import com.rendara.proxy.ui.SmartLinkExpandableListActivity;
import com.rendara.proxy.ui.SmartLinkFragmentActivity;
import com.rendara.service.SmartService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The binder SDK as a calling app uses it. */
@RunWith(RobolectricTestRunner.class)
public class SdkTest {
	@Rule
	public final Phone phone = new Phone();

	/**
	 * Scans every view the shadow window manager holds and returns true as soon as one asks for
	 * landscape orientation. It returns false when no view does, including when there are none.
	 */
	private static boolean forcedLandscape() {
		WindowManager wm = (WindowManager) Phone.app().getSystemService(Context.WINDOW_SERVICE);
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			if (((WindowManager.LayoutParams) v.getLayoutParams()).screenOrientation
					== ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				return true;
			}
		}
		return false;
	}

	/** Waits until the service's own thread has run what was posted to it so far. */
	private static void serviceIdle() throws InterruptedException {
		CountDownLatch idle = new CountDownLatch(1);
		// The handler runs posts in order, so once this countdown runs, every earlier post to the
		// service thread has run too. The assert fails if that takes more than five seconds.
		SmartService.getInstance().mHandler.post(idle::countDown);
		assertTrue(idle.await(5, TimeUnit.SECONDS));
	}

	@Test
	public void touchProxyShowsHomeReportsStatusAndRequestsCalibration() throws Exception {
		HeadUnit car = Phone.linkCar();
		Listeners app = new Listeners();
		TouchProxy touch = TouchProxy.getInstance();
		touch.addTouchCallbackListener(app, Phone.app());
		// The handshake sends the first class 114 command 4 frame; registering the touch listener
		// sends the second, with param 2.
		Phone.until(() -> car.count(114, 4) == 2);
		assertArrayEquals(new byte[] { 2 }, HeadUnit.params(car.find(114, 4, 2)));
		touch.reportPhoneUIStatus((byte) 5);
		Phone.until(() -> car.count(114, 4) == 3);
		assertArrayEquals(new byte[] { 5 }, HeadUnit.params(car.find(114, 4, 3)));

		touch.showHome();
		// showHome starts an activity with this action rather than sending a frame.
		assertEquals("com.foryou.intent.action.smartlinkhome", Phone.nextStarted().getAction());

		SmartService.getInstance().setForceLandscape(true);
		assertTrue(forcedLandscape());
		// A request with 1 drops the forced landscape view. The change happens on the service
		// thread, so serviceIdle must run before the check.
		touch.reqCalibrate(1);
		serviceIdle();
		assertFalse(forcedLandscape());
		Thread binder = new Thread(() -> touch.reqCalibrate(0)); // a binder thread has no Looper
		binder.start();
		binder.join();
		serviceIdle();
		assertTrue(forcedLandscape());
		// Each calibrate request also sends a class 50 command 8 frame carrying its argument: 1
		// first, then 0.
		Phone.until(() -> car.count(50, 8) == 2);
		assertArrayEquals(new byte[] { 1 }, HeadUnit.params(car.find(50, 8, 1)));
		assertArrayEquals(new byte[] { 0 }, HeadUnit.params(car.find(50, 8, 2)));
		touch.removeTouchCallbackListener(app);
		// Removing the last touch listener sends a fourth class 114 command 4 frame with param 3.
		Phone.until(() -> car.count(114, 4) == 4);
		assertArrayEquals(new byte[] { 3 }, HeadUnit.params(car.find(114, 4, 4)));
	}

	@Test
	public void naviProxyHearsTheLinkAndSendsGpsAndTtsRequests() throws Exception {
		Listeners app = new Listeners();
		NaviProxy navi = NaviProxy.getInstance();
		// The listener is added before any car links, so its first call is "disconnected", and
		// "connected" follows linkCar.
		navi.addNaviCallbackListener(app, Phone.app());
		Phone.until(() -> app.calls.contains("disconnected"));
		HeadUnit car = Phone.linkCar();
		Phone.until(() -> app.calls.contains("connected"));

		navi.notifyTTSOutPut(true);
		navi.setGpsDataFrequency(5);
		navi.startGps();
		navi.stopGps();
		// TTS output true gives 82/7 with 1, a frequency of 5 gives 82/16 with 5, and start then
		// stop give two 82/15 frames with 1 and then 2.
		Phone.until(() -> car.count(82, 7) == 1 && car.count(82, 16) == 1 && car.count(82, 15) == 2);
		assertArrayEquals(new byte[] { 1 }, HeadUnit.params(car.find(82, 7, 1)));
		assertArrayEquals(new byte[] { 5 }, HeadUnit.params(car.find(82, 16, 1)));
		assertArrayEquals(new byte[] { 1 }, HeadUnit.params(car.find(82, 15, 1)));
		assertArrayEquals(new byte[] { 2 }, HeadUnit.params(car.find(82, 15, 2)));
		assertEquals(Phone.app().getString(com.garvarex.hdmi.mhl.R.string.bip_start),
				ShadowToast.getTextOfLatestToast());

		Phone.plugHdmi(false);
		// Unplugging HDMI must produce a "disconnected" later than the first "connected", not just
		// the one heard before linking.
		Phone.until(() -> app.calls.lastIndexOf("disconnected") > app.calls.indexOf("connected"));
		navi.removeNaviCallbackListener(app);
	}

	@Test
	public void playBackProxySendsOnlyChangesOfVideoStatus() throws Exception {
		HeadUnit car = Phone.linkCar();
		Listeners app = new Listeners();
		PlayBackProxy playBack = PlayBackProxy.getInstance();
		playBack.addPlayBackCallbackListener(app, Phone.app());
		Phone.pass(100);
		// The handshake already sent class 34 command 5 with 3, so repeating 3 adds no frame. The
		// second 1 is also dropped, leaving 3, 1, 2 as the three frames.
		playBack.notifyVideoStatus(3);
		playBack.notifyVideoStatus(1);
		playBack.notifyVideoStatus(1);
		playBack.notifyVideoStatus(2);
		Phone.until(() -> car.count(34, 5) == 3);
		// The extra wait makes sure no late fourth frame arrives after the count first reaches
		// three.
		Phone.pass(200);
		assertEquals(3, car.count(34, 5));
		assertArrayEquals(new byte[] { 1 }, HeadUnit.params(car.find(34, 5, 2)));
		assertArrayEquals(new byte[] { 2 }, HeadUnit.params(car.find(34, 5, 3)));
		playBack.removePlayBackCallbackListener(app);
	}

	private static int registered(String list) {
		// Reads a private List field of the current SmartService by name and returns its size; a
		// renamed field makes this fail.
		return ((List<?>) ReflectionHelpers.getField(SmartService.getInstance(), list)).size();
	}

	@Test
	public void otherProxiesRegisterAListenerOnceAndRemoveIt() throws Exception {
		LinkCallbackListener link = new LinkCallbackListener() {
		};
		AssistCallbackListener assist = new AssistCallbackListener() {
		};
		InfoCallbackListener info = new InfoCallbackListener() {
		};
		StatusCallbackListener status = new StatusCallbackListener() {
		};
		// Each listener is added twice, with a pause after each round so the registration can take
		// place. The asserts below expect a single entry per list, so a duplicate add must not add
		// again.
		for (int i = 0; i < 2; i++) {
			LinkProxy.getInstance().addLinkCallbackListener(link, Phone.app());
			AssistProxy.getInstance().addAssistCallbackListener(assist, Phone.app());
			InfoProxy.getInstance().addInfoCallbackListener(info, Phone.app());
			StatusProxy.getInstance().addStatusCallbackListener(status, Phone.app());
			Phone.pass(100);
		}
		String[] lists = { "mLinkListenerList", "mAssistListenerList", "mInfoListenerList",
				"mStatusListenerList" };
		for (String list : lists) {
			assertEquals(list, 1, registered(list));
		}
		LinkProxy.getInstance().removeLinkCallbackListener(link);
		AssistProxy.getInstance().removeAssistCallbackListener(assist);
		InfoProxy.getInstance().removeInfoCallbackListener(info);
		StatusProxy.getInstance().removeStatusCallbackListener(status);
		for (String list : lists) {
			assertEquals(list, 0, registered(list));
		}
	}

	@Test
	public void proxiesBindFromAnAppThatTargetsLollipop() throws Exception {
		// With target 21 an app may not bind a service through an implicit intent. This test
		// checks that all seven proxies still get their listener registered.
		Phone.app().getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.LOLLIPOP;
		Listeners app = new Listeners();
		LinkCallbackListener link = new LinkCallbackListener() {
		};
		AssistCallbackListener assist = new AssistCallbackListener() {
		};
		InfoCallbackListener info = new InfoCallbackListener() {
		};
		StatusCallbackListener status = new StatusCallbackListener() {
		};
		TouchProxy.getInstance().addTouchCallbackListener(app, Phone.app());
		NaviProxy.getInstance().addNaviCallbackListener(app, Phone.app());
		PlayBackProxy.getInstance().addPlayBackCallbackListener(app, Phone.app());
		LinkProxy.getInstance().addLinkCallbackListener(link, Phone.app());
		AssistProxy.getInstance().addAssistCallbackListener(assist, Phone.app());
		InfoProxy.getInstance().addInfoCallbackListener(info, Phone.app());
		StatusProxy.getInstance().addStatusCallbackListener(status, Phone.app());
		Phone.pass(100);
		for (String list : new String[] { "mTouchListenerList", "mNaviListenerList",
				"mPlayBackListenerList", "mLinkListenerList", "mAssistListenerList",
				"mInfoListenerList", "mStatusListenerList" }) {
			assertEquals(list, 1, registered(list));
		}
		TouchProxy.getInstance().removeTouchCallbackListener(app);
		NaviProxy.getInstance().removeNaviCallbackListener(app);
		PlayBackProxy.getInstance().removePlayBackCallbackListener(app);
		LinkProxy.getInstance().removeLinkCallbackListener(link);
		AssistProxy.getInstance().removeAssistCallbackListener(assist);
		InfoProxy.getInstance().removeInfoCallbackListener(info);
		StatusProxy.getInstance().removeStatusCallbackListener(status);
	}

	/** A calling app's screen built on the SDK's base activity. */
	public static class CarScreen extends SmartLinkActivity {
		/**
		 * A copy-on-write list lets the test thread read entries while input is dispatched from
		 * the replay thread.
		 */
		final List<String> input = new CopyOnWriteArrayList<String>();

		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			// Each touch is recorded as its action and integer coordinates; returning true
			// consumes the event.
			input.add("touch " + ev.getAction() + " " + (int) ev.getX() + " " + (int) ev.getY());
			return true;
		}

		@Override
		public boolean dispatchKeyEvent(KeyEvent event) {
			input.add("key " + event.getKeyCode());
			return true;
		}
	}

	private static int replayThreads() {
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Only live threads with this exact name are counted, so other threads on the test JVM
			// do not affect the result.
			if (t.isAlive() && "mHandlerThread".equals(t.getName())) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void smartLinkActivityReplaysTheCarsTouchWhileResumed() throws Exception {
		HeadUnit car = Phone.linkCar();
		int threads = replayThreads();
		ActivityController<CarScreen> c = Robolectric.buildActivity(CarScreen.class).setup();
		CarScreen screen = c.get();
		Phone.pass(100);
		car.touch(MotionEvent.ACTION_DOWN, 20, 30);
		car.key(2);
		Phone.until(() -> screen.input.size() == 3);
		// One key from the car reaches the activity as two dispatches of key code 4.
		assertEquals(Arrays.asList("touch 0 20 30", "key 4", "key 4"), screen.input);
		// Once paused, the activity receives no more of the car's input, so the size stays 3 after
		// the wait.
		c.pause();
		car.touch(MotionEvent.ACTION_DOWN, 40, 50);
		Phone.pass(500);
		assertEquals(3, screen.input.size());
		c.stop().destroy();
		// Destroying the activity must end its replay thread, so the count returns to the number
		// taken before it was built.
		Phone.until(() -> replayThreads() == threads);
	}

	public static class CarGroup extends SmartLinkActivityGroup {
	}

	public static class CarList extends SmartLinkExpandableListActivity {
	}

	public static class CarFragments extends SmartLinkFragmentActivity {
	}

	@Test
	public void otherSmartLinkBasesEndTheirReplayThreadWhenDestroyed() throws Exception {
		HeadUnit car = Phone.linkCar();
		// Each base class is checked in turn against a fresh thread count. The first touch must
		// start exactly one replay thread, and destroying the activity must end it.
		for (Class<? extends Activity> type : Arrays.<Class<? extends Activity>> asList(
				CarGroup.class, CarList.class, CarFragments.class)) {
			int threads = replayThreads();
			ActivityController<? extends Activity> c = Robolectric.buildActivity(type).setup();
			Phone.pass(100);
			car.touch(MotionEvent.ACTION_DOWN, 20, 30);
			Phone.until(() -> replayThreads() == threads + 1);
			c.pause().stop().destroy();
			Phone.until(() -> replayThreads() == threads);
		}
	}
}

package com.rendara.host;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.garvarex.hdmi.mhl.R;
import com.rendara.headunit.HeadUnit;
import com.rendara.procotol.ProcotolDispatcher;
import com.rendara.procotol.ProcotolReader;
import com.rendara.procotol.ProcotolWriter;
import com.rendara.service.SmartService;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothHeadset;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Host part, not app code: what a phone's system does for the app. Bluetooth is on, the phone has
 * a device id, the install-time permissions are granted, SmartService is created when started
 * (HostContextImpl), manifest receivers get a new instance for each broadcast, and activities open
 * from their manifest entries. As a JUnit rule it tears all of it down after each test.
 */
public class Phone extends ExternalResource {

	public static final String IMEI = "356938035643809";

	private static boolean sOn;
	private static ServiceController<SmartService> sService;
	private static final List<HeadUnit> CARS = new ArrayList<HeadUnit>();
	private static final List<ActivityController<?>> OPENED = new ArrayList<ActivityController<?>>();

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	@Override
	public void before() {
		SmartService.isConnectBT = false;
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE))
				.setDeviceId(IMEI);
		sOn = true;
	}

	@Override
	public void after() {
		for (int i = OPENED.size() - 1; i >= 0; i--) {
			ActivityController<?> c = OPENED.get(i);
			if (!c.get().isDestroyed()) {
				c.pause().stop().destroy();
			}
		}
		OPENED.clear();
		sOn = false;
		if (SmartService.getInstance() != null) {
			sService.destroy();
		}
		sService = null;
		SmartService.isConnectBT = false;
		try {
			for (HeadUnit car : CARS) {
				car.close();
			}
			endLinkThreads();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		CARS.clear();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * The process ends between tests on a phone; here the link threads of earlier links, blocked
	 * on the protocol's shared queues, are handed one empty item each so that they end too.
	 */
	private static void endLinkThreads() throws InterruptedException {
		BlockingQueue<byte[]> writes = ReflectionHelpers.callStaticMethod(ProcotolWriter.class,
				"getWriteContainer");
		BlockingQueue<byte[]> reads = ReflectionHelpers.callStaticMethod(ProcotolReader.class,
				"getReadContainer");
		long end = System.currentTimeMillis() + 3000;
		boolean alive = true;
		while (alive && System.currentTimeMillis() < end) {
			alive = false;
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (t instanceof ProcotolWriter || t instanceof ProcotolDispatcher) {
					(t instanceof ProcotolWriter ? writes : reads).offer(new byte[0]);
					alive = true;
				} else if (t instanceof ProcotolReader) {
					alive = true;
				}
			}
			Thread.sleep(50);
		}
		writes.clear();
		reads.clear();
	}

	/** A head unit stand-in at the car's address, switched off after the test. */
	public static HeadUnit car() {
		return car(null);
	}

	/** The same, printing every frame both ways to trace. */
	public static HeadUnit car(PrintStream trace) {
		HeadUnit car = new HeadUnit("00:11:22:33:44:55", trace);
		CARS.add(car);
		return car;
	}

	/** The text of the overlay the app shows in a window of its own, or null. */
	public static String overlay() {
		View overlay = overlayWith(R.id.text_msg);
		return overlay == null ? null
				: ((TextView) overlay.findViewById(R.id.text_msg)).getText().toString();
	}

	/** The window the app added that holds a view of that id, or null. */
	public static View overlayWith(int id) {
		WindowManager wm = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			if (v.findViewById(id) != null) {
				return v;
			}
		}
		return null;
	}

	static void serviceStarted(Intent intent) {
		if (sOn && SmartService.getInstance() == null) {
			sService = Robolectric.buildService(SmartService.class, intent);
			sService.create().startCommand(0, 1);
		}
	}

	/** The service is destroyed and, this once, not started again, as when it crashed. */
	public static void killService() {
		sOn = false;
		sService.destroy();
		sOn = true;
	}

	/** The running service's controller, for a test that destroys it as the system would. */
	public static ServiceController<SmartService> service() {
		return sService;
	}

	/** The car pairs as a headset: the proxy lists it and the profile state is connected. */
	public static void connectHeadset(BluetoothDevice car) {
		BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
		ShadowBluetoothHeadset shadow = Shadow.extract(headset);
		shadow.addConnectedDevice(car);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileProxy(BluetoothProfile.HEADSET, headset);
		headsetState(car, BluetoothProfile.STATE_CONNECTED);
	}

	/** The car drops its headset link. */
	public static void disconnectHeadset(BluetoothDevice car) {
		headsetState(car, BluetoothProfile.STATE_DISCONNECTED);
	}

	private static void headsetState(BluetoothDevice car, int state) {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileConnectionState(
				BluetoothProfile.HEADSET, state);
		Intent changed = new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
		changed.putExtra(BluetoothDevice.EXTRA_DEVICE, car);
		changed.putExtra(BluetoothProfile.EXTRA_STATE, state);
		app().sendBroadcast(changed);
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Boots the phone with the car's headset connected and HDMI plugged in, lets the head unit
	 * stand-in link, and waits for the handshake to end (protocol version and UI status sent).
	 */
	public static HeadUnit linkCar() throws Exception {
		HeadUnit car = car();
		connectHeadset(car.device);
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		plugHdmi(true);
		car.connect();
		until(() -> car.count(2, 22) > 0 && car.count(114, 4) > 0);
		shadowOf(app()).clearNextStartedActivities();
		return car;
	}

	/** Delivers a broadcast to the manifest's receivers as Android does: a new instance each. */
	public static void broadcast(Intent intent) {
		for (ResolveInfo info : app().getPackageManager().queryBroadcastReceivers(intent, 0)) {
			try {
				BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(
						info.activityInfo.name).newInstance();
				receiver.onReceive(app(), intent);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		ShadowLooper.idleMainLooper();
	}

	public static void plugHdmi(boolean plugged) {
		broadcast(new Intent("android.intent.action.HDMI_PLUGGED").putExtra("state", plugged));
	}

	/** Opens the activity that the intent resolves to through the manifest, up to resumed. */
	@SuppressWarnings("unchecked")
	public static <T extends android.app.Activity> ActivityController<T> open(Intent intent) {
		ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
		if (info == null) {
			throw new IllegalArgumentException("No activity for " + intent);
		}
		try {
			Class<T> type = (Class<T>) Class.forName(info.activityInfo.name);
			ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
			OPENED.add(c);
			ShadowLooper.idleMainLooper();
			return c;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The launcher's intent for that activity, taken from the launcher entries the app has. */
	public static Intent launcher(Class<?> activity) {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app().getPackageName());
		for (ResolveInfo info : app().getPackageManager().queryIntentActivities(main, 0)) {
			if (info.activityInfo.name.equals(activity.getName())) {
				return main.setClassName(app(), info.activityInfo.name);
			}
		}
		throw new AssertionError("No launcher entry for " + activity);
	}

	/** The next activity the app starts, waiting for the app's own threads to start one. */
	public static Intent nextStarted() throws Exception {
		until(() -> shadowOf(app()).peekNextStartedActivity() != null);
		return shadowOf(app()).getNextStartedActivity();
	}

	/**
	 * Lets time pass, on the clock Robolectric keeps for handlers as on the wall clock, until the
	 * condition holds, for work done on the app's own threads and timers.
	 */
	public static void until(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			pass(20);
		}
		ShadowLooper.idleMainLooper();
	}

	public static void pass(long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += 20) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
	}
}

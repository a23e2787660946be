/*
 * Launcher-style home screen that shows apps answering a custom intent action as paged shortcut
 * icons, and replays touch and key input sent by a bound touch service. The service calls
 * ITouchCallbackListenerTransport on binder threads. Its handler moves each call to the main
 * thread and passes it to aListener, which injects it with Instrumentation on a background
 * HandlerThread. onResume starts and binds the services and posts a state check. mStateHandler
 * then shows an overlay window when SmartService reports no HDMI link or no Bluetooth connection.
 * onPause undoes the registration and binding, and sets isPause so queued checks do nothing.
 */
package com.rendara.home;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Instrumentation;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garvarex.hdmi.mhl.R;
import com.rendara.proxy.TouchProxy;
import com.rendara.proxy.binder.callback.ITouchCallback;
import com.rendara.proxy.binder.listener.TouchCallbackListener;
import com.rendara.proxy.binder.service.ITouchInterface;
import com.rendara.service.SmartService;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity {
	/**
	 * Message code for mStateHandler, and the only case it handles.
	 */
	private static final int CHECKSTATE = 0;
	private LayoutInflater inflater;
	private ImageButton ibGuide;
	private ImageButton ibsetting;
	/**
	 * Remote touch service, set in onServiceConnected and cleared on disconnect and in onPause;
	 * every remote call first checks it for null.
	 */
	private ITouchInterface mTouchService = null;
	/**
	 * Starts true so a state check that runs before the first onResume, or after onPause, shows
	 * nothing.
	 */
	private boolean isPause = true;
	/**
	 * Binder stub handed to the service; the same instance is later passed to
	 * unRegisterTouchCallback.
	 */
	private ITouchCallbackListenerTransport callback = null;
	/**
	 * Overlay view owned by mStateHandler; each check removes the old one and inflates a fresh
	 * one.
	 */
	private View mDialogView;
	private WindowManager mWindowManager;
	/**
	 * Static handle to this instance, set in onResume and cleared in onPause, so it is null
	 * whenever the activity is not resumed.
	 */
	public static MainActivity mainActivity = null;

	private ServiceConnection mServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// asInterface gives a local object or a proxy for the binder; a null result skips
			// registration entirely.
			mTouchService = ITouchInterface.Stub.asInterface(service);
			if (mTouchService != null) {
				try {
					callback = new ITouchCallbackListenerTransport(aListener,
							mTouchService);
					mTouchService.registerTouchCallback(callback);
					// Reports a UI status value; onPause and onServiceDisconnected send a
					// different value through the same call.
					mTouchService.reportPhoneUIStatus((byte) 1);
				} catch (RemoteException e) {
					e.printStackTrace();
				}

			}
		}

		// Does the same cleanup as onPause, so the callback is unregistered and the reference is
		// cleared when the connection is lost.
		public void onServiceDisconnected(ComponentName className) {
			try {
				if (mTouchService != null) {
					mTouchService.unRegisterTouchCallback(callback);
					mTouchService.reportPhoneUIStatus((byte) 3);
					mTouchService = null;
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Background thread created lazily by aListener's getHandler and quit in onDestroy.
	 */
	private HandlerThread mHandlerThread;

	/**
	 * Gets the service's events on the main thread and replays them as input. Instrumentation's
	 * sync injection methods refuse to run on the main thread, so motion and back-key injections
	 * are posted to mHandlerThread.
	 */
	private TouchCallbackListener aListener = new TouchCallbackListener() {

		private Handler mHandler;
		private Instrumentation mInstrumentation;

		// Creates and starts the thread on first use; the Handler is bound to its looper, so
		// posted runnables run there one at a time, in order.
		private Handler getHandler() {
			if (mHandler == null) {
				mHandlerThread = new HandlerThread(
						"mHandlerThread");
				mHandlerThread.start();
				mHandler = new Handler(mHandlerThread.getLooper());
			}
			return mHandler;
		}

		@Override
		public void notifyEventMotion(final MotionEvent event) {
			getHandler().post(new Runnable() {

				@Override
				public void run() {
					// Created once on the background thread and shared with notifyBackKey.
					if (mInstrumentation == null) {
						mInstrumentation = new Instrumentation();
					}
					try {
						// Blocks the background thread until the event is delivered; any exception
						// is printed and that event is dropped.
						mInstrumentation.sendPointerSync(event);
					} catch (Exception exception) {
						exception.printStackTrace();
					}
				}
			});
		}

		@Override
		public float[] reqCalibrateCoord() {
			return null;
		}

		@Override
		public void notifyHomeKey() {
			// Runs directly on the main thread, where CallbackHandler delivers it, without going
			// through the background thread.
			TouchProxy.getInstance().showHome();
		}

		@Override
		public void notifyBackKey() {
			getHandler().post(new Runnable() {

				@Override
				public void run() {
					if (mInstrumentation == null) {
						mInstrumentation = new Instrumentation();
					}
					try {
						// Sends a back key down and up; any failure is ignored without logging.
						mInstrumentation.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
					} catch (Exception ex) {

					}
				}
			});
		}
	};

	/**
	 * Binder stub that the service calls into. Notifications are queued as messages so they run on
	 * the thread that owns CallbackHandler, not on the incoming binder thread.
	 */
	final class ITouchCallbackListenerTransport extends
			ITouchCallback.Stub {
		/**
		 * Message codes for the three queued notifications; reqCalibrateCoord has none because it
		 * is answered within the call.
		 */
		private static final int NOTIFYEVENTMOTION = 0;
		private static final int NOTIFYHOMEKEY = 1;
		private static final int NOTIFYBACKKEY = 2;

		private final TouchCallbackListener mListener;

		/**
		 * Created by a field initializer, so it binds to the looper of the thread that builds the
		 * transport; that is the main thread when the transport is built from onServiceConnected.
		 */
		@SuppressLint("HandlerLeak")
		private class CallbackHandler extends Handler {
			
			@Override
			public void handleMessage(Message msg) {
				// Each listener call is wrapped so one failing event does not stop later messages;
				// unknown codes are ignored.
				switch (msg.what) {
				case NOTIFYEVENTMOTION:
					try {
						mListener.notifyEventMotion((MotionEvent) msg.obj);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case NOTIFYHOMEKEY:
					try {
						mListener.notifyHomeKey();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case NOTIFYBACKKEY:
					try {
						mListener.notifyBackKey();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
			}

		};

		/**
		 * Field initializers, mHandler included, run before this body, so the handler exists
		 * before the service is given this stub.
		 */
		public ITouchCallbackListenerTransport(TouchCallbackListener aListener,
				ITouchInterface aSmartService) throws RemoteException {
			aSmartService.registerTouchCallback(this);
			mListener = aListener;
		}

		private Handler mHandler = new CallbackHandler();

		@Override
		public void notifyEventMotion(MotionEvent event) throws RemoteException {
			// The MotionEvent is passed unchanged in msg.obj.
			mHandler.obtainMessage(NOTIFYEVENTMOTION, event).sendToTarget();
		}

		@Override
		public float[] reqCalibrateCoord() throws RemoteException {
			// Answered on the calling thread rather than queued, so the service gets the
			// listener's return value directly.
			return mListener.reqCalibrateCoord();
		}

		@Override
		public void notifyHomeKey() throws RemoteException {
			mHandler.obtainMessage(NOTIFYHOMEKEY).sendToTarget();
		}

		@Override
		public void notifyBackKey() throws RemoteException {
			mHandler.obtainMessage(NOTIFYBACKKEY).sendToTarget();
		}
	};

	/**
	 * All shortcuts in display order. mList holds subList views of it, so it must not be
	 * structurally changed after onCreate slices it.
	 */
	private ArrayList<ShortcutInfo> sWorkspaceItems = new ArrayList<ShortcutInfo>();
	/**
	 * One inner list per pager page, shared with PagerAdapter.
	 */
	private List<List<ShortcutInfo>> mList = new ArrayList<List<ShortcutInfo>>();
	private RadioGroup pager_flag;
	private RadioButton[] mRadioButtons;
	/**
	 * Shortcuts per page, equal to the number of icon slots a PagerFragment lays out.
	 */
	private static final int PAGE_ITEM_COUNT = PagerFragment.PAGE_ITEN_IDS.length;
	/**
	 * Icon density used for every app icon lookup.
	 */
	private int mIconDpi;
	private Workspace viewPager;
	private PagerAdapter mPagerAdapter;
	/**
	 * Index of the page shown; the page-change listener updates it, and doPrev and doNext read it.
	 */
	private int mCurrentPage;
	private int mPageCount;
	private PackageManager mPackageManager;

	/**
	 * Removing a view that is not attached throws; that is caught and printed, so calling this
	 * again does no harm.
	 */
	private void dismissDialog() {
		if (mDialogView != null) {
			try {
				mWindowManager.removeView(mDialogView);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Adds mDialogView as a full-screen phone-type overlay window. It is not focusable, so key
	 * input keeps going to the window behind. If the view is already attached, addView throws and
	 * the error is only printed.
	 */
	private void showDialog() {
		if (mDialogView != null) {
			try {
				LayoutParams mLayout = new LayoutParams();
				mLayout.type = LayoutParams.TYPE_PHONE;
				mLayout.format = PixelFormat.RGBA_8888;
				mLayout.flags = LayoutParams.FLAG_NOT_FOCUSABLE
						| LayoutParams.FLAG_NOT_TOUCH_MODAL;
				mLayout.width = LayoutParams.MATCH_PARENT;
				mLayout.height = LayoutParams.MATCH_PARENT;
				mLayout.gravity = Gravity.CENTER;
				try {
					mWindowManager.addView(mDialogView, mLayout);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Runs on the main thread, and each message first replaces the overlay view. While paused or
	 * with no SmartService it stops with nothing shown. With no HDMI link it shows the plug
	 * prompt. With HDMI, no Bluetooth flag in the service and the headset profile disconnected, it
	 * shows the Bluetooth prompt. Otherwise no overlay stays up.
	 */
	private Handler mStateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissDialog();
			mDialogView = inflater.inflate(R.layout.dialog, null);
			switch (msg.what) {
			case CHECKSTATE:
				SmartService sService = SmartService.getInstance();
				if (isPause || sService == null) {
					break;
				}
				if (!sService.isInHdmi) {
					Button button = (Button) mDialogView
							.findViewById(R.id.button);
					button.setText(R.string.hide);
					button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dismissDialog();
						}
					});
					ImageView image = (ImageView) mDialogView
							.findViewById(R.id.image);
					image.setImageResource(R.drawable.unconnect);
					image.setVisibility(View.VISIBLE);
					mDialogView.findViewById(R.id.progressBar).setVisibility(
							View.GONE);
					TextView tv = (TextView) mDialogView
							.findViewById(R.id.text_msg);
					tv.setText(R.string.plug_hdmi);
					showDialog();
				} else if (!SmartService.isConnectBT) {
					BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
					if (ba.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_DISCONNECTED) {
						Button button = (Button) mDialogView
								.findViewById(R.id.button);
						button.setText(R.string.OK);
						button.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(
										android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
								dismissDialog();
							}
						});

						// Made visible only in this prompt; the HDMI prompt leaves this button as
						// the layout defines it.
						Button button2 = (Button) mDialogView
								.findViewById(R.id.button2);
						button2.setVisibility(View.VISIBLE);
						button2.setText(R.string.hide);
						button2.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dismissDialog();
							}
						});

						ImageView image = (ImageView) mDialogView
								.findViewById(R.id.image);
						image.setImageResource(R.drawable.unconnect);
						image.setVisibility(View.VISIBLE);
						mDialogView.findViewById(R.id.progressBar)
								.setVisibility(View.GONE);
						TextView tv = (TextView) mDialogView
								.findViewById(R.id.text_msg);
						tv.setText(R.string.bt_disconn);
						showDialog();
					} else {
						dismissDialog();
					}
				} else
					dismissDialog();
				break;
			}
		}
	};

	/**
	 * Loads the shortcuts, splits them into pages and builds one radio indicator per page. The
	 * pager listener keeps mCurrentPage and the indicators in step.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_main);
		mPackageManager = this.getPackageManager();
		mWindowManager = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Icons are later loaded at the launcher's large-icon density.
		mIconDpi = activityManager.getLauncherLargeIconDensity();
		inflater = LayoutInflater.from(this);

		ibsetting = (ImageButton) findViewById(R.id.setting_ib);
		ibsetting.setOnClickListener(mlistener);

		// One page of PAGE_ITEM_COUNT shortcuts each, and one radio button per page.
		loadLocalShortcutInfos();
		// For 10 shortcuts and 4 per page this makes slices [0,4), [4,8) and [8,10): 3 pages, the
		// last holding 2.
		for (int i = 0; i < sWorkspaceItems.size(); i += PAGE_ITEM_COUNT) {
			mList.add(sWorkspaceItems.subList(i,
					Math.min(i + PAGE_ITEM_COUNT, sWorkspaceItems.size())));
		}
		mPageCount = mList.size();
		pager_flag = (RadioGroup) findViewById(R.id.pager_flag);
		mRadioButtons = new RadioButton[mPageCount];
		for (int i = 0; i < mPageCount; i++) {
			mRadioButtons[i] = (RadioButton) inflater.inflate(
					R.layout.pager_flag, pager_flag, false);
			pager_flag.addView(mRadioButtons[i]);
		}
		viewPager = (Workspace) findViewById(R.id.workspace);
		mPagerAdapter = new PagerAdapter(getSupportFragmentManager(), mList);
		viewPager.setAdapter(mPagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mCurrentPage = position;
				mRadioButtons[position].setChecked(true);
			}
		});
		// With no shortcuts there is no page and no button to check; otherwise page 0 is marked.
		if (mPageCount > 0) {
			mRadioButtons[mCurrentPage].setChecked(true);
		}
	}

	/**
	 * Starts SmartService so it runs apart from the binding, then binds with flags 0. Those flags
	 * do not create the service, so onServiceConnected fires only once a service answering the
	 * action is running in this package.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			startService(new Intent(getApplication(), SmartService.class));
			bindService(new Intent("com.rendara.service.TouchService").setPackage(getPackageName()),
					mServiceConnection, 0);
		} catch (Exception e) {
			e.printStackTrace();

		}
		// Cleared after binding and before checkState so the posted check is not ignored.
		isPause = false;
		mainActivity = this;
		checkState();
	}

	private View.OnClickListener mlistener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.setting_ib:
				startActivity(new Intent(MainActivity.this, Settings.class));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Posts instead of running the check, so a call from any thread is handled on the main thread
	 * after pending messages.
	 */
	public void checkState() {
		mStateHandler.obtainMessage(CHECKSTATE).sendToTarget();
	}

	/**
	 * Marks the activity paused first so a check still queued does nothing, then closes both
	 * overlays and unregisters the callback. unbindService does not call onServiceDisconnected, so
	 * that cleanup is repeated here.
	 */
	protected void onPause() {
		isPause = true;
		mainActivity = null;
		SmartService sService = SmartService.getInstance();
		if (sService != null) {
			sService.dismissDialog();
		}
		dismissDialog();
		try {
			if (mTouchService != null) {
				mTouchService.unRegisterTouchCallback(callback);
				mTouchService.reportPhoneUIStatus((byte) 3);
				mTouchService = null;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		unbindService(mServiceConnection);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The replay thread is quit with the activity, so none is left per instance.
		if (mHandlerThread != null)
			mHandlerThread.quit();
	}

	/**
	 * Rebuilds sWorkspaceItems from the activities answering a custom action, walking the results
	 * from last to first; results A, B, C become C, B, A. Each entry gets a launcher intent for
	 * that exact component, a label and an icon.
	 */
	private void loadLocalShortcutInfos() {
		sWorkspaceItems.clear();
		Intent smIntent = new Intent("com.foryou.intent.action.SmartLinkApp");
		List<ResolveInfo> apps = mPackageManager.queryIntentActivities(
				smIntent, PackageManager.GET_META_DATA);
		if (apps != null) {
			int N = apps.size();
			ResolveInfo rInfo = null;
			Intent intent = null;
			ShortcutInfo info = null;
			ResolveInfo resolveInfo = null;
			ComponentName oldComponent = null;
			ComponentName cn = null;
			Intent newIntent;
			List<ResolveInfo> infos = null;
			while (--N >= 0) {
				rInfo = apps.get(N);
				intent = new Intent(Intent.ACTION_MAIN, null);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.setComponent(new ComponentName(
						rInfo.activityInfo.packageName, rInfo.activityInfo.name));
				intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				if (intent.getAction() != null
						&& intent.getCategories() != null
						&& intent.getAction().equals(Intent.ACTION_MAIN)
						&& intent.getCategories().contains(
								Intent.CATEGORY_LAUNCHER)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
							| Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				info = new ShortcutInfo();
				resolveInfo = null;
				oldComponent = intent.getComponent();
				// Prefer the launcher activity of the same package that matches the component exactly
				newIntent = new Intent(intent.getAction(),null);
				newIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				newIntent.setPackage(oldComponent.getPackageName());
				infos = mPackageManager.queryIntentActivities(
						newIntent, 0);
				// Later matches overwrite earlier ones, so the last exact match wins.
				for (ResolveInfo i : infos) {
					cn = new ComponentName(i.activityInfo.packageName,
							i.activityInfo.name);
					if (cn.equals(oldComponent)) {
						resolveInfo = i;
					}
				}
				// If the component is not among the package's launcher activities, the intent is
				// resolved directly; that may also return null.
				if (resolveInfo == null) {
					resolveInfo = mPackageManager.resolveActivity(intent, 0);
				}
				if (resolveInfo != null) {
					info.mName = resolveInfo.activityInfo.loadLabel(
							mPackageManager).toString();
				}
				// mName stays null only when no activity resolved, and then the component's class
				// name is used.
				if (info.mName == null) {
					info.mName = intent.getComponent().getClassName();
				}
				// No icon is set when nothing resolved.
				info.mIcon = (resolveInfo != null) ? getFullResIcon(resolveInfo.activityInfo)
						: null;
				info.mIntent = intent;
				sWorkspaceItems.add(info);
			}
		}
	}

	/**
	 * Three specific packages get drawables bundled with this app. Any other activity's icon is
	 * read from its own application's resources. The system default app icon is used when those
	 * resources or the icon id are missing.
	 */
	private Drawable getFullResIcon(final ActivityInfo info) {
		if ("cn.sspace.tingshuo".equals(info.packageName)) {
			return getResources().getDrawable(R.drawable.tingshuo_icon);
		} else if ("com.sogou.map.android.maps".equals(info.packageName)) {
			return getResources().getDrawable(R.drawable.sougou_icon);
		} else if ("com.baidu.navi".equals(info.packageName)) {
			return getResources().getDrawable(R.drawable.baidu_icon);
		}
		Resources resources = null;
		try {
			resources = mPackageManager.getResourcesForApplication(info
					.applicationInfo);
		} catch (PackageManager.NameNotFoundException e) {
			resources = null;
		}
		if (resources != null) {
			// getIconResource gives the activity's icon or else its application's; 0 means neither
			// has one.
			int iconId = info.getIconResource();
			if (iconId != 0) {
				return getFullResIcon(resources, iconId);
			}
		}
		return getFullResDefaultActivityIcon();
	}

	/**
	 * Loads the drawable at mIconDpi; a missing resource or null result gives the system default
	 * icon instead.
	 */
	private Drawable getFullResIcon(Resources resources, int iconId) {
		Drawable d;
		try {
			d = resources.getDrawableForDensity(iconId, mIconDpi);
		} catch (Resources.NotFoundException e) {
			d = null;
		}

		return (d != null) ? d : getFullResDefaultActivityIcon();
	}

	/**
	 * Only moves the pager; the page-change listener then updates mCurrentPage and the indicator.
	 */
	public void doPrev(View v) {
		if (mCurrentPage > 0) {
			viewPager.setCurrentItem(mCurrentPage - 1);
		}
	}

	/**
	 * With 3 pages, a call on page 2 does nothing.
	 */
	public void doNext(View v) {
		if (mCurrentPage < mPageCount - 1) {
			viewPager.setCurrentItem(mCurrentPage + 1);
		}
	}

	/**
	 * Platform default app icon from system resources, loaded at the same density.
	 */
	private Drawable getFullResDefaultActivityIcon() {
		return getFullResIcon(Resources.getSystem(),
				android.R.mipmap.sym_def_app_icon);
	}

	/**
	 * State-saving pager adapter; each page is a new PagerFragment given the shared pager and its
	 * slice of shortcuts.
	 */
	private class PagerAdapter extends FragmentStatePagerAdapter {
		private List<List<ShortcutInfo>> mKeyList;

		public PagerAdapter(FragmentManager fm,
				List<List<ShortcutInfo>> keyList) {
			super(fm);
			this.mKeyList = keyList;
		}

		@Override
		public PagerFragment getItem(int position) {
			PagerFragment fragment = null;

			if (mKeyList != null && mKeyList.get(position) != null) {
				fragment = new PagerFragment();
				Bundle bundle = new Bundle();
				// The fragment's data comes from the setters below, not from this bundle.
				fragment.setArguments(bundle);
				fragment.setWorkspace(viewPager);
				fragment.setShortcuts(mKeyList.get(position));
			}
			return fragment;
		}

		@Override
		public int getCount() {
			// The page count follows the sliced list, so it matches the radio buttons built in
			// onCreate.
			return mKeyList == null ? 0 : mKeyList.size();
		}
	}

	/**
	 * Opens the device's home screen as a new task, leaving this activity in the background.
	 */
	public void doBackMobileHome(View v) {
		Intent mIntent = new Intent(Intent.ACTION_MAIN);
		mIntent.addCategory(Intent.CATEGORY_HOME);
		mIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(mIntent);
	}

	/**
	 * Calls SmartService.reqBackIVI when the service instance exists; otherwise shows a short
	 * toast.
	 */
	public void doBackCarHome(View v) {
		SmartService service = SmartService.getInstance();
		if (service != null) {
			service.reqBackIVI();
		} else {
			Toast.makeText(getApplicationContext(),
					getString(R.string.service_down), Toast.LENGTH_SHORT)
					.show();
		}
	}
}

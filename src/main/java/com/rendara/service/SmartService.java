/*
 * Runs as a sticky Android service that holds one Bluetooth RFCOMM link to a head unit and bridges
 * it to client apps through seven binder interfaces chosen by bind action. A headset connection,
 * seen either by the broadcast receiver or by the headset profile proxy, calls connectBT, which
 * queues mConnectRunnable on the "ProcotolThread" looper. That runnable accepts the socket, starts
 * the protocol reader, writer, timeout and dispatcher threads, and registers MsgNotifier callbacks
 * whose replies come back to ProcotolHandler. ProcotolHandler turns head-unit events into calls on
 * the matching listener lists. The shared flags isConnectBT and isInHdmi gate connecting, the
 * landscape overlay and app launches, while mLocked serializes connect, disconnect and the dialog
 * window.
 */
package com.rendara.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.garvarex.hdmi.mhl.R;
import com.rendara.MACAUDIOApplication;
import com.rendara.activity.CalibrationLandscape;
import com.rendara.home.MainActivity;
import com.rendara.procotol.MsgNotifier;
import com.rendara.procotol.ProcotolConstant;
import com.rendara.procotol.ProcotolDispatcher;
import com.rendara.procotol.ProcotolReader;
import com.rendara.procotol.ProcotolTimeoutWake;
import com.rendara.procotol.ProcotolUtils;
import com.rendara.procotol.ProcotolWriter;
import com.rendara.procotol.SimpleRequest;
import com.rendara.procotol.state.PhoneUIStatus;
import com.rendara.proxy.binder.callback.IAssistCallback;
import com.rendara.proxy.binder.callback.IInfoCallback;
import com.rendara.proxy.binder.callback.ILinkCallback;
import com.rendara.proxy.binder.callback.INaviCallback;
import com.rendara.proxy.binder.callback.IPlayBackCallback;
import com.rendara.proxy.binder.callback.IStatusCallback;
import com.rendara.proxy.binder.callback.ITouchCallback;
import com.rendara.proxy.binder.service.IAssistInterface;
import com.rendara.proxy.binder.service.IInfoInterface;
import com.rendara.proxy.binder.service.ILinkInterface;
import com.rendara.proxy.binder.service.INaviInterface;
import com.rendara.proxy.binder.service.IPlayBackInterface;
import com.rendara.proxy.binder.service.IStatusInterface;
import com.rendara.proxy.binder.service.ITouchInterface;
import com.rendara.proxy.utils.ServiceUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

@SuppressLint("NewApi")
public class SmartService extends Service {

	private static String TAG = SmartService.class.getName();
	/**
	 * Boolean key in the PREFS_NAME preferences. setForceLandscape writes it, while
	 * getForceLandscape reads it with false as the default.
	 */
	public static final String IS_FORCE_LANDSCAPE = "IS_FORCE_LANDSCAPE";
	public static final String PREFS_NAME = "prefs_default";
	/**
	 * The running instance, set in onCreate and cleared in onDestroy. The static ProcotolHandler
	 * reaches the service only through getInstance, so its cases depend on this field being set
	 * while messages are handled.
	 */
	private static SmartService mService = null;
	/**
	 * Preference file and key that carry isInHdmi across service restarts. onDestroy writes
	 * HDMI_CONNECTED or HDMI_DISCONNECTED, and onCreate reads it back, getting HDMI_UNKNOWN when
	 * nothing was ever saved.
	 */
	private final String HDMI_STATE_NAME = "jensen_hdmi_status";
	private final String HDMI_STATE = "jensen_hdmi_state";
	public static final int HDMI_UNKNOWN = -1; // HDMI unknown state
	public static final int HDMI_CONNECTED = 0; // HDMI connected
	public static final int HDMI_DISCONNECTED = 1; // HDMI disconnect
	/**
	 * Service record UUID for the listening RFCOMM socket. The head unit can only reach this
	 * server socket by connecting with the same UUID.
	 */
	private static final UUID MY_UUID = UUID
			.fromString("FAEBDC12-072C-B0A4-100A-5A618DC9401C");
	/**
	 * Static so ProcotolHandler can read it without the instance. It is true from a successful
	 * accept until unConnectBT, and it gates sendProcotol, the overlay, home and calibration
	 * launches and the state pushed to navi listeners.
	 */
	public static boolean isConnectBT = false;

	/**
	 * Key under which the address of the last accepted device is saved in PREFS_NAME. The shown
	 * code only writes it.
	 */
	private static final String LAST_BT_ADDRESS = "LAST_BT_ADDRESS";

	/**
	 * Restored from the saved HDMI state in onCreate. Both connect runnables refuse to accept
	 * while it is false, and forceLandscape, startHome, startCalibration and initLinkProcotol do
	 * nothing without it.
	 */
	public boolean isInHdmi = false;

	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothHeadset mBluetoothHeadset;
	private BluetoothServerSocket mServerSocket;
	/**
	 * Socket returned by accept for the current link. It is closed and cleared in unConnectBT,
	 * even when isConnectBT is already false.
	 */
	private BluetoothSocket mBTSocket;
	/**
	 * Device of the established link. The connect runnable compares its address with device to
	 * skip a second accept for the same peer, and unConnectBT reads its name for the toast before
	 * clearing it.
	 */
	private BluetoothDevice mCurrentBluetoothDevice;
	/**
	 * Target of the next connect attempt, set by connectBT before the attempt is queued. The
	 * runnables read its address and name, so connectBT must be called before any attempt runs.
	 */
	private BluetoothDevice device;
	// list
	private ArrayList<LinkListener> mLinkListenerList = new ArrayList<SmartService.LinkListener>();
	private ArrayList<AssistListener> mAssistListenerList = new ArrayList<SmartService.AssistListener>();
	private ArrayList<InfoListener> mInfoListenerList = new ArrayList<SmartService.InfoListener>();
	private ArrayList<PlayBackListener> mPlayBackListenerList = new ArrayList<SmartService.PlayBackListener>();
	private ArrayList<StatusListener> mStatusListenerList = new ArrayList<SmartService.StatusListener>();
	private ArrayList<NaviListener> mNaviListenerList = new ArrayList<SmartService.NaviListener>();
	private ArrayList<TouchListener> mTouchListenerList = new ArrayList<SmartService.TouchListener>();

	private GenericHardwareObserver mHdmiObserver = null;

	private final IntentFilter mAdapterIntentFilter = new IntentFilter();

	// params
	public Handler mHandler;
	/**
	 * Last TTS delay reported by the head unit. -1 means none has been reported yet, so
	 * REQTTSDELAY forwards nothing until the first TTSDELAY message arrives.
	 */
	private int aTTSDelay = -1;
	/**
	 * Zero-size overlay window that holds the display in landscape. It is non-null exactly while
	 * it is added to the window manager, which stops forceLandscape from adding it twice.
	 */
	private View mFlagView;
	private HandlerThread mHandlerThread;

	/**
	 * Monitor shared by mConnectRunnable, acceptRunnable, unConnectBT and the dialog methods. A
	 * disconnect therefore cannot interleave with an accept or with a show or dismiss of the
	 * dialog.
	 */
	private Object mLocked = new Object();

	/**
	 * Inflated once in onCreate and reused by every dialog variant. mDialogShowing records whether
	 * it is currently added to mWindowManager.
	 */
	private View mDialogView;
	private boolean mDialogShowing;
	private Handler mAcceptHandler;
	/** 锁屏对象 */
	private PowerManager.WakeLock mWakeLock;
	/** 常量 */
	private static final int SENDPHONEUISTATE = -100;
	/**
	 * Internal what codes are negative. SENDPHONEUISTATE carries a Byte in obj, REQTTSDELAY and
	 * SENDCONNECTIONSTATE carry a NaviListener, and SENDORIENTATION carries a Configuration
	 * orientation in arg1.
	 */
	private static final int REQTTSDELAY = -200;
	private static final int SENDORIENTATION = -300;
	private static final int SENDCONNECTIONSTATE = -400;

	/**
	 * Streams of mBTSocket for the current link. sendProcotol locks on the output stream, so
	 * frames written by different threads are not interleaved.
	 */
	private InputStream mBtInputStream;

	private OutputStream mBtOutputStream;
	/**
	 * Last playback status passed to the head unit, starting at 3. notifyVideoStatus forwards only
	 * changes, and initLinkProcotol resends it on every new link.
	 */
	private int mVideoStatus = 3; // 播放状态

	private WindowManager mWindowManager;

	/** Listens for Bluetooth adapter and headset connection changes. */
	private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		// Bluetooth going off tears down the link, the listener socket and the headset proxy.
		// Bluetooth coming on rebuilds the listener socket and asks for the proxy again, whose
		// onServiceConnected then connects to a headset that is already connected. Intermediate
		// turning states are ignored.
		@SuppressLint("ShowToast")
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
						BluetoothAdapter.ERROR);
				switch (state) {
				case BluetoothAdapter.STATE_OFF:
					unConnectBT(null);
					closeServerSocket();
					if (mBluetoothAdapter != null && mBluetoothHeadset != null)
						mBluetoothAdapter.closeProfileProxy(
								BluetoothProfile.HEADSET, mBluetoothHeadset);
					break;
				case BluetoothAdapter.STATE_TURNING_OFF:

					break;
				case BluetoothAdapter.STATE_ON:
					if (mBluetoothAdapter != null
							&& mBluetoothAdapter.isEnabled()) {
						createServerSocket();
						mBluetoothAdapter.getProfileProxy(
								getApplicationContext(),
								mHeadsetServiceListener, BluetoothProfile.HEADSET);
					}
					break;
				case BluetoothAdapter.STATE_TURNING_ON:

					break;
				}
			}else if(BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)){
				//Adapter.ACTION_BOND_STATE_CHANGED用于广播绑定状态的改变，如：取消配对  
			}else if(BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)){
				
			}else if(BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)){  
				  
            } else if(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)){  
               
                	// A headset disconnect calls unConnectBT with null, so no reconnect is queued.
                	// A headset connect queues an accept for that device through connectBT.
                	BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, -1);
                    if(state == BluetoothHeadset.STATE_DISCONNECTED){
                    	unConnectBT(null);
                    }
                    if(state == BluetoothHeadset.STATE_CONNECTED){
                    	connectBT(device);
                    }
            }  
		}
	};

	public final class HeadsetServiceListener implements
			BluetoothProfile.ServiceListener {
		/**
		 * Keeps the proxy for the later closeProfileProxy and connects to the first listed device
		 * whose state is STATE_CONNECTED, so with two connected headsets only the first in list
		 * order is used.
		 */
		public void onServiceConnected(int profile, BluetoothProfile proxy) {

			mBluetoothHeadset = (BluetoothHeadset) proxy;
			List<BluetoothDevice> lst = mBluetoothHeadset.getConnectedDevices();
			for (BluetoothDevice bluetoothDevice : lst) {
				if (mBluetoothHeadset.getConnectionState(bluetoothDevice) == BluetoothProfile.STATE_CONNECTED) {
					connectBT(bluetoothDevice);
					break;
				}
			}
		}

		/**
		 * Clearing the proxy makes the Bluetooth-off branch and onDestroy skip closeProfileProxy.
		 */
		public void onServiceDisconnected(int profile) {
			mBluetoothHeadset = null;
		}
	}

	private HeadsetServiceListener mHeadsetServiceListener = new HeadsetServiceListener();

	/**
	 * Binder returned for the assist bind action. Its register and unregister methods set the
	 * pattern that every binder below repeats for its own list and listener type.
	 */
	private IBinder mAssistBinder = new IAssistInterface.Stub() {

		// A callback is a duplicate when its binder equals one already stored, in which case the
		// call returns silently. linkToDeath runs before add, so if the client process is already
		// dead the RemoteException propagates and nothing is stored. This method also locks the
		// stub itself on top of the list.
		@Override
		public synchronized void registerAssistCallback(
				IAssistCallback aCallback) throws RemoteException {
			if (aCallback == null) {
				throw new NullPointerException(
						"aCallback is null in registerAssistCallback");
			}
			synchronized (mAssistListenerList) {
				IBinder binder = aCallback.asBinder();
				final int size = mAssistListenerList.size();
				for (int i = 0; i < size; i++) {
					AssistListener test = mAssistListenerList.get(i);
					if (binder.equals(test.mListener.asBinder())) {
						return;
					}
				}
				AssistListener l = new AssistListener(aCallback);
				binder.linkToDeath(l, 0);
				mAssistListenerList.add(l);
			}
		}

		// The loop stops at the first match, since the condition also tests l == null. An unknown
		// callback is ignored, and a match is both removed and unlinked from death notification.
		@Override
		public void unRegisterAssistCallback(IAssistCallback aCallback)
				throws RemoteException {
			if (aCallback == null) {
				throw new NullPointerException(
						"aCallback is null in unRegisterTouchCallback");
			}

			synchronized (mAssistListenerList) {
				IBinder binder = aCallback.asBinder();
				AssistListener l = null;
				for (int i = 0, size = mAssistListenerList.size(); i < size
						&& l == null; i++) {
					AssistListener test = mAssistListenerList.get(i);
					if (binder.equals(test.mListener.asBinder())) {
						l = test;
					}
				}
				if (l != null) {
					mAssistListenerList.remove(l);
					binder.unlinkToDeath(l, 0);
				}
			}
		}
	};

	/**
	 * Same register and unregister pattern as the assist binder, applied to mInfoListenerList.
	 */
	private IBinder mInfoBinder = new IInfoInterface.Stub() {

		@Override
		public void registerInfoCallback(IInfoCallback aCallback)
				throws RemoteException {
			if (aCallback == null) {
				throw new NullPointerException(
						"aCallback is null in registerInfoCallback");
			}

			synchronized (mInfoListenerList) {
				IBinder binder = aCallback.asBinder();
				final int size = mInfoListenerList.size();
				for (int i = 0; i < size; i++) {
					InfoListener test = mInfoListenerList.get(i);
					if (binder.equals(test.mListener.asBinder())) {
						return;
					}
				}

				InfoListener l = new InfoListener(aCallback);
				binder.linkToDeath(l, 0);
				mInfoListenerList.add(l);
			}
		}

		@Override
		public void unRegisterInfoCallback(IInfoCallback aCallback)
				throws RemoteException {
			if (aCallback == null) {
				throw new NullPointerException(
						"aCallback is null in unRegisterTouchCallback");
			}

			synchronized (mInfoListenerList) {
				IBinder binder = aCallback.asBinder();
				InfoListener l = null;
				for (int i = 0, size = mInfoListenerList.size(); i < size
						&& l == null; i++) {
					InfoListener test = mInfoListenerList.get(i);
					if (binder.equals(test.mListener.asBinder())) {
						l = test;
					}
				}
				if (l != null) {
					mInfoListenerList.remove(l);
					binder.unlinkToDeath(l, 0);
				}
			}
		}

	};

	/**
	 * Same register and unregister pattern as the assist binder, applied to mLinkListenerList.
	 */
	private IBinder mLinkBinder = new ILinkInterface.Stub() {

		@Override
		public void registerLinkCallback(ILinkCallback aCallback)
				throws RemoteException {
			if (aCallback == null) {
				throw new NullPointerException(
						"aCallback is null in registerLinkCallback");
			}

			synchronized (mLinkListenerList) {
				IBinder binder = aCallback.asBinder();
				final int size = mLinkListenerList.size();
				for (int i = 0; i < size; i++) {
					LinkListener test = mLinkListenerList.get(i);
					if (binder.equals(test.mListener.asBinder())) {
						return;
					}
				}

				LinkListener l = new LinkListener(aCallback);
				binder.linkToDeath(l, 0);
				mLinkListenerList.add(l);
			}
		}

		@Override
		public void unRegisterLinkCallback(ILinkCallback aCallback)
				throws RemoteException {
			if (aCallback == null) {
				throw new NullPointerException(
						"aCallback is null in unRegisterTouchCallback");
			}

			synchronized (mLinkListenerList) {
				IBinder binder = aCallback.asBinder();
				LinkListener l = null;
				for (int i = 0, size = mLinkListenerList.size(); i < size
						&& l == null; i++) {
					LinkListener test = mLinkListenerList.get(i);
					if (binder.equals(test.mListener.asBinder())) {
						l = test;
					}
				}
				if (l != null) {
					mLinkListenerList.remove(l);
					binder.unlinkToDeath(l, 0);
				}
			}
		}

	};

	/**
	 * Besides registration, this binder relays GPS and TTS requests from the client to the head
	 * unit through ProcotolConstant.
	 */
	private IBinder mNaviBinder = new INaviInterface.Stub() {

		@Override
		public void registerNaviCallback(INaviCallback aCallback)
				throws RemoteException {
			if (aCallback == null) {
				throw new NullPointerException(
						"aCallback is null in registerNaviCallback");
			}

			synchronized (mNaviListenerList) {
				IBinder binder = aCallback.asBinder();
				final int size = mNaviListenerList.size();
				for (int i = 0; i < size; i++) {
					NaviListener test = mNaviListenerList.get(i);
					if (binder.equals(test.mListener.asBinder())) {
						return;
					}
				}

				NaviListener l = new NaviListener(aCallback);
				binder.linkToDeath(l, 0);
				mNaviListenerList.add(l);
				// The new client gets the last known TTS delay asynchronously on ProcotolThread.
				// It also gets the current link state at once on the calling binder thread, so it
				// need not wait for the next connect or disconnect.
				mHandler.obtainMessage(REQTTSDELAY, l).sendToTarget();
				if (isConnectBT) {
					aCallback.onConnected();
				} else {
					aCallback.onDisconnected();
				}
			}
		}

		@Override
		public void unRegisterNaviCallback(INaviCallback aCallback)
				throws RemoteException {
			if (aCallback == null) {
				throw new NullPointerException(
						"aCallback is null in unRegisterNaviCallback");
			}

			synchronized (mNaviListenerList) {
				IBinder binder = aCallback.asBinder();
				NaviListener l = null;
				for (int i = 0, size = mNaviListenerList.size(); i < size
						&& l == null; i++) {
					NaviListener test = mNaviListenerList.get(i);
					if (binder.equals(test.mListener.asBinder())) {
						l = test;
					}
				}
				if (l != null) {
					mNaviListenerList.remove(l);
					binder.unlinkToDeath(l, 0);
				}
			}
		}

		@Override
		public void notifyTTSOutPut(final boolean aIsStart)
				throws RemoteException {
			// The toast is posted to mHandler because it needs a Looper thread. The TTS request
			// itself is sent straight from the binder thread.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(
							getApplicationContext(),
							aIsStart ? getString(R.string.bip_start)
									: getString(R.string.bip_stop),
							Toast.LENGTH_SHORT).show();
				}
			});
			ProcotolConstant.reqTTSOutPut(aIsStart);
		}

		@Override
		public void setGpsDataFrequency(int frequency) throws RemoteException {
			ProcotolConstant.setGpsDataFrequency(frequency, mHandler);
		}

		@Override
		public void startGps() throws RemoteException {
			// reqGps is called with 1 to start GPS and 2 to stop it.
			ProcotolConstant.reqGps(1, mHandler);
		}

		@Override
		public void stopGps() throws RemoteException {
			ProcotolConstant.reqGps(2, mHandler);
		}

		@Override
		public boolean setGpsProtocolType(int protocolType)
				throws RemoteException {
			// True only when the head unit answered with the type asked for; no link or no
			// answer gives a null Bundle.
			Bundle result = ProcotolConstant.setGpsProtocolType(protocolType, mHandler);
			return result != null && result.getInt("gpsprotocol") == protocolType;
		}

	};

	/**
	 * Same registration pattern as the assist binder for mPlayBackListenerList. The binder also
	 * forwards the client's playback state.
	 */
	private IBinder mPlayBackBinder = new IPlayBackInterface.Stub() {

		@Override
		public void registerPlayBackCallback(IPlayBackCallback aCallback)
				throws RemoteException {
			if (aCallback == null) {
				throw new NullPointerException(
						"aCallback is null in registerPlayBackCallback");
			}

			synchronized (mPlayBackListenerList) {
				IBinder binder = aCallback.asBinder();
				final int size = mPlayBackListenerList.size();
				for (int i = 0; i < size; i++) {
					PlayBackListener test = mPlayBackListenerList.get(i);
					if (binder.equals(test.mListener.asBinder())) {
						return;
					}
				}

				PlayBackListener l = new PlayBackListener(aCallback);
				binder.linkToDeath(l, 0);
				mPlayBackListenerList.add(l);
			}
		}

		@Override
		public void unRegisterPlayBackCallback(IPlayBackCallback aCallback)
				throws RemoteException {
			if (aCallback == null) {
				throw new NullPointerException(
						"aCallback is null in unRegisterPlayBackCallback");
			}

			synchronized (mPlayBackListenerList) {
				IBinder binder = aCallback.asBinder();
				PlayBackListener l = null;
				for (int i = 0, size = mPlayBackListenerList.size(); i < size
						&& l == null; i++) {
					PlayBackListener test = mPlayBackListenerList.get(i);
					if (binder.equals(test.mListener.asBinder())) {
						l = test;
					}
				}
				if (l != null) {
					mPlayBackListenerList.remove(l);
					binder.unlinkToDeath(l, 0);
				}
			}
		}

		// Only a change is forwarded. For example, status 3 reported twice sends nothing, while a
		// later 1 updates mVideoStatus and sends one notification.
		@Override
		public void notifyVideoStatus(int status) throws RemoteException {
			if (status != mVideoStatus) {
				mVideoStatus = status;
				ProcotolConstant.notifyMediaPlayPauseStatus(mVideoStatus);
			}
		}
	};

	/**
	 * Same register and unregister pattern as the assist binder, applied to mStatusListenerList.
	 */
	private IBinder mStatusBinder = new IStatusInterface.Stub() {

		@Override
		public void registerStatusCallback(IStatusCallback aCallback)
				throws RemoteException {
			if (aCallback == null) {
				throw new NullPointerException(
						"aCallback is null in registerStatusCallback");
			}

			synchronized (mStatusListenerList) {
				IBinder binder = aCallback.asBinder();
				final int size = mStatusListenerList.size();
				for (int i = 0; i < size; i++) {
					StatusListener test = mStatusListenerList.get(i);
					if (binder.equals(test.mListener.asBinder())) {
						return;
					}
				}

				StatusListener l = new StatusListener(aCallback);
				binder.linkToDeath(l, 0);
				mStatusListenerList.add(l);
			}
		}

		@Override
		public void unRegisterStatusCallback(IStatusCallback aCallback)
				throws RemoteException {
			if (aCallback == null) {
				throw new NullPointerException(
						"aCallback is null in unRegisterStatusCallback");
			}

			synchronized (mStatusListenerList) {
				IBinder binder = aCallback.asBinder();
				StatusListener l = null;
				for (int i = 0, size = mStatusListenerList.size(); i < size
						&& l == null; i++) {
					StatusListener test = mStatusListenerList.get(i);
					if (binder.equals(test.mListener.asBinder())) {
						l = test;
					}
				}
				if (l != null) {
					mStatusListenerList.remove(l);
					binder.unlinkToDeath(l, 0);
				}
			}
		}

	};

	/**
	 * Same registration pattern as the assist binder for mTouchListenerList. The binder also
	 * handles calibration, home and phone UI status requests.
	 */
	private IBinder mTouchBinder = new ITouchInterface.Stub() {

		@Override
		public void registerTouchCallback(ITouchCallback aCallback)
				throws RemoteException {
			if (aCallback == null) {
				throw new NullPointerException(
						"aCallback is null in registerTouchCallback");
			}

			synchronized (mTouchListenerList) {
				IBinder binder = aCallback.asBinder();
				final int size = mTouchListenerList.size();
				for (int i = 0; i < size; i++) {
					TouchListener test = mTouchListenerList.get(i);
					if (binder.equals(test.mListener.asBinder())) {
						return;
					}
				}

				TouchListener l = new TouchListener(aCallback);
				binder.linkToDeath(l, 0);
				mTouchListenerList.add(l);
			}
		}

		@Override
		public void unRegisterTouchCallback(ITouchCallback aCallback)
				throws RemoteException {
			if (aCallback == null) {
				throw new NullPointerException(
						"aCallback is null in unRegisterTouchCallback");
			}

			synchronized (mTouchListenerList) {
				IBinder binder = aCallback.asBinder();
				TouchListener l = null;
				for (int i = 0, size = mTouchListenerList.size(); i < size
						&& l == null; i++) {
					TouchListener test = mTouchListenerList.get(i);
					if (binder.equals(test.mListener.asBinder())) {
						l = test;
					}
				}
				if (l != null) {
					mTouchListenerList.remove(l);
					binder.unlinkToDeath(l, 0);
				}
			}
		}

		@Override
		public void reqCalibrate(final int state) throws RemoteException {
			// State 1 removes the landscape overlay. Any other state restores it, but only if the
			// saved preference asks for it. The overlay is changed on mHandler's thread, because a
			// binder thread has no Looper for the window.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (state == 1) {
						unForceLandscape();
					} else {
						if (getForceLandscape()) {
							forceLandscape();
						}
					}
				}
			});
			ProcotolConstant.reqCalibrate(mHandler, state);

		}

		@Override
		public void showScreen(boolean aShow) throws RemoteException {
		}

		@Override
		public void showHome() throws RemoteException {
			startHome();
		}

		// The status is debounced. Each call cancels a pending SENDPHONEUISTATE and schedules a
		// new one 50 ms later, so a burst such as 1, 2, 3 within 50 ms sends only 3. The value is
		// kept in mPhoneUIStatus so initLinkProcotol can resend it on a new link.
		@Override
		public void reportPhoneUIStatus(byte aStatus) throws RemoteException {
			mPhoneUIStatus = aStatus;
			mHandler.removeMessages(SENDPHONEUISTATE);
			mHandler.sendMessageDelayed(
					mHandler.obtainMessage(SENDPHONEUISTATE, aStatus), 50);
		}

	};

	private byte mPhoneUIStatus = 3;

	public static SmartService getInstance() {
		return mService;
	}

	/**
	 * Any previous listening socket is closed first, so only one listener at a time holds the
	 * UUID. The adapter's own name becomes the service record name.
	 */
	private void createServerSocket() {
		try {
			if (mBluetoothAdapter != null && mServerSocket != null)
				mServerSocket.close();
			mServerSocket = mBluetoothAdapter
					.listenUsingRfcommWithServiceRecord(
							mBluetoothAdapter.getName(), MY_UUID);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Clearing the field makes both connect runnables skip accepting until createServerSocket runs
	 * again.
	 */
	private void closeServerSocket() {
		if (mServerSocket != null) {
			try {
				mServerSocket.close();
				mServerSocket = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Death recipient that pairs a client callback with its list. When the client process dies,
	 * binderDied drops the entry under the list lock and unlinks itself. InfoListener and the
	 * other listener classes below behave the same way for their own lists.
	 */
	private final class AssistListener implements IBinder.DeathRecipient {

		final IAssistCallback mListener;

		AssistListener(IAssistCallback listener) {
			mListener = listener;
		}

		@Override
		public void binderDied() {
			synchronized (mAssistListenerList) {
				mAssistListenerList.remove(this);
			}

			if (mListener != null) {
				mListener.asBinder().unlinkToDeath(this, 0);
			}
		}
	}

	private final class InfoListener implements IBinder.DeathRecipient {

		final IInfoCallback mListener;

		InfoListener(IInfoCallback listener) {
			mListener = listener;
		}

		@Override
		public void binderDied() {
			synchronized (mInfoListenerList) {
				mInfoListenerList.remove(this);
			}

			if (mListener != null) {
				mListener.asBinder().unlinkToDeath(this, 0);
			}
		}
	}

	private final class LinkListener implements IBinder.DeathRecipient {

		final ILinkCallback mListener;

		LinkListener(ILinkCallback listener) {
			mListener = listener;
		}

		@Override
		public void binderDied() {
			synchronized (mLinkListenerList) {
				mLinkListenerList.remove(this);
			}

			if (mListener != null) {
				mListener.asBinder().unlinkToDeath(this, 0);
			}
		}
	}

	private final class NaviListener implements IBinder.DeathRecipient {

		final INaviCallback mListener;

		NaviListener(INaviCallback listener) {
			mListener = listener;
		}

		@Override
		public void binderDied() {
			synchronized (mNaviListenerList) {
				mNaviListenerList.remove(this);
			}

			if (mListener != null) {
				mListener.asBinder().unlinkToDeath(this, 0);
			}
		}
	}

	private final class PlayBackListener implements IBinder.DeathRecipient {

		final IPlayBackCallback mListener;

		PlayBackListener(IPlayBackCallback listener) {
			mListener = listener;
		}

		@Override
		public void binderDied() {
			synchronized (mPlayBackListenerList) {
				mPlayBackListenerList.remove(this);
			}

			if (mListener != null) {
				mListener.asBinder().unlinkToDeath(this, 0);
			}
		}
	}

	private final class StatusListener implements IBinder.DeathRecipient {

		final IStatusCallback mListener;

		StatusListener(IStatusCallback listener) {
			mListener = listener;
		}

		@Override
		public void binderDied() {
			synchronized (mStatusListenerList) {
				mStatusListenerList.remove(this);
			}

			if (mListener != null) {
				mListener.asBinder().unlinkToDeath(this, 0);
			}
		}
	}

	private final class TouchListener implements IBinder.DeathRecipient {

		final ITouchCallback mListener;

		TouchListener(ITouchCallback listener) {
			mListener = listener;
		}

		@Override
		public void binderDied() {
			synchronized (mTouchListenerList) {
				mTouchListenerList.remove(this);
			}

			if (mListener != null) {
				mListener.asBinder().unlinkToDeath(this, 0);
			}

		}

	}

	/**
	 * Writes a protocol frame to the SPP link.
	 * @param procotol
	 */
	public void sendProcotol(byte[] procotol) {
		// The frame is written only while the link is up. The write and flush hold the stream lock
		// together so a concurrent frame cannot split them. A write IOException is only printed
		// and does not end the link, and with no link the caller gets a toast instead.
		if (isConnectBT && mBtOutputStream != null) {
			synchronized (mBtOutputStream) {
				try {
					mBtOutputStream.write(procotol);
					mBtOutputStream.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			Toast.makeText(getApplicationContext(),
					getString(R.string.no_connection), Toast.LENGTH_SHORT)
					.show();
		}
	}

	public void setForceLandscape(boolean isForceLandscape) {
		// commit writes synchronously, so a following getForceLandscape already sees the new
		// value. The overlay is then applied or removed at once.
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(IS_FORCE_LANDSCAPE, isForceLandscape);
		edit.commit();
		if (isForceLandscape) {
			forceLandscape();
		} else {
			unForceLandscape();
		}
	}

	public boolean getForceLandscape() {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		boolean isForceLandscape = prefs.getBoolean(IS_FORCE_LANDSCAPE, false);
		return isForceLandscape;
	}

	/**
	 * The overlay is created only with an active link in HDMI mode. A mFlagView that is still set
	 * means the overlay is already shown, so no second window is added.
	 */
	private void forceLandscape() {
		if (isConnectBT && isInHdmi) {
			if (mFlagView == null) {
				mFlagView = new View(getApplicationContext());
				WindowManager mWindow = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
				// A 0x0, non-focusable system overlay takes no space and no input. Its requested
				// landscape orientation is what the window manager honors while the window exists.
				WindowManager.LayoutParams mLayout = new WindowManager.LayoutParams(0, 0,
						WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
						WindowManager.LayoutParams.FLAG_FULLSCREEN
								| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
						PixelFormat.RGBX_8888);
				mLayout.gravity = Gravity.TOP;
				mLayout.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				mWindow.addView(mFlagView, mLayout);
			}
		}
	}

	/**
	 * Removes the forced landscape overlay.
	 */
	public void unForceLandscape() {
		// Removal goes through the window service and clears mFlagView, so a later forceLandscape
		// can add it again. Calling this with no overlay does nothing.
		if (mFlagView != null) {
			WindowManager mWindow = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			mWindow.removeView(mFlagView);
			mFlagView = null;
		}
	}

	/**
	 * Runs once per new link, from the connect runnable while it holds mLocked. It applies the
	 * saved overlay, registers mHandler or MsgNotifier targets for each head-unit event kind,
	 * resends the phone UI status, and then starts authentication. The reply to authentication
	 * arrives as CON_REQ_AUTH_START, which continues the handshake.
	 */
	private void initLinkProcotol() {
		if (isConnectBT && isInHdmi) {
			if (getForceLandscape()) {
				forceLandscape();
			}

			ProcotolConstant.registTouch(mHandler);

			ProcotolConstant.registReportReqCalibrateCoord(mHandler);

			ProcotolConstant.registStartHome(new MsgNotifier(mHandler,
					ProcotolHandler.STARTHOME));

			ProcotolConstant.registMediaCtr(new MsgNotifier(mHandler,
					ProcotolHandler.MEDIACTR));

			ProcotolConstant.registTTSDelay(new MsgNotifier(mHandler,
					ProcotolHandler.TTSDELAY));

			ProcotolConstant.registNotifyKey(new MsgNotifier(mHandler,
					ProcotolHandler.NOTIFYKEY));

			ProcotolConstant.registStartCalibration(new MsgNotifier(mHandler,
					ProcotolHandler.STARTCALIBRATION));

			ProcotolConstant.registRes_carinfo(new MsgNotifier(mHandler,
					ProcotolHandler.RES_CARINFO));

			ProcotolConstant.registGpsDataReportNew(new MsgNotifier(mHandler,
					ProcotolHandler.GPS_DATA_REPORT_NEW));

			// Going through the stub reuses the 50 ms debounce, so the status reaches the head
			// unit as a SENDPHONEUISTATE message.
			try {
				((ITouchInterface.Stub) mTouchBinder).reportPhoneUIStatus(mPhoneUIStatus);
			} catch (RemoteException e) {
				e.printStackTrace();
			}

			ProcotolConstant.sendConReqAuthStart(new MsgNotifier(mHandler,
					ProcotolHandler.CON_REQ_AUTH_START));
			ProcotolConstant.notifyMediaPlayPauseStatus(mVideoStatus);
		}
	}

	/**
	 * Runs on the "ProcotolThread" looper. The ProcotolConstant codes share the what space with
	 * the named constants and the negative internal codes, so new codes must avoid all of them.
	 */
	public static final class ProcotolHandler extends Handler {

		/**
		 * Codes for MsgNotifier replies handled below. They are positive and distinct from the
		 * negative internal codes.
		 */
		private static final int STARTHOME = 3;
		/** start calibration */
		private static final int STARTCALIBRATION = 8;
		/** media control */
		private static final int MEDIACTR = 4;
		/** key notification */
		private static final int NOTIFYKEY = 7;
		/** connection authentication started */
		private static final int CON_REQ_AUTH_START = 5;
		/** tts delay */
		private static final int TTSDELAY = 6;
		/** gps data report */
		private static final int GPS_DATA_REPORT_NEW = 16;
		private static final int RES_CARINFO = 10;
		private static final int REQ_PROCOTOL_VERSION = 11;
		private Runnable reqProcotolVersionRunnable = new Runnable() {

			@Override
			public void run() {
				ProcotolConstant
						.sendReqProcotolVersion(new MsgNotifier(
								ProcotolHandler.this, REQ_PROCOTOL_VERSION));
			}
		};

		ProcotolHandler(Looper looper) {
			super(looper);
		}

		/**
		 * A Bundle payload is unpacked into b, and cases that need a payload skip when it is
		 * absent. The service is looked up on each message, so every case relies on mService still
		 * being set.
		 */
		@Override
		public void handleMessage(final Message msg) {
			Bundle b = null;
			if (msg.obj != null && msg.obj instanceof Bundle) {
				b = (Bundle) msg.obj;
			}
			switch (msg.what) {
			case STARTHOME:
				SmartService.getInstance().startHome();
				MACAUDIOApplication.saveLog("进入APP");
				break;
			case REQTTSDELAY:
				// Skipped while no delay has been reported. TTSDELAY later broadcasts the value to
				// every navi listener, including this one.
				if (getInstance().aTTSDelay != -1) {
					NaviListener l = (NaviListener) msg.obj;
					try {
						l.mListener.reqTTSDelay(getInstance().aTTSDelay);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				break;
			case MEDIACTR:
				if (b != null) {
					byte aMediaCtr = b.getByte("mediaCtr");
					getInstance().notifyMediaCtr(aMediaCtr);
				}
				break;
			case ProcotolConstant.TOUCH:
				if (b != null) {
					MotionEvent event = b.getParcelable("motion");
					getInstance().notifyOnTouch(event);
				}
				break;

			case ProcotolConstant.Report_Req_CalibrateCoord:
				getInstance().notifyReqCalibrateCoord();
				break;
			case TTSDELAY:
				if (b != null) {
					getInstance().aTTSDelay = b.getInt("aTTSDelay");
					getInstance().reportTTSDelay(getInstance().aTTSDelay);
				}
				break;
			case NOTIFYKEY:
				if (b != null) {
					byte keyType = b.getByte("keyType");
					MACAUDIOApplication.saveLog("按键消息：" + keyType);
					// Key 1 opens the head unit home app and key 3 the phone's home screen, and
					// neither reaches the listeners. Any other key goes to notifyKey, whose cases
					// handle 1 and 2, so only 2 produces a back-key callback from here.
					if (keyType == 1) {
						SmartService.getInstance().startHome();
					} else if (keyType == 3) {
						SmartService.getInstance().startMobileHome();
					} else
						getInstance().notifyKey(keyType);
				}
				break;
			case REQ_PROCOTOL_VERSION:
				break;
			case CON_REQ_AUTH_START:
				// The handshake reply sends the device id and the screen size and orientation. The
				// protocol version request is posted to run after this message, not inside it.
				ProcotolConstant.sendDeviceId(getInstance().getPhoneDeviceId(), new MsgNotifier(getInstance().mHandler, ProcotolConstant.NONE));
				getInstance().reportScreen();
				post(reqProcotolVersionRunnable);
				break;
			case STARTCALIBRATION:
				SmartService.getInstance().startCalibration();
				break;
			case ProcotolConstant.PhoneUIStatus: // phone UI status sent
				getInstance().reportIsLandscape();
				break;
			case RES_CARINFO:
				break;
			case SENDORIENTATION: {
				// arg1 uses the values of Configuration.orientation. reportIsLandscape and
				// reportScreen use the same encoding. The single payload byte is 1 for landscape
				// and 0 otherwise.
				boolean isLandscape = msg.arg1 == Configuration.ORIENTATION_LANDSCAPE;
				new SimpleRequest(ProcotolUtils.getProcotol(
						(byte) 114,
						(byte) 8,
						new byte[] { (byte) (isLandscape ? 1 : 0) }))
						.sendRequest();
				break;
			}
			// The listener's onConnected or onDisconnected call is delivered on ProcotolThread. A
			// failure is printed and the listener stays registered.
			case SENDCONNECTIONSTATE: {
				NaviListener l = (NaviListener) msg.obj;
				try {
					if (isConnectBT) {
						l.mListener.onConnected();
					} else {
						l.mListener.onDisconnected();
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			}
			case SENDPHONEUISTATE: {
				byte aStatus = (Byte) msg.obj;
				// The reply uses what PhoneUIStatus, which reports the current orientation once the
				// status has been sent.
				new PhoneUIStatus(aStatus, new MsgNotifier(this, ProcotolConstant.PhoneUIStatus)).sendRequest();
				break;
			}
			case GPS_DATA_REPORT_NEW:
				if(b != null) {
					byte[] gpsdata = b.getByteArray("gpsdata");
					getInstance().notifyGpsData(gpsdata);
				}
				break;
			}

		}
	}

	/**
	 * Returns the long side of the physical display, including system bars where the platform
	 * exposes it. For example, a portrait phone whose metrics give 1080x1794 and whose real size
	 * is 1080x1920 returns 1920.
	 */
	private int getHeightForDiffVersion() {
		int androidVersion = Build.VERSION.SDK_INT;
		DisplayMetrics dm = getDisplayMetrics();
		int width = (dm.widthPixels > dm.heightPixels) ? dm.widthPixels
				: dm.heightPixels;
		Display disp = mWindowManager.getDefaultDisplay();
		int screenH = (dm.widthPixels > dm.heightPixels) ? dm.heightPixels
				: dm.widthPixels;
		Point realSize = new Point();
		// JELLY_BEAN is level 16, so levels 17 and up use getRealSize.
		if (androidVersion > Build.VERSION_CODES.JELLY_BEAN) { // Android 4.2 and above
			disp.getRealSize(realSize);
			screenH = (realSize.y > realSize.x) ? realSize.y : realSize.x;
		} else { // older versions: try the hidden raw size getters
			// Older levels start from getSize. Level 13 then tries getRealHeight or getRealWidth,
			// and levels 14 to 16 try getRawHeight or getRawWidth. Levels below 13, or a
			// reflection failure, keep the getSize value.
			disp.getSize(realSize);
			screenH = (realSize.y > realSize.x) ? realSize.y : realSize.x;
			try {
				Method mGetRawW = null;
				if (androidVersion == Build.VERSION_CODES.HONEYCOMB_MR2) {
					mGetRawW = disp
							.getClass()
							.getMethod(
									(realSize.y > realSize.x) ? "getRealHeight"
											: "getRealWidth");
				} else if (androidVersion > Build.VERSION_CODES.HONEYCOMB_MR2) {
					mGetRawW = disp
							.getClass()
							.getMethod(
									(realSize.y > realSize.x) ? "getRawHeight"
											: "getRawWidth");
				}
				if (mGetRawW != null)
					screenH = (Integer) mGetRawW.invoke(disp);
			} catch (Exception e) {
			}
		}
		return screenH;
	}

	/**
	 * Sends the current orientation at once, unlike onConfigurationChanged, which waits 50 ms.
	 */
	private void reportIsLandscape() {
		DisplayMetrics dm = getDisplayMetrics();
		mHandler.obtainMessage(SENDORIENTATION,
				(dm.widthPixels > dm.heightPixels ? Configuration.ORIENTATION_LANDSCAPE
						: Configuration.ORIENTATION_PORTRAIT), -1).sendToTarget();
	}

	/**
	 * The long side becomes whichever dimension is long in the current orientation. In landscape,
	 * metrics of 1794x1080 with a long side of 1920 give 1920x1080, and in portrait, metrics of
	 * 1080x1794 give 1080x1920. The orientation message is queued before the size frame is sent.
	 */
	private void reportScreen() {
		DisplayMetrics dm = getDisplayMetrics();
		int screenH = getHeightForDiffVersion();
		boolean isLandscape = (dm.widthPixels > dm.heightPixels);
		mHandler.obtainMessage(SENDORIENTATION, (isLandscape ? Configuration.ORIENTATION_LANDSCAPE
				: Configuration.ORIENTATION_PORTRAIT), -1).sendToTarget();
		int screenW = isLandscape ? screenH : dm.widthPixels;
		screenH = isLandscape ? dm.heightPixels : screenH;
		ProcotolConstant.sendScreen(screenW, screenH, new MsgNotifier(mHandler,
				ProcotolConstant.NONE));
	}

	/**
	 * mLocked is reentrant, so the nested dismiss and show below re-add a dialog that is already
	 * shown with fresh parameters. mDialogView being null makes this a no-op.
	 */
	public void showDialog() {
		synchronized (mLocked) {
			if (mDialogView != null) {
				if (!mDialogShowing) {
					WindowManager.LayoutParams mLayout = new WindowManager.LayoutParams();
					mLayout.type = WindowManager.LayoutParams.TYPE_PHONE;
					mLayout.format = PixelFormat.RGBA_8888;
					mLayout.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
							| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
					mLayout.width = WindowManager.LayoutParams.MATCH_PARENT;
					mLayout.height = WindowManager.LayoutParams.MATCH_PARENT;
					mLayout.gravity = Gravity.CENTER;
					try {
						mWindowManager.addView(mDialogView, mLayout);
					} catch (Exception e) {
						e.printStackTrace();
					}
					mDialogShowing = true;
				} else {
					dismissDialog();
					showDialog();
				}
			}
		}
	}

	public void dismissDialog() {
		synchronized (mLocked) {
			if (mDialogView != null && mDialogShowing) {
				try {
					mWindowManager.removeView(mDialogView);
				} catch (Exception e) {
					e.printStackTrace();
				}
				mDialogShowing = false;
			}
		}
	}

	/**
	 * After a configuration change the window is resized to the current size of its content view.
	 * This does nothing while the dialog is hidden.
	 */
	private void updateDialog() {
		synchronized (mLocked) {
			if (mDialogShowing) {
				View content = mDialogView.findViewById(R.id.content);
				WindowManager.LayoutParams mLayout = (WindowManager.LayoutParams) mDialogView
						.getLayoutParams();
				mLayout.width = content.getWidth();
				mLayout.height = content.getHeight();
				try {
					mWindowManager.updateViewLayout(mDialogView, mLayout);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private DisplayMetrics getDisplayMetrics() {
		DisplayMetrics dm = new DisplayMetrics();
		mWindowManager.getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	/**
	 * startHome.
	 */
	private void startHome() {
		// The head unit home app is launched only with an active link in HDMI mode. A launch
		// failure is printed and ignored.
		if (isConnectBT && isInHdmi) {
			String homePackageName = "com.foryou.intent.action.smartlinkhome";
			try {
				ServiceUtils.startApp(getApplicationContext(), homePackageName,
						null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * startMobileHome. Returns to the phone's home screen.
	 */
	public void startMobileHome() {
		// A home-category intent opens the phone's launcher. NEW_TASK is required because a
		// Service has no activity task to start into.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		startActivity(intent);
	}

	/**
	 * Both flags are logged before the check, so the log shows why a request did nothing. The
	 * activity is started in a new task because the caller is a Service.
	 */
	public void startCalibration() {
		MACAUDIOApplication.saveLog("Settings isConnectBT="+String.valueOf(isConnectBT));
		MACAUDIOApplication.saveLog("Settings isInHdmi="+String.valueOf(isInHdmi));

		if (isConnectBT && isInHdmi) {
			try {
				Intent calibrationIntent = new Intent(getApplicationContext(),
						CalibrationLandscape.class);
				calibrationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(calibrationIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The index advances only after a successful call. On RemoteException the failed listener is
	 * removed, the next one shifts into the same index, and the loop continues without skipping
	 * it. Key types other than 1 and 2 call nothing but still advance the index.
	 */
	private void notifyKey(byte keyType) {
		synchronized (mTouchListenerList) {
			int index = 0;
			while (index < mTouchListenerList.size()) {
				TouchListener listener = mTouchListenerList.get(index);
				try {
					switch (keyType) {
					case 1: // home key
						listener.mListener.notifyHomeKey();
						break;
					case 2: // back key
						listener.mListener.notifyBackKey();
						break;
					}
					index++;
				} catch (RemoteException e) {
					mTouchListenerList.remove(listener);
				}
			}
		}
	}

	/**
	 * Same remove-on-failure loop as notifyKey. Every touch listener gets the same MotionEvent.
	 */
	private void notifyOnTouch(MotionEvent event) {
		synchronized (mTouchListenerList) {
			int index = 0;
			while (index < mTouchListenerList.size()) {
				TouchListener listener = mTouchListenerList.get(index);
				try {
					listener.mListener.notifyEventMotion(event);
					index++;
				} catch (RemoteException e) {
					mTouchListenerList.remove(listener);
				}
			}
		}
	}

	/**
	 * Same remove-on-failure loop, applied to navi listeners for GPS data.
	 */
	private void notifyGpsData(byte[] gpsdata) {
		synchronized (mNaviListenerList) {
			int index = 0;
			while (index < mNaviListenerList.size()) {
				NaviListener listener = mNaviListenerList.get(index);
				try {
					listener.mListener.onGpsData(gpsdata);
					index++;
				} catch (RemoteException e) {
					mNaviListenerList.remove(listener);
				}
			}
		}
	}

	/**
	 * Unlike the other broadcast loops, a failing listener is only logged and stays in the list.
	 */
	private void notifyConnectionChange() {
		
		synchronized (mNaviListenerList) {
			final int size = mNaviListenerList.size();
			for (int i = 0; i < size; i++) {
				NaviListener l = mNaviListenerList.get(i);
				try {
					if (isConnectBT) {
						l.mListener.onConnected();
					} else {
						l.mListener.onDisconnected();
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private void notifyReqCalibrateCoord() {
		synchronized (mTouchListenerList) {
			int index = 0;
			while (index < mTouchListenerList.size()) {
				TouchListener listener = mTouchListenerList.get(index);
				try {
					// Each touch listener is asked in turn, and each one that returns at least two
					// values causes its own frame, so two answering clients send two frames.
					float[] coords = listener.mListener.reqCalibrateCoord();
					index++;
					if (coords != null && coords.length >= 2) {
						byte[] coordInByte = new byte[4]; // xx yy
						// Each coordinate is truncated to int, and its low 16 bits are sent high
						// byte first. For example, x = 300.7 becomes 300 = 0x012C, which is sent
						// as 0x01, 0x2C. Bits above 16 are dropped.
						coordInByte[0] = (byte) (((int) coords[0] & 0xff00) >> 8); // rawx
						coordInByte[1] = (byte) ((int) coords[0] & 0xff); // rawx
						coordInByte[2] = (byte) (((int) coords[1] & 0xff00) >> 8); // rawy
						coordInByte[3] = (byte) ((int) coords[1] & 0xff); // rawy
						new SimpleRequest(ProcotolUtils.getProcotol(
								(byte) 50,
								(byte) 9,
								coordInByte)).sendRequest();
					}
				} catch (RemoteException e) {
					mTouchListenerList.remove(listener);
				}
			}
		}
	}

	/**
	 * Same remove-on-failure loop, applied to navi listeners for the TTS delay.
	 */
	private void reportTTSDelay(int aTTSDelay) {
		synchronized (mNaviListenerList) {
			int index = 0;
			while (index < mNaviListenerList.size()) {
				NaviListener listener = mNaviListenerList.get(index);
				try {
					listener.mListener.reqTTSDelay(aTTSDelay);
					index++;
				} catch (RemoteException e) {
					mNaviListenerList.remove(listener);
				}
			}
		}
	}

	/**
	 * Head-unit code 0x00 maps to play or pause, 0x03 to next and 0x04 to previous. Any other code
	 * calls nothing.
	 */
	private void notifyMediaCtr(byte aMediaCtr) {
		synchronized (mPlayBackListenerList) {
			int index = 0;
			while (index < mPlayBackListenerList.size()) {
				PlayBackListener listener = mPlayBackListenerList.get(index);
				try {
					switch (aMediaCtr) {
					case 0x00:
						listener.mListener.notifyKeyPlayOrPuase();
						break;
					case 0x03:
						listener.mListener.notifyKeyNext();
						break;
					case 0x04:
						listener.mListener.notifyKeyPrev();
						break;
					}
					index++;
				} catch (RemoteException e) {
					mPlayBackListenerList.remove(listener);
				}
			}
		}
	}

	/**
	 * The orientation report is debounced by 50 ms, so a quick sequence of rotations sends only
	 * the last orientation. The dialog is resized at once.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		mHandler.removeMessages(SENDORIENTATION);
		mHandler.sendMessageDelayed(
				mHandler.obtainMessage(SENDORIENTATION,
						newConfig.orientation, -1), 50);
		updateDialog();
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// START_STICKY asks the system to recreate the service after it is killed for memory.
		return START_STICKY;
	}

	private String mDeviceId;

	/**
	 * The first non-null id is cached and reused. A null result is not cached, so the next call
	 * queries TelephonyManager again.
	 */
	private String getPhoneDeviceId() {
		if (mDeviceId == null) {
			TelephonyManager tm = (TelephonyManager) this
					.getSystemService(Context.TELEPHONY_SERVICE);
			mDeviceId = tm.getDeviceId();
		}
		return mDeviceId;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The bind action selects which binder the client gets. An unknown action returns null, so
		// that bind yields no interface.
		if ("com.rendara.service.AssistService".equals(intent.getAction())) {
			return mAssistBinder;
		} else if ("com.rendara.service.InfoService".equals(intent.getAction())) {
			return mInfoBinder;
		} else if ("com.rendara.service.LinkService".equals(intent.getAction())) {
			return mLinkBinder;
		} else if ("com.rendara.service.MediaService".equals(intent.getAction())) {
			return mPlayBackBinder;
		} else if ("com.rendara.service.NaviService".equals(intent.getAction())) {
			return mNaviBinder;
		} else if ("com.rendara.service.StatusService".equals(intent.getAction())) {
			return mStatusBinder;
		} else if ("com.rendara.service.TouchService".equals(intent.getAction())) {
			return mTouchBinder;
		} else
			return null;
	}

	/**
	 * Reconfigures the shared dialog as a message with a hide button, then shows it. Any
	 * exception, such as a missing view, is printed and the dialog is left as it was.
	 */
	public void showWaitDailog(final String msg) {
		try {
			View iv = mDialogView.findViewById(R.id.image);
			Button button = (Button) mDialogView.findViewById(R.id.button);
			button.setText(getString(R.string.hide));
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					dismissDialog();
				}
			});
			iv.setVisibility(View.GONE);
			TextView text_msg = (TextView) mDialogView
					.findViewById(R.id.text_msg);
			text_msg.setText(msg);
			showDialog();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showSppFailedDialog() {
		// The dialog is dismissed first so that showDialog adds it fresh. The button opens the
		// system Bluetooth settings and then hides the dialog.
		dismissDialog();
		View iv = mDialogView.findViewById(R.id.image);
		iv.setVisibility(View.GONE);
		TextView text_msg = (TextView) mDialogView
				.findViewById(R.id.text_msg);
		text_msg.setText(getString(R.string.reopen_bt));
		Button button = (Button) mDialogView.findViewById(R.id.button);
		button.setText(getString(R.string.bt_setting));
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				dismissDialog();
			}
		});
		showDialog();
	}

	/**
	 * Starts the service in dependency order. mService and the handler thread must exist before
	 * anything posts to mHandler, and mWindowManager must exist before any dialog or display
	 * query. An HDMI_UNKNOWN saved state leaves isInHdmi false.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		MACAUDIOApplication.saveLog("SmartService服务启动");
		mService = this;

		// Connect attempts, protocol replies and listener broadcasts are all serialized on this
		// single thread.
		mHandlerThread = new HandlerThread("ProcotolThread");
		mHandlerThread.start();
		mHandler = new ProcotolHandler(mHandlerThread.getLooper());

		int state = getHDMIState();
		if (state != HDMI_UNKNOWN) {
			if (state == HDMI_CONNECTED) {
				isInHdmi = true;
			} else if (state == HDMI_DISCONNECTED) {
				isInHdmi = false;
			}
		}

		mWindowManager = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);

		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
			createServerSocket();
			mBluetoothAdapter.getProfileProxy(getApplicationContext(),
					mHeadsetServiceListener, BluetoothProfile.HEADSET);
		}

		mAdapterIntentFilter
				.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		mAdapterIntentFilter
				.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
		registerReceiver(mBroadcastReceiver, mAdapterIntentFilter);

		mDialogView = LayoutInflater.from(this).inflate(R.layout.dialog, null);
		if (MainActivity.mainActivity != null) {
			try {
				mHandler.post(mCheckStateRunnable);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public boolean isHeadSetProfileConnected() {
		return BluetoothProfile.STATE_CONNECTED == mBluetoothAdapter
				.getProfileConnectionState(BluetoothProfile.HEADSET);
	}

	/**
	 * Stores the target and queues an asynchronous attempt. It returns true without waiting, so
	 * the result says nothing about success.
	 */
	public boolean connectBT(BluetoothDevice device) {
		this.device = device;
		start();
		return true;
	}

	private Runnable mCheckStateRunnable = new Runnable() {

		@Override
		public void run() {
			if (MainActivity.mainActivity != null) {
				MainActivity.mainActivity.checkState();
			}
		}
	};
	SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");

	/**
	 * Runs on ProcotolThread under mLocked. accept can block for up to 4 s, and for that time the
	 * thread handles no other messages.
	 */
	private Runnable mConnectRunnable = new Runnable() {

		@Override
		public void run() {
				synchronized (mLocked) {
					MACAUDIOApplication.saveLog("--连接线程");
					if (isInHdmi && mServerSocket != null) {
						// No accept happens when the link is already up to the same address. A
						// link to a different device is torn down first and the new one is
						// accepted.
						if (!isConnectBT
								|| mCurrentBluetoothDevice == null
								|| !device.getAddress().equals(mCurrentBluetoothDevice.getAddress())) {
							if (isConnectBT) {
								unConnectBT(null);
							}
							try {
								String date = dateFormat.format(new Date());
								MACAUDIOApplication.saveLog(date+"--等待连接");
								// On success the flags are reset, the address is saved, the home
								// screen is refreshed, the streams are stored, the four protocol
								// threads are started, the link handshake begins and navi
								// listeners are told.
								mBTSocket = mServerSocket.accept(4000);
								isConnectBT = true;
								isConnecting = false;
								isConnectFailde = false;
								isSppFailde = false;
								SharedPreferences share = getSharedPreferences(
										PREFS_NAME, Context.MODE_PRIVATE);
								SharedPreferences.Editor edit = share.edit();
								edit.putString(LAST_BT_ADDRESS, device.getAddress());
								edit.commit();
								
								if (MainActivity.mainActivity != null) {
									try {
										mHandler.post(mCheckStateRunnable);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								date = dateFormat.format(new Date());
								MACAUDIOApplication.saveLog(date+"--连接成功");
								mCurrentBluetoothDevice = device;

								mBtInputStream = mBTSocket.getInputStream();
								mBtOutputStream = mBTSocket.getOutputStream();
								
								new ProcotolReader(mBtInputStream).start();
								new ProcotolWriter(mBtOutputStream).start();
								new ProcotolTimeoutWake().start();
								new ProcotolDispatcher().start();
								Toast.makeText(
										getApplicationContext(),
										getString(R.string.connect)
												+ " "
												+ device.getName(),
										Toast.LENGTH_SHORT).show();
								initLinkProcotol();
								
								notifyConnectionChange();
							} catch (Exception e) {
								isConnectBT = false;
								mHandler.removeCallbacks(this);
								mHandler.postDelayed(this, 3000);
								e.printStackTrace();
							}
						}
					}
			}
		}
	};

	public boolean isConnectFailde;
	public boolean isSppFailde;

	/**
	 * Accept loop with a 3 s timeout that reschedules itself every 5 s on mAcceptHandler. The
	 * early returns inside the lock also skip the reschedule, so the loop stops when HDMI mode is
	 * off, no listener socket exists, or the link to the same device is up.
	 */
	Runnable acceptRunnable = new Runnable() {

		@Override
		public void run() {
			synchronized (mLocked) {
				Toast.makeText(getApplicationContext(), "run",
						Toast.LENGTH_LONG).show();
				if (!isInHdmi || mServerSocket == null) {
					return;
				}
				if (mBTSocket != null && mBTSocket.isConnected()
						&& mCurrentBluetoothDevice != null
						&& device.getAddress().equals(mCurrentBluetoothDevice.getAddress())) {
					return;
				}
				try {
					Toast.makeText(getApplicationContext(),
							"wait for connect...", Toast.LENGTH_LONG).show();
					mBTSocket = mServerSocket.accept(3000);
					isConnectBT = true;
					isConnecting = false;
					isConnectFailde = false;
					isSppFailde = false;
					SharedPreferences share = getSharedPreferences(
							PREFS_NAME, Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = share.edit();
					edit.putString(LAST_BT_ADDRESS, device.getAddress());
					edit.commit();
					mCurrentBluetoothDevice = device;

					mBtInputStream = mBTSocket.getInputStream();
					mBtOutputStream = mBTSocket.getOutputStream();

					new ProcotolReader(mBtInputStream).start();
					new ProcotolWriter(mBtOutputStream).start();
					new ProcotolTimeoutWake().start();
					new ProcotolDispatcher().start();
					Toast.makeText(
							getApplicationContext(),
							getString(R.string.connect)
									+ device.getName()
									+ getString(R.string.succeed) + "！！",
							Toast.LENGTH_SHORT).show();
					initLinkProcotol();
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(),
							e.getMessage() + "！！", Toast.LENGTH_LONG).show();
					isConnectBT = false;
					e.printStackTrace();
				}
			}
			mAcceptHandler.removeCallbacks(this);
			mAcceptHandler.postDelayed(this, 5000);
		}
	};

	/**
	 * Any queued attempt is removed before a new one is posted, so at most one waits in the queue.
	 * An attempt already running is not interrupted.
	 */
	public synchronized void start() {
		mHandler.removeCallbacks(mConnectRunnable);
		mHandler.post(mConnectRunnable);
	}

	public boolean isConnecting;

	public int getHDMIState() {
		SharedPreferences prefs = getSharedPreferences(HDMI_STATE_NAME, Context.MODE_PRIVATE);
		return prefs.getInt(HDMI_STATE, HDMI_UNKNOWN);
	}

	public void setHDMIstate(int hdmistate) {
		SharedPreferences prefs = getSharedPreferences(HDMI_STATE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(HDMI_STATE, hdmistate);
		editor.commit();
	}

	/**
	 * FULL_WAKE_LOCK keeps the screen on at full brightness. Because the lock is not reference
	 * counted, one release undoes any number of acquires. An unlock discards the lock, so the next
	 * lock creates a new one.
	 */
	@SuppressLint("Wakelock")
	public void setScreenLock(boolean isLock) {
		if (isLock) {
			MACAUDIOApplication.saveLog("锁屏");
		} else {
			MACAUDIOApplication.saveLog("解屏");
		}
		PowerManager mPm;
		if (mWakeLock == null) {
			mPm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			// deprecation
			mWakeLock = mPm.newWakeLock(PowerManager.FULL_WAKE_LOCK,
					"SMARTLINK");
			mWakeLock.setReferenceCounted(false);
		}
		if (isLock) {
			if (mWakeLock != null) {
				mWakeLock.acquire();
			}
		} else {
			if (mWakeLock != null && mWakeLock.isHeld()) {
				mWakeLock.release();
			}
			mWakeLock = null;
		}
	}

	public void reqBackIVI() {
		ProcotolConstant.reqBackIVI(mHandler);
	}

	/**
	 * The exception argument decides recovery. null only tears down, while a non-null exception
	 * with Bluetooth enabled queues a new connect attempt through start.
	 */
	public void unConnectBT(Exception exception) {

		synchronized (mLocked) {
			// Full teardown happens only for a live link: the overlay is removed, the flags are
			// cleared, a toast is posted, and the reader, writer and dispatcher are closed.
			if (isConnectBT) {
				unForceLandscape();
				isConnectBT = false;
				isConnecting = false;
				isConnectFailde = false;
				final String date = dateFormat.format(new Date());
				MACAUDIOApplication.saveLog(date + "--连接断开");
				// capture the name before the device reference is cleared below
				final String deviceName = mCurrentBluetoothDevice == null ? ""
						: mCurrentBluetoothDevice.getName();
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(
								getApplicationContext(),
								deviceName + " " + getString(
										R.string.disconnect) + "！！", Toast.LENGTH_SHORT)
								.show();
					}
				});
				mCurrentBluetoothDevice = null;
				ProcotolReader.closeInputStream();
				ProcotolWriter.closeOutPutStream();
				ProcotolDispatcher.close();

			}
			// The socket is closed even when isConnectBT was already false, for example after a
			// failed accept left a socket set.
			if (mBTSocket != null) {
				try {
					MACAUDIOApplication.saveLog("socket colse");
					mBTSocket.close();
					mBTSocket = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			if (mBluetoothAdapter.isEnabled() && exception != null) {
				String date = dateFormat.format(new Date());
				MACAUDIOApplication.saveLog(date+"--断开异常："+exception.getMessage());
				start();
			}
			
			// Navi listeners and the home screen are updated on every call, including when no link
			// existed.
			notifyConnectionChange();
			// The home screen shows the state again, as it does on connect.
			mHandler.post(mCheckStateRunnable);
		}
	}

	/**
	 * The HDMI flag is saved first so the next onCreate restores it. Then the wake lock is
	 * released, the link, proxy and listener socket are closed, and the protocol looper stops,
	 * which drops messages still queued.
	 */
	@Override
	public void onDestroy() {
		if (isInHdmi) {
			setHDMIstate(HDMI_CONNECTED);
		} else {
			setHDMIstate(HDMI_DISCONNECTED);
		}

		setScreenLock(false);
		if (isConnectBT) {
			unConnectBT(null);
		}
		if (mBluetoothAdapter != null && mBluetoothHeadset != null)
			mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET,
					mBluetoothHeadset);
		closeServerSocket();
		// After the looper quits, posts to mHandler are not delivered, and from here on
		// getInstance returns null.
		mHandlerThread.getLooper().quit();
		mService = null;
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
		MACAUDIOApplication.saveLog("SmartService服务停止");
		// The service restarts itself with a package-restricted intent, so stopping it brings up a
		// new instance.
		startService(new Intent("com.rendara.service.SmartService").setPackage(getPackageName()));
	}
}

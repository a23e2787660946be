/*
 * Runs the landscape step of touch calibration: on the user's confirmation it asks TouchProxy to
 * start calibrating and shows a full-screen animated target. While resumed, mListener is
 * registered with TouchProxy, and each reqCalibrateCoord call returns the target's centre and
 * counts up direction. It also posts that count to mystatusHandler: message 1 slides the target to
 * the bottom-right corner, and message 2 opens CalibrationPortrait with isValid already set. Any
 * pause ends the activity. Calibration is cancelled with reqCalibrate(0), except when the pause
 * comes from that hand-off to portrait.
 */
package com.rendara.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvarex.hdmi.mhl.R;
import com.rendara.proxy.TouchProxy;
import com.rendara.proxy.binder.listener.TouchCallbackListener;

public class CalibrationLandscape extends Activity {

	final String TAG = "ScreenCalibration";
	int direction = 0;
	private static final String EXTRA_VALID = "isValid";
	private static final int DIALOG1 = 1;

	private boolean isValid = false;
	private boolean isLandscape = true;
	private View point;

	/**
	 * Refers to the running instance from onCreate until onDestroy and is null at other times.
	 */
	public static CalibrationLandscape mCalibrateActivity;

	static void setNotTitle(Activity act) {
		act.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	static void setFullScreen(Activity act) {
		setNotTitle(act);
		act.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFullScreen(this);
		// A true extra means calibration is already running, as when another step opens this one,
		// so the dialog and reqCalibrate(1) are skipped.
		isValid = getIntent().getBooleanExtra(EXTRA_VALID, false);
		this.setRequestedOrientation(isLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		if (!isValid) {
			showDialog(DIALOG1);
		} else {
			validScreen();
		}

		mCalibrateActivity = this;

	}

	private HandlerThread mHandlerThread;

	/**
	 * TouchProxy calls this while the activity is resumed: it asks for the next target point and
	 * forwards motion events.
	 */
	private TouchCallbackListener mListener = new TouchCallbackListener() {

		// Touch events are replayed on a background thread
		private Handler mHandler;

		// The thread and its Handler are created on the first forwarded event and then reused for
		// every later event.
		private Handler getHandler() {
			if (mHandler == null) {
				mHandlerThread = new HandlerThread(
						"mHandlerThread");
				mHandlerThread.start();
				mHandler = new Handler(mHandlerThread.getLooper());
			}
			return mHandler;
		}

		private android.app.Instrumentation mInstrumentation;

		public void notifyEventMotion(final android.view.MotionEvent event) {
			getHandler().post(new Runnable() {
				public void run() {

					if (mInstrumentation == null)
						mInstrumentation = new android.app.Instrumentation();
					try {

						// Instrumentation.sendPointerSync may not be called on the main thread,
						// which is why the event goes through the background looper. An exception
						// from injecting the event is dropped.
						mInstrumentation.sendPointerSync(event);
					} catch (Exception e) {

					}

				}

			});

		}

		@Override
		public float[] reqCalibrateCoord() {
			int[] location = new int[2];
			point.getLocationInWindow(location);
			direction++;
			mystatusHandler.obtainMessage(direction).sendToTarget();
			return new float[] {
					location[0] + point.getWidth() / 2,
					location[1] + point.getHeight() / 2 };
		}

		@Override
		public void notifyBackKey() {

		}

		@Override
		public void notifyHomeKey() {

		}
	};

	@Override
	protected void onResume() {
		// Cleared before registering so status messages posted by the new listener calls are
		// handled.
		isPause = false;
		Log.d(TAG, "onResume");
		TouchProxy.getInstance().addTouchCallbackListener(mListener,
				getApplicationContext());
		super.onResume();
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "onPause");
		isPause = true;
		// In landscape, direction equals 2 only after the hand-off to CalibrationPortrait, so
		// calibration stays active for that activity. Any other pause, such as after one point or
		// none, cancels it.
		if (!isLandscape || direction != 2) {
			TouchProxy.getInstance().reqCalibrate(0);
		}
		TouchProxy.getInstance().removeTouchCallbackListener(mListener);
		super.onPause();
		// Finishing on every pause means calibration can never resume after the activity leaves
		// the foreground.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mCalibrateActivity = null;
		// The replay thread is quit with the activity, so none is left per instance.
		if (mHandlerThread != null)
			mHandlerThread.quit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			result = super.onKeyDown(keyCode, event);
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			// Home finishes the activity before default key handling; all other keys get default
			// handling only.
			finish();
			result = super.onKeyDown(keyCode, event);
		} else
			result = super.onKeyDown(keyCode, event);
		return result;
	}

	/**
	 * Sets up the target screen and restarts the point count from 0, so the first
	 * reqCalibrateCoord afterwards yields message 1.
	 */
	public void validScreen() {
		setContentView(R.layout.calibration_black);
		point = findViewById(R.id.point);
		// Posting waits until the view is attached, so the frame animation starts once the layout
		// is in place.
		point.post(startAmin);
		TextView tv = (TextView) findViewById(R.id.text_msg);
		tv.setText(getString(R.string.calibration_tip));
		View main = findViewById(R.id.main);
		main.setOnTouchListener(onTouchListener);
		direction = 0;
	}

	// 动画
	private Runnable startAmin = new Runnable() {

		@Override
		public void run() {
			// The target's background in calibration_black must be an AnimationDrawable or this
			// cast throws.
			AnimationDrawable anim = (AnimationDrawable) point.getBackground();
			anim.setOneShot(false);
			// Stopping first makes start restart the frames from the beginning; setOneShot(false)
			// keeps them looping.
			anim.stop();
			anim.start();
		}

	};

	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG1:
			dialog = buildDialog1(this);
			break;
		}
		return dialog;
	}

	private Dialog buildDialog1(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.alert_dialog_title);
		builder.setPositiveButton(R.string.alert_dialog_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Set before the dialog closes itself after this click, so the dismiss
						// listener does not finish the activity.
						isValid = true;
						TouchProxy.getInstance().reqCalibrate(1);
						validScreen();
					}
				});
		builder.setNegativeButton(R.string.alert_dialog_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				// Any dismissal without confirming, whether by Cancel, Back or touching outside,
				// ends the activity.
				if (!isValid) {
					CalibrationLandscape.this.finish();
				}
			}
		});
		return dialog;
	}

	private boolean isPause = false;
	Handler mystatusHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive while paused are dropped, so no animation or hand-off starts on
			// a screen that is finishing.
			if (!isPause) {
				switch (msg.what) {
				case 1:
					int[] location = new int[2];
					point.getLocationInWindow(location);
					final RelativeLayout parent = (RelativeLayout) point
							.getParent();
					// The offsets take the target from its start to the parent's bottom-right
					// corner: a 1280×720 parent and a 40×40 target give a move of (1240, 680) over
					// 400 ms.
					final int leftMargin = parent.getWidth()
							- point.getWidth();
					final int topMargin = parent.getHeight()
							- point.getHeight();
					final Animation a = new TranslateAnimation(0,
							leftMargin, 0, topMargin);

					a.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationStart(Animation arg0) {
						}

						public void onAnimationRepeat(Animation arg0) {
						}

						public void onAnimationEnd(Animation arg0) {
							RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) point
									.getLayoutParams();
							// Setting the margins moves the view itself to the corner the
							// animation ended at, so later getLocationInWindow calls report the
							// new position.
							lp.leftMargin = leftMargin;
							lp.topMargin = topMargin;
							parent.updateViewLayout(point, lp);
							a.cancel();
						}
					});

					a.setInterpolator(new LinearInterpolator());
					a.setDuration(400);
					a.setFillAfter(true);
					point.startAnimation(a);
					break;
				case 2:
					if (isLandscape) {
						Intent intent = new Intent(CalibrationLandscape.this,
								CalibrationPortrait.class);
						// Marks calibration as already running, so the portrait step neither shows
						// its dialog nor calls reqCalibrate(1) again.
						intent.putExtra(EXTRA_VALID, true);
						startActivity(intent);
					}
					break;

				}
				super.handleMessage(msg);
			}
		}
	};

	private android.view.View.OnTouchListener onTouchListener = new android.view.View.OnTouchListener() {
		// Consumes every touch on the screen and shows the confirmation toast on each finger lift.
		public boolean onTouch(View v, MotionEvent event) {
			final int eventaction = event.getAction();
			switch (eventaction) {
			case MotionEvent.ACTION_UP:
				Toast.makeText(getBaseContext(),
						R.string.foryou_calibrate_done, Toast.LENGTH_SHORT)
						.show();
				break;
			}
			return true;
		}

	};

	@Override
	public void finish() {
		// Clears queued status messages with codes 0 to 4 so a pending slide or hand-off cannot
		// run after finishing.
		mystatusHandler.removeMessages(0);
		mystatusHandler.removeMessages(1);
		mystatusHandler.removeMessages(2);
		mystatusHandler.removeMessages(3);
		mystatusHandler.removeMessages(4);
		super.finish();
	}

}

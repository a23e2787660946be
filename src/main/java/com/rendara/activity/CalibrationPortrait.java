/*
 * Runs the portrait step of touch calibration, either as a standalone flow behind a confirmation
 * dialog or opened by CalibrationLandscape with isValid set. While resumed, mListener is
 * registered with TouchProxy, and each reqCalibrateCoord call returns the centre of the animated
 * target and posts the new point count to mystatusHandler. Message 1 slides the target to the
 * bottom-right corner and message 2 finishes the activity. Every pause cancels calibration with
 * reqCalibrate(0), unregisters the listener and finishes, so the second point here ends the whole
 * flow.
 */
package com.rendara.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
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

public class CalibrationPortrait extends Activity {

	final String TAG = "ScreenCalibration";
	int direction = 0;
	private static final String EXTRA_VALID = "isValid";
	private static final int DIALOG1 = 1;

	private boolean isValid = false;
	private boolean isLandscape = false;
	private View point;

	/**
	 * Refers to the running instance from onCreate until onDestroy and is null at other times.
	 */
	public static CalibrationPortrait mCalibrateActivity;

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
		// When CalibrationLandscape opens this activity it passes true, so calibration started
		// there continues without a second dialog or reqCalibrate(1).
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
	 * TouchProxy calls this while the activity is resumed to ask for target points and to forward
	 * motion events.
	 */
	private TouchCallbackListener mListener = new TouchCallbackListener() {

		// Touch events are replayed on a background thread
		private Handler mHandler;

		// Creates the background thread and its Handler on the first forwarded event and reuses
		// them for every later one.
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

						// sendPointerSync may not be called on the main thread, hence the
						// background looper. A failure to inject the event is dropped.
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
		isPause = false;
		TouchProxy.getInstance().addTouchCallbackListener(mListener,
				getApplicationContext());
		super.onResume();
	}

	@Override
	protected void onPause() {
		isPause = true;
		// isLandscape is false here, so the condition always holds and every pause, including the
		// finish after the second point, cancels calibration.
		if (!isLandscape || direction != 2) {
			TouchProxy.getInstance().reqCalibrate(0);
		}
		TouchProxy.getInstance().removeTouchCallbackListener(mListener);
		super.onPause();
		// The activity ends on any pause and cannot be resumed part-way.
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
			// Home finishes the activity before default key handling.
			finish();
			result = super.onKeyDown(keyCode, event);
		} else
			result = super.onKeyDown(keyCode, event);
		return result;
	}

	/**
	 * Shows the target screen with the portrait tip and resets the count so the next request
	 * starts at point 1.
	 */
	public void validScreen() {
		setContentView(R.layout.calibration_black);
		point = findViewById(R.id.point);
		point.post(startAmin);
		TextView tv = ((TextView) findViewById(R.id.text_msg));
		tv.setText(getString(R.string.calibration_tip1));
		View main = findViewById(R.id.main);
		main.setOnTouchListener(onTouchListener);
		direction = 0;
	}

	// 动画
	private Runnable startAmin = new Runnable() {

		@Override
		public void run() {
			// The target's background must be an AnimationDrawable for this cast; stop then start
			// restarts a looping animation from its first frame.
			AnimationDrawable anim = (AnimationDrawable) point.getBackground();
			anim.setOneShot(false);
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
						// Set before the dialog dismisses itself after the click, so onDismiss
						// keeps the activity open.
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
				// Cancel, Back or an outside touch without confirming closes the activity.
				if (!isValid) {
					CalibrationPortrait.this.finish();
				}
			}
		});
		return dialog;
	}

	private boolean isPause = false;

	Handler mystatusHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after a pause are ignored.
			if (!isPause) {
				switch (msg.what) {
				case 1:
					int[] location = new int[2];
					point.getLocationInWindow(location);
					final RelativeLayout parent = (RelativeLayout) point
							.getParent();
					// The offsets move the target from its start to the parent's bottom-right
					// corner; for a 720×1280 parent and a 40×40 target the move is (680, 1240).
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
							// New margins place the view where the animation ended, so its real
							// position matches what the user sees.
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
					// The second point completes calibration; finishing leads to onPause, which
					// sends reqCalibrate(0).
					CalibrationPortrait.this.finish();
					break;

				}
				super.handleMessage(msg);
			}
		}
	};

	private android.view.View.OnTouchListener onTouchListener = new android.view.View.OnTouchListener() {
		// Consumes all touches on the screen and shows a toast on each finger lift.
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
		// Removes pending status messages 0 to 4 so a slide or finish queued before this call does
		// not run afterwards.
		mystatusHandler.removeMessages(0);
		mystatusHandler.removeMessages(1);
		mystatusHandler.removeMessages(2);
		mystatusHandler.removeMessages(3);
		mystatusHandler.removeMessages(4);
		super.finish();
	}
	
}

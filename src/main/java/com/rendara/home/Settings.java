/*
 * Settings screen that shows and changes SmartService's force-landscape option, and opens
 * calibration and the guide.
 */
package com.rendara.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.garvarex.hdmi.mhl.R;
import com.rendara.proxy.ui.SmartLinkActivity;
import com.rendara.service.SmartService;

public class Settings extends SmartLinkActivity {

	private CheckBox switchWidget;
	private ViewGroup landscape;
	private ViewGroup portrait;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settings);
	}

	/**
	 * Views and state are read on every resume, so the checkboxes show the service's current
	 * value. With no service the option shows as unchecked and the switch gets no listener, so
	 * toggling it changes only the switch itself.
	 */
	@Override
	protected void onResume() {
		final SmartService service = SmartService.getInstance();
		switchWidget = (CheckBox) findViewById(R.id.switchWidget);
		landscape = (ViewGroup) findViewById(R.id.landscape);
		portrait = (ViewGroup) findViewById(R.id.portrait);
		boolean isForceLandcape = service != null && service.getForceLandscape();
		setForceLandcape(isForceLandcape);
		switchWidget.setChecked(isForceLandcape);
		if (service != null) {
			switchWidget
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Updates the service first, then the two indicator checkboxes.
							service.setForceLandscape(isChecked);
							setForceLandcape(isChecked);
						}
					});
		}
		super.onResume();
	}

	/**
	 * Keeps the two select checkboxes mutually exclusive: true checks the landscape one and
	 * unchecks portrait, and false does the reverse.
	 */
	private void setForceLandcape(final boolean isForceLandcape) {
		if (isForceLandcape) {
			((CheckBox) landscape.findViewById(R.id.select)).setChecked(true);
			((CheckBox) portrait.findViewById(R.id.select)).setChecked(false);
		} else {
			((CheckBox) portrait.findViewById(R.id.select)).setChecked(true);
			((CheckBox) landscape.findViewById(R.id.select)).setChecked(false);
		}
	}

	public void doBack(View v) {
		onBackPressed();
	}

	/**
	 * Does nothing when the service is not running.
	 */
	public void doCalibration(View v) {
		SmartService service = SmartService.getInstance();
		if (service != null) {
			service.startCalibration();
		}
	}

	/**
	 * Opens GuideActivity within this task.
	 */
	public void doEntryGuidance(View v) {
		 Intent intent = new Intent();  
	        intent.setClass(this, GuideActivity.class);  
	        this.startActivity(intent);  		
	} 
}

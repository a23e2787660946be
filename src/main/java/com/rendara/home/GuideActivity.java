/*
 * Shows a static guide page with no title bar, putting the operate-guide string into the layout's
 * title view; doBack acts like the system back button.
 */
package com.rendara.home;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.garvarex.hdmi.mhl.R;
import com.rendara.proxy.ui.SmartLinkActivity;

public class GuideActivity extends SmartLinkActivity {

	public void doBack(View v) {
		onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which would otherwise throw.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.testdip);
		
		TextView textView = (TextView)findViewById(R.id.btsetting_guide_tv);
		textView.setText(R.string.operate_guide_str);
	}
}

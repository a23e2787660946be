/*
 * Shows a Bluetooth setup guide in one fragment container, filled by a MyFragment whose layout id
 * is set before it is committed. The button opens the system Bluetooth settings in a new task and
 * finishes this activity. Handler message 0 shows the setup guide again. Message 1 hides the
 * button, retitles the screen and shows the link guide, and message 2 re-enables the button.
 */
package com.rendara.home;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garvarex.hdmi.mhl.R;
import com.rendara.proxy.ui.SmartLinkActivity;

public class BtsettingGuide extends SmartLinkActivity {
	
	private MyFragment guidepager;
	private int currentPagerId;
	private TextView tvgotoBtsetting;
	private TextView tvBtsettingGuide;
	private FrameLayout pager;	
	
	public void doBack(View v){
		onBackPressed();
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				slidePager(guidepager,R.layout.bt_set_guide_fragment);
				break;
			case 1:
				tvgotoBtsetting.setVisibility(View.GONE);
				tvBtsettingGuide.setText("操作指引");
				
				slidePager(guidepager,R.layout.link_guide_fragment);
				break;
			case 2:
				tvgotoBtsetting.setEnabled(true);
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_main);
		pager =(FrameLayout)findViewById(R.id.pager_btset);	
		// The container id that every slidePager call replaces into.
		currentPagerId = R.id.pager_btset;
		tvBtsettingGuide = (TextView)findViewById(R.id.btsetting_guide_tv);
		tvgotoBtsetting = (TextView) findViewById(R.id.goto_btsetting_tv);
		tvgotoBtsetting.setEnabled(true);
		tvgotoBtsetting.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				Intent intent = new Intent("android.settings.BLUETOOTH_SETTINGS");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
			}
		});
		guidepager = new MyFragment();
		slidePager(guidepager,R.layout.bt_set_guide_fragment);
	}

	/**
	 * Each call commits a brand new MyFragment carrying the given layout id, and replace removes
	 * whatever the container held, so only one guide page is ever attached.
	 */
	private void slidePager(MyFragment fragment, int layoutid) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		if(!ft.isEmpty()){
			ft.remove(fragment);
		}
		MyFragment newFragment = new MyFragment();
		newFragment.setPagerId(layoutid);
		ft.replace(currentPagerId, newFragment, null);
		ft.commit();
	}

}

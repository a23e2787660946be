/*
 * Shows one page of up to four shortcut slots. MainActivity's adapter supplies the pager and a
 * slice of shortcuts through the setters. Each onResume binds slot j to entry j and hides slots
 * beyond the slice.
 */
package com.rendara.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garvarex.hdmi.mhl.R;

import java.util.List;

public class PagerFragment extends Fragment {

	private List<ShortcutInfo> mShortcutInfos;

	/**
	 * Slot container ids in display order; their count sets the page size MainActivity uses when
	 * slicing shortcuts.
	 */
	public static final int[] PAGE_ITEN_IDS = new int[] { R.id.icon_item1,
			R.id.icon_item2, R.id.icon_item3, R.id.icon_item4 };

	private Workspace viewPager;
	private ViewGroup mRoot;

	public void setShortcuts(List<ShortcutInfo> list) {
		mShortcutInfos = list;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRoot = (ViewGroup) inflater.inflate(R.layout.main_fragment, container,
				false);

		return mRoot;
	}

	@Override
	public void onResume() {
		super.onResume();
		for (int j = 0; j < PAGE_ITEN_IDS.length; j++) {
			ViewGroup item = (ViewGroup) mRoot.findViewById(PAGE_ITEN_IDS[j]);
			ShortcutView icon = (ShortcutView) item
					.findViewById(R.id.icon_text);
			ImageView icon_image = (ImageView) item
					.findViewById(R.id.icon_image);
			// Lets the label report touches to the pager; viewPager must be set before this
			// fragment resumes.
			icon.setWorkspace(viewPager);

			final ShortcutInfo shortcutInfo = (mShortcutInfos == null || 
					mShortcutInfos.size() <= j)? null : mShortcutInfos.get(j);
			if (null != shortcutInfo) {
				icon.setText(shortcutInfo.mName);
				icon_image.setImageDrawable(shortcutInfo.mIcon);
			}
			// Set even for empty slots, where a click does nothing; launch failures such as a
			// missing activity are printed.
			icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (null != shortcutInfo) {
						try {
							startActivity(shortcutInfo.mIntent);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			});
			// INVISIBLE keeps an empty slot's space, so the remaining icons stay in place.
			if (null == shortcutInfo) {
				item.setVisibility(View.INVISIBLE);
			} else {
				item.setVisibility(View.VISIBLE);
			}
		}
	}

	public void setWorkspace(Workspace workspace) {
		viewPager = workspace;
	}
}

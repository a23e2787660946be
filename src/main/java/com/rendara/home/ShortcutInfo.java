/*
 * Plain mutable record for one shortcut; MainActivity fills its name, icon and launch intent.
 */
package com.rendara.home;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public final class ShortcutInfo {

	public String mAppDownloadUrl;
	public String mName;
	public Drawable mIcon;
	public Intent mIntent;
	public boolean mIsOnLine;
}

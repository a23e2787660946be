/*
 * Shortcut label that takes over click handling. setOnClickListener keeps the listener without
 * handing it to View, and onTouchEvent never calls super, so the framework never fires it. A touch
 * down hands this view to the Workspace and shows it pressed, returning false so the gesture stays
 * with the parent. The public onClick runs the listener, plays the click sound and clears the
 * pressed state.
 */
package com.rendara.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.TextView;

public class ShortcutView extends TextView {

	public ShortcutView(Context context) {
		super(context);
	}

    public ShortcutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShortcutView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
	
	@Override
	public void setOnClickListener(OnClickListener l) {
		mOnClickListener = l;
	}

	public void onClick() {
		if (mOnClickListener != null) {
			mOnClickListener.onClick(this);
			playSoundEffect(SoundEffectConstants.CLICK);
		}
		setPressed(false);
	}

	public void setWorkspace(Workspace workspace) {
		mWorkspace = workspace;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		if(event.getAction() == MotionEvent.ACTION_DOWN && mWorkspace != null) {
			mWorkspace.setShortcutView(this);
			setPressed(true);
		}
		return false;
	}

	private View.OnClickListener mOnClickListener;
	private Workspace mWorkspace;
}

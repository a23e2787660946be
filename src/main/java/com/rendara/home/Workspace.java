/*
 * Turns a tap on a pending ShortcutView into its onClick while the pager keeps paging. The gesture
 * detector records the down point and fires the click on tap-up. onTouchEvent drops the shortcut
 * and clears its pressed state on up, on cancel, or once the finger moves 10 px on either axis.
 * setShortcutView installs the target for the current gesture.
 */
package com.rendara.home;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class Workspace extends ViewPager{

    private GestureDetector mGestureDetector;
    private float mDownX;
    private float mDownY;
    private ShortcutView mShortcutView;

    public Workspace(Context context) {
        this(context, null);
    }

    public Workspace(final Context context , AttributeSet attrs){
        super(context, attrs);
        // onSingleTapUp nulls the field, so a shortcut is clicked at most once per setShortcutView
        // call.
        mGestureDetector = new GestureDetector(context , new GestureDetector.SimpleOnGestureListener(){
            @Override
            public boolean onDown(MotionEvent e) {
                mDownX = e.getX();
                mDownY = e.getY();
                return super.onDown(e);
            }
            
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if(mShortcutView != null){
                    mShortcutView.onClick();
                    mShortcutView = null;
                }
                return true;
            }
        });
        // With long press off, a finger held still for a long time still ends in onSingleTapUp, so
        // a slow tap still clicks.
        mGestureDetector.setIsLongpressEnabled(false);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The detector runs first, so on a tap onSingleTapUp has already clicked and nulled the
        // shortcut before the switch below checks it.
        mGestureDetector.onTouchEvent(ev);
        if(mShortcutView != null){
            switch(ev.getAction()){
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mShortcutView.setPressed(false);
                mShortcutView = null;
                break;
            case MotionEvent.ACTION_MOVE:
                // The threshold is measured from the down point. A down at (100,200) that moves to
                // (109,205) keeps the press; a move to (110,200) drops it.
                if(Math.abs(ev.getX() - mDownX) >= 10 || Math.abs(ev.getY() - mDownY) >= 10){
                    mShortcutView.setPressed(false);
                    mShortcutView = null;
                }
                break;
            default:
                break;
            }
        }
        // Every event still reaches ViewPager, so swiping between pages works whether or not a
        // shortcut is set.
        return super.onTouchEvent(ev);
    }
    
    
    public void setShortcutView(ShortcutView shortcut){
        mShortcutView = shortcut;
    }
    
    
    
}

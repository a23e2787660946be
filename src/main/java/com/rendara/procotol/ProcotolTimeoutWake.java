package com.rendara.procotol;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Looper thread where request timeouts are posted. A new instance quits any live previous one and
 * replaces it.
 */
public class ProcotolTimeoutWake extends HandlerThread{
    private static ProcotolTimeoutWake mTimeoutWake;
    private Handler mHandler;

    public ProcotolTimeoutWake() {
        super("ProcotolTimeoutWake");
        if(mTimeoutWake != null && mTimeoutWake.isAlive()){
            mTimeoutWake.quit();
            mTimeoutWake = null;
        }
        mTimeoutWake = this;
    }

    public static ProcotolTimeoutWake getInstance(){
        // getThreadId is -1 until the thread runs, so getInstance throws until start() has been
        // called.
        if(mTimeoutWake == null || mTimeoutWake.getThreadId() == -1)
            throw new NullPointerException("The thread not start!!");
        return mTimeoutWake;
    }
    
    Handler getHandler() {
        // getLooper blocks until the looper is ready, and the handler is made once.
        if(mHandler == null)
            mHandler = new Handler(getLooper());
        return mHandler;
    }
}

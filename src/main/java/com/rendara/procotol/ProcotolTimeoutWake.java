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
        // Throws until start() has been called. A started thread may not have run yet;
        // getHandler then waits for its looper.
        if(mTimeoutWake == null || !mTimeoutWake.isAlive())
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

/*
 * Pairs a Handler with a message code for posting protocol results; a null Handler throws
 * NullPointerException.
 */
package com.rendara.procotol;

import android.os.Handler;

/**
 * 每条协议注册时通过这个类反应给外部 如果无须反应 则为NULL
 */
public final class MsgNotifier {

    public final Handler mHandler;
    
    public final int mWhat;
    
    
    public MsgNotifier(Handler aHandler , int aWhat){
        if(aHandler == null)
            throw new NullPointerException();
        mHandler = aHandler;
        mWhat = aWhat;
    }
    
}

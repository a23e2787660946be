/*
 * Turns a frame of class 49, command 7 into a MotionEvent, put in a Bundle under the key "motion".
 */
package com.rendara.procotol.general;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.rendara.procotol.MsgNotifier;
import com.rendara.procotol.ProcotolUtils;
import com.rendara.procotol.ReportBase;

/**
 * 远程触屏协议。
 */
public final class ReportTouch extends ReportBase {
    public ReportTouch(MsgNotifier notifier){
        super(notifier);
    }

    @Override
    protected boolean isMatch(byte[] rspProcotol) {
        return ProcotolUtils.getClassId(rspProcotol) == 49
                && ProcotolUtils.getCommand(rspProcotol) == 7;
    }

    @Override
    protected Bundle parseResponse(byte[] param) {
        // Indexes up to 10 are read, so at least 11 bytes are required. Null or shorter input
        // gives null.
        if(param != null && param.length > 10) {
            // The action is a big-endian 16-bit value in bytes 4 and 5, e.g. 0x00,0x02 gives 2.
            int action = ((param[4]&0xff)<<8)+(param[5]&0xff);
            // Coordinates are read only when byte 6 equals 1. Any other value yields null.
            if(param[6] == 1) {
                // The coordinates are big-endian 16-bit values: x in bytes 7 and 8, y in bytes 9
                // and 10. For example, 0x01,0x2C gives 300.
                int x = ((param[7]&0xff)<<8)|(param[8]&0xff);
                int y = ((param[9]&0xff)<<8)|(param[10]&0xff);
                // Down time and event time are both set to the current uptime, and metaState is 0.
                MotionEvent motion = MotionEvent.obtain(SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(), action, x, y, 0);
                Bundle bundle = new Bundle();
                bundle.putParcelable("motion", motion);
                return bundle;
            }
        }
        return null;
    }
}

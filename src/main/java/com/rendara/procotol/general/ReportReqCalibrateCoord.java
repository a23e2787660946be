/*
 * Matches incoming frames of class 49, command 9. Their parameters are not read, and parseResponse
 * returns null, so only the match itself is reported.
 */
package com.rendara.procotol.general;

import android.os.Bundle;

import com.rendara.procotol.MsgNotifier;
import com.rendara.procotol.ProcotolUtils;
import com.rendara.procotol.ReportBase;

/**
 * 回复手机请求重新标定WindowManager坐标系消息
 */
public final class ReportReqCalibrateCoord extends ReportBase {

    private static String TAG = ReportReqCalibrateCoord.class.getName();

    public ReportReqCalibrateCoord(MsgNotifier notifier) {
        super(notifier);
    }

    @Override
    protected boolean isMatch(byte[] rspProcotol) {
        // Both the class and the command must match. A frame of class 49, command 7 goes to the
        // touch report instead.
        return ProcotolUtils.getClassId(rspProcotol) == 49
                && ProcotolUtils.getCommand(rspProcotol) == 9;
        
    }

    @Override
    protected Bundle parseResponse(byte[] param) {
        // 返回重新标定通知
        return null;
    }
}

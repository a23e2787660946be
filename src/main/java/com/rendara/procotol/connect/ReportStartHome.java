/*
 * Reacts to an incoming frame of class 1, command 19 by sending a class 2, command 19 frame with
 * no payload through a SimpleRequest.
 */
package com.rendara.procotol.connect;

import android.os.Bundle;

import com.rendara.procotol.MsgNotifier;
import com.rendara.procotol.ProcotolUtils;
import com.rendara.procotol.ReportBase;
import com.rendara.procotol.SimpleRequest;

/**
 * 回复主界面界面启动消息
 */
public final class ReportStartHome extends ReportBase {
    public ReportStartHome(MsgNotifier notifier) {
        super(notifier);
    }

    @Override
    protected boolean isMatch(byte[] rspProcotol) {
        return ProcotolUtils.getClassId(rspProcotol) == 1
                && ProcotolUtils.getCommand(rspProcotol) == 19;
    }

    @Override
    protected Bundle parseResponse(byte[] param) {
        // 回复主界面启动消息
        new SimpleRequest(ProcotolUtils.getProcotol((byte) 2,
                (byte) 19, null)).sendRequest();
        // The reply is sent as a side effect of parsing. No Bundle data is produced from the param
        // bytes.
        return null;
    }
}

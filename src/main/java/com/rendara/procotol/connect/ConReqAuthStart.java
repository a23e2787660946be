/*
 * Asynchronous request built from class 2, command 8 and payload {1, 1}. It accepts replies of
 * class 1, command 8, parses no data from them (parseResponse returns null), and resends itself on
 * timeout.
 */
package com.rendara.procotol.connect;

import android.os.Bundle;

import com.rendara.procotol.AsyncRequest;
import com.rendara.procotol.MsgNotifier;
import com.rendara.procotol.ProcotolUtils;

/**
 * 请求开始认证消息。
 * @see {@link AsyncRequest}，{@link MsgNotifier}
 */
public final class ConReqAuthStart extends AsyncRequest {
    private int mCount = 0;

    /**
     * 构造{@code ConReqAuthStart}对象。
     * 
     * @param notifier
     *            wrapped {@code MsgNotifier}
     */
    public ConReqAuthStart(MsgNotifier notifier) {
        super(ProcotolUtils.getProcotol((byte) 2, (byte) 8,
                new byte[] { 1, 1 }), notifier);
    }

    @Override
    protected Bundle parseResponse(byte[] data) {
        return null;
    }

    @Override
    protected boolean isMatch(byte[] rspProcotol) {
        return ProcotolUtils.getClassId(rspProcotol) == 1
                && ProcotolUtils.getCommand(rspProcotol) == 8;
    }

    @Override
    protected void requestTimeOut() {
        // Each timeout increments mCount. The first and second resend and later ones do nothing,
        // so timeouts cause at most two resends.
        mCount++;
        if (mCount < 3) {
            sendRequest();
        }
    }
}

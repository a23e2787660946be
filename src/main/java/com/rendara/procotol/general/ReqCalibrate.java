/*
 * Asynchronous request of class 50, command 8 carrying one state byte. It accepts replies of class
 * 49, command 8 without parsing data, and resends on timeout.
 */
package com.rendara.procotol.general;

import android.os.Bundle;

import com.rendara.procotol.AsyncRequest;
import com.rendara.procotol.MsgNotifier;
import com.rendara.procotol.ProcotolUtils;

/**
 * 通知行车机进行触屏矫正。
 * @see {@link AsyncRequest}，{@link MsgNotifier}
 */
public final class ReqCalibrate extends AsyncRequest {
    private int mCount;

    /**
     * 创建一个矫正触屏的{@code AsyncRequest}实例。
     * @param notifier wrapped {@code MsgNotifier}
     *            
     */
    public ReqCalibrate(int state,MsgNotifier notifier) {
        // The cast keeps only the low 8 bits of state, e.g. 257 is sent as 1.
        super(ProcotolUtils.getProcotol((byte) 50,
                (byte) 8, new byte[]{(byte) state}), notifier);
    }

    @Override
    protected boolean isMatch(byte[] rspProcotol) {
        return ProcotolUtils.getClassId(rspProcotol) == 49
                && ProcotolUtils.getCommand(rspProcotol) == 8;
    }

    @Override
    protected Bundle parseResponse(byte[] data) {
        return null;
    }

    @Override
    protected void requestTimeOut() {
        // Each timeout increments mCount. Resends happen only while it is below 3, so at most two.
        mCount++;
        if (mCount < 3) {
            sendRequest();
        }
    }
}
